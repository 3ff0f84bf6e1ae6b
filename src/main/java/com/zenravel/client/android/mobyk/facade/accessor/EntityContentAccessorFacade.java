/*
 * Adapts one MobytVo to the plugin entity interface, forwarding each getter to the matching
 * MobytVo value.
 */
package com.zenravel.client.android.mobyk.facade.accessor;

import com.zenravel.client.android.mobyk.object.mobyt.MobytVo;
import com.zenravel.plugin.context.accessor.IEntityContentAccessor;

public class EntityContentAccessorFacade implements  IEntityContentAccessor{

	/**
	 * May be null: getData, getFieldById and getIndex then return null, while the other getters
	 * need a non-null value.
	 */
	MobytVo mobyt;

	public EntityContentAccessorFacade(MobytVo mobyt){
		this.mobyt = mobyt;
	}
	@Override
	public Object getData() {
		return mobyt;
	}

	@Override
	public Object getFieldById(int fid) {

		return (mobyt != null)?mobyt.getContentByFieldId(fid):null;
	}

	@Override
	public Integer getIndex() {
		// The index exposed to plugins is the entity's sort number.
		return (mobyt != null)?mobyt.getSorNum():null;
	}

	@Override
	public Object getFieldByAlias(String alias) {
		return null;
	}

	@Override
	public String getUid() {
		return mobyt.getUid();
	}

	@Override
	public String getPublishDate() {
		return mobyt.getPublishDate();
	}

	@Override
	public String getUnPublishDate() {
		return mobyt.getUnPublishDate();
	}

	@Override
	public String getCreatedDate() {
		return mobyt.getCreatedDate();
	}

	@Override
	public String getUpdatedDate() {
		return mobyt.getUpdatedDate();
	}

	@Override
	public String getTitle() {
		return mobyt.getTitle();
	}

	@Override
	public String getState() {
		return mobyt.getState();
	}

	@Override
	public String getScore() {
		return mobyt.getScore();
	}

	@Override
	public String getDistance() {
		return mobyt.getDistance();
	}

	@Override
	public String getLanguage() {
		return mobyt.getLanguage();
	}

	@Override
	public String getUserUid() {
		return mobyt.getUserUid();
	}

	@Override
	public String getUserLogin() {
		// Login and email are read from the entity through its getLogin and getEmail methods.
		return mobyt.getLogin();
	}

	@Override
	public String getUserEmail() {
		return mobyt.getEmail();
	}

	@Override
	public Integer getUserRole() {
		// The role is a constant 0; nothing on the entity is consulted.
		return 0;
	}
}

/*
 * Deprecated list-backed entity accessor whose state is set only through setters. Until setMobyts
 * is called, every query answers null or 0.
 */
package com.zenravel.client.android.mobyk.facade.accessor;

import com.zenravel.client.android.mobyk.object.mobyt.MobytListVo;
import com.zenravel.client.android.mobyk.object.mobyt.MobytVo;
import com.zenravel.plugin.context.accessor.IEntitiesContentAccessor;
import com.zenravel.plugin.context.accessor.IEntityContentAccessor;

import java.util.Map;

@Deprecated
public class EntitiesContentAccessorFacade implements  IEntitiesContentAccessor{
	private MobytListVo mobyts;
	private String selectedMobyt;

	@Override
	public Object getData() {
		return mobyts;
	}

	@Override
	public IEntityContentAccessor getSelected() {
		// Builds a fresh accessor on each call by looking up the selected uid in the list.
		return (selectedMobyt != null && mobyts != null)?
				new EntityContentAccessorFacade(mobyts.getMobytByUid(selectedMobyt)):null;
	}

	@Override
	public int getSize() {
		// The size comes from the list's reported total count, not from counting its items.
		return (mobyts != null)?mobyts.getCountTotal():0;
	}

	@Override
	public IEntityContentAccessor getFirst() {
		return (mobyts != null && mobyts.getCountTotal() > 0)?
				new EntityContentAccessorFacade(mobyts.getMobytList().get(0)):null;
	}

	@Override
	public IEntityContentAccessor getLast() {
		// The last item is at index size-1 of the list, e.g. index 4 for five items.
		return (mobyts != null && mobyts.getCountTotal() > 0)?
				new EntityContentAccessorFacade(mobyts.getMobytList().get(mobyts.getMobytList().size()-1)):null;
	}

	@Override
	public Map<String, MobytVo> getAll() {
		//TODO un map des mobyts
		return null;
	}

	public void setSelectedMobyt(String selectedMobyt) {
		this.selectedMobyt = selectedMobyt;
	}

	public void setMobyts(MobytListVo mobyts) {
		this.mobyts = mobyts;
	}
}

/*
 * Wraps a uid-keyed map of MobytVo for plugins, with an optional selected entity. The first and
 * last entities are the ones with the smallest and largest sort number.
 */
package com.zenravel.client.android.mobyk.facade.accessor;

import com.zenravel.client.android.mobyk.object.mobyt.MobytListVo;
import com.zenravel.client.android.mobyk.object.mobyt.MobytVo;
import com.zenravel.plugin.context.accessor.IEntitiesContentAccessor;
import com.zenravel.plugin.context.accessor.IEntityContentAccessor;

import java.util.HashMap;
import java.util.Map;

public class MapEntitiesContentAccessorFacade implements IEntitiesContentAccessor {

	//Un tableau de Mobyt
	private Map<String,MobytVo> mobyts;
	//Le mobyt selectionner
	private MobytVo selectedMobyt;

	/**
	 * The map is stored as given, with nothing selected.
	 */
	public MapEntitiesContentAccessorFacade(Map<String,MobytVo> mobyts){
		this.mobyts = mobyts;
	}

	public MapEntitiesContentAccessorFacade(MobytListVo mobyts, String selectedMobyt){
		this.mobyts = new HashMap<>();
		// Entries are keyed by uid, so with duplicate uids the later one replaces the earlier. The
		// selection is the last item whose uid equals selectedMobyt, and a null selectedMobyt
		// selects nothing.
		for (MobytVo mobyt: mobyts.getMobytList()){
			this.mobyts.put(mobyt.getUid(),mobyt);
			if (mobyt.getUid().equals(selectedMobyt))
				this.selectedMobyt = mobyt;
		}
	}

	@Override
	public IEntityContentAccessor getSelected() {
		return (selectedMobyt != null)?
				new EntityContentAccessorFacade(selectedMobyt):null;
	}

	@Override
	public int getSize() {
		return mobyts.size();
	}

	@Override
	public IEntityContentAccessor getFirst() {
		MobytVo actual = null;
		// Linear scan for the smallest sort number, in which ties keep the entry met first in
		// HashMap iteration order. E.g. sort numbers 3, 1, 1 select whichever 1 is reached first,
		// and an empty map gives null.
		for (MobytVo mobyt : mobyts.values()){
			if (actual == null){
				actual = mobyt;
			}else{
				if (mobyt.getSorNum() < actual.getSorNum())
					actual = mobyt;
			}
		}
		return (actual != null)?new EntityContentAccessorFacade(actual):null;
	}

	@Override
	public IEntityContentAccessor getLast() {
		MobytVo actual = null;
		for (MobytVo mobyt : mobyts.values()){
			if (actual == null){
				actual = mobyt;
			}else{
				if (mobyt.getSorNum() > actual.getSorNum())
					actual = mobyt;
			}
		}
		return (actual != null)?new EntityContentAccessorFacade(actual):null;
	}

	@Override
	public Map<String, MobytVo> getAll() {
		// Returns the stored map itself, so changes made to it show in this accessor.
		return mobyts;
	}

	@Override
	public Object getData() {
		return mobyts;
	}
}

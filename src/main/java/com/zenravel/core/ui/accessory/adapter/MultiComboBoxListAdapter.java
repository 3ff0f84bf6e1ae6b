/*
 * Backs a multi-choice list with one checkbox row per referentiel item and no extra row. The
 * selection map records each uid's checked state. getView reads that state after binding a cell,
 * so recycled cells show the right box. A tap flips the map entry and the checkbox together.
 * setValues marks the given items as checked and refreshes the list.
 */
package com.zenravel.core.ui.accessory.adapter;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.zenravel.client.android.mobyk.object.referentiels.ItemReferentielVo;
import com.zenravel.client.android.mobyk.object.referentiels.ReferentielVo;
import com.zenravel.core.ui.accessory.view.MultiComboBoxListCellView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

public class MultiComboBoxListAdapter extends BaseAdapter implements ComboBoxAdapterInteface
{
	private Activity activity;
	ReferentielVo referentiel;
	private Map <String,Boolean> selected = new HashMap<String,Boolean>();
	
	public MultiComboBoxListAdapter(Activity activity, ReferentielVo referentiel) {
		this.activity = activity;
		this.referentiel = referentiel;
	}

	@Override
	public int getCount() {
		if (referentiel != null) {
			return referentiel.count();
		}else {
			return 0;
		}
	}

	@Override
	public ItemReferentielVo getItem(int position) {
		return referentiel.getItemInRow(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		boolean state = false;
		MultiComboBoxListCellView cell = (MultiComboBoxListCellView)convertView;
		ItemReferentielVo item = referentiel.getItemInRow(position);
		if (convertView == null) {
			cell = new MultiComboBoxListCellView(activity);
			cell.setOnClickListener( new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					checkedCell((MultiComboBoxListCellView)v);
				}
			});
		}
		
		
		// Binding must come before the lookup so that getCellUid returns this row's uid, not the
		// uid the recycled cell showed before.
		cell.updateContent(item,false);
		
		// A missing entry and a false entry both leave the box unchecked; the null check avoids
		// unboxing a null Boolean.
		if(selected.get(cell.getCellUid()) != null && selected.get(cell.getCellUid())){
			state = true;
		}
		
		cell.checked(state);
		
		return cell;
	}
	
	private void checkedCell(MultiComboBoxListCellView cell){
		boolean state = true;
		
		// Toggles the entry: true becomes false, while a missing or false entry becomes true.
		// Unticked items stay in the map as false rather than being removed.
		if(selected.get(cell.getCellUid()) != null && selected.get(cell.getCellUid())){
			state = false;
		}
		
		selected.put(cell.getCellUid(), state);
		
		cell.checked(state);
	}

	@Override
	public Map <String,Boolean> getSelectedValues(){
		return selected;
	}

	public void setValues(ArrayList<ItemReferentielVo> values) {
		for(ItemReferentielVo item: values){
			this.selected.put(item.getUid(),true);
		}
		this.notifyDataSetChanged();
	}
}

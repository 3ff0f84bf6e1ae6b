/*
 * Backs a single-choice list of referentiel items. When the choice is optional, an extra first row
 * comes before the items; clearContent shows it with the "all" label, and every other row index is
 * shifted down by one. Tapping a cell highlights it and replaces the selection map with that
 * cell's uid, or empties the map for the extra row, whose uid is null. The tap then asks the
 * activity to finish the choice. setValues seeds the map from existing items, but unlike a tap it
 * adds entries without clearing first.
 */
package com.zenravel.core.ui.accessory.adapter;

import android.graphics.Color;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.zenravel.client.android.mobyk.object.referentiels.ItemReferentielVo;
import com.zenravel.client.android.mobyk.object.referentiels.ReferentielVo;
import com.zenravel.core.ui.accessory.AccessoryActivity;
import com.zenravel.core.ui.accessory.view.ComboBoxListCellView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

public class ComboBoxListAdapter extends BaseAdapter implements ComboBoxAdapterInteface
{
	private AccessoryActivity activity;
	ReferentielVo referentiel;
	/**
	 * Maps the chosen item's uid to true; getSelectedValues hands out this same map.
	 */
	private Map <String,Boolean> selected = new HashMap<String,Boolean>();
	boolean isRequired;
	
	public ComboBoxListAdapter(AccessoryActivity activity, ReferentielVo referentiel,boolean isRequired) {
		this.activity = activity;
		this.referentiel = referentiel;
		this.isRequired = isRequired;
	}

	@Override
	public int getCount() {
		if (referentiel != null) {
			if(!isRequired){
				// The extra unselected row makes the count one higher, e.g. 5 items give 6 rows.
				return referentiel.count()+1;
			}else{
				return referentiel.count();
			}
		}else {
			return 0;
		}
	}

	@Override
	public ItemReferentielVo getItem(int position) {
		// When not required, row 0 is the "all" entry with no item, so shift to the referentiel row
		if(!isRequired){
			return position > 0 ? referentiel.getItemInRow(position - 1) : null;
		}
		return referentiel.getItemInRow(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// Recycled views are cast directly, and the click listener attached at creation stays with
		// the view across reuse.
		ComboBoxListCellView cell = (ComboBoxListCellView)convertView;
		if (convertView == null) {
			cell = new ComboBoxListCellView(activity);
			cell.setOnClickListener( new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					v.setBackgroundColor(Color.parseColor("#33B5E5"));
					checkedCell((ComboBoxListCellView)v);
					activity.terminateChoice();
				}
			});
		}
		
		// && binds tighter than ||, so this reads (position > 0 && !isRequired) || isRequired;
		// only row 0 of an optional list falls to the else branch.
		if(position > 0 && !isRequired || isRequired){
			// When not required, row 0 is the "all" entry, so shift to the referentiel row
			if(!isRequired){
				position=position-1;
			}
			ItemReferentielVo item = referentiel.getItemInRow(position);

			cell.updateContent(item,false);
		}
		else
		{
			cell.clearContent();
		}
		
		return cell;
	}
	
	private void checkedCell(ComboBoxListCellView cell){
		boolean state = true;
		
		selected.clear();
		
		// The "all" row has a null uid, so picking it leaves the map empty, meaning no value is
		// chosen.
		if(cell.getCellUid() != null){
			selected.put(cell.getCellUid(), state);
		}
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

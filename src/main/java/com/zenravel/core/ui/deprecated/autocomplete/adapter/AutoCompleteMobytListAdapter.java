/*
 * Adapts a list of MobytVo objects into TextView rows and reports both list changes and selections
 * as broadcasts. Row text comes from the label function given at construction, or from the title
 * when that function is null. setArray announces the new row count under AutoCompleteMobytView's
 * data action before refreshing. A tap broadcasts the MobytVo at that position under its selection
 * action.
 */
package com.zenravel.core.ui.deprecated.autocomplete.adapter;

import android.content.Context;
import android.content.Intent;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.zenravel.client.android.mobyk.object.mobyt.MobytVo;
import com.zenravel.client.android.mobyk.utils.SizeUtils;
import com.zenravel.core.ui.deprecated.autocomplete.view.AutoCompleteMobytView;

import java.util.List;

public class AutoCompleteMobytListAdapter extends BaseAdapter {

	private Context context;
	private List<MobytVo> list;
	private LabelFunction labelFunction;

	public AutoCompleteMobytListAdapter(Context context, LabelFunction labelFunction) {
		this.context = context;
		this.labelFunction = labelFunction;
	}

	@Override
	public int getCount() {
		return list != null ? list.size() : 0;
	}

	@Override
	public String getItem(int position) {
		// Empty string, not null, when no list is set.
		String s = "";
		if (list != null) {
			MobytVo m = list.get(position);
			s = labelFunction != null ? labelFunction.getLabel(m) : m.getTitle();
		}
		return s;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	/**
	 * Returns the object itself rather than its label; null when no list is set.
	 */
	public MobytVo getMobyt(int position){
		MobytVo mobyt = null;
		if (list != null) {
			mobyt = list.get(position);
		}
		return mobyt;
	}

	@Override
	public View getView(final int position, View v, ViewGroup parent) {
		if(v == null) {
			v = new TextView(context);
			((TextView)v).setMinHeight(SizeUtils.getOptimalHeight(context, 45));
			((TextView)v).setGravity(Gravity.CENTER_VERTICAL);
			((TextView)v).setTextSize(16f);
			((TextView)v).setPadding(SizeUtils.getOptimalHeight(context, 5), 0, 0, 0);
		}

		if(list != null) {
			((TextView)v).setText(getItem(position));
		}
		((TextView)v).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				doBroadcast(getMobyt(position));
			}
		});
		return v;
	}

	public void setArray(List<MobytVo> list) {
		this.list = list;

		Intent intent = new Intent(AutoCompleteMobytView.INTENT_AUTOCOMPLETE_MOBYT_DATA);
		// getCount is read after the field is replaced, so a null list reports 0.
		intent.putExtra(AutoCompleteMobytView.EXTRA_MOBYT_DATA_SIZE, getCount());
		context.sendBroadcast(intent);

		notifyDataSetChanged();
	}

	protected void doBroadcast(MobytVo mobyt) {
		Intent intent = new Intent(AutoCompleteMobytView.INTENT_AUTOCOMPLETE_MOBYT);
		intent.putExtra(AutoCompleteMobytView.EXTRA_MOBYT_SELECTED, mobyt);
		context.sendBroadcast(intent);
	}
}

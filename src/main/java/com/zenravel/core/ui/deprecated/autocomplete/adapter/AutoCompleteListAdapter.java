/*
 * Shows a JSONArray of strings as plain TextView rows and broadcasts the text of a row when it is
 * tapped. setArray replaces the array and refreshes the list. getCount, getItem and getView all
 * read that array and treat a null array as empty. The tapped text travels in an intent with a
 * fixed action and extra key, to any receiver registered for that action.
 */
package com.zenravel.core.ui.deprecated.autocomplete.adapter;

import android.content.Context;
import android.content.Intent;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.zenravel.client.android.mobyk.utils.SizeUtils;

import org.json.JSONArray;
import org.json.JSONException;

public class AutoCompleteListAdapter extends BaseAdapter {

	private Context context;
	private JSONArray list;

	public AutoCompleteListAdapter(Context context) {
		this.context = context;
	}

	@Override
	public int getCount() {
		// Zero rows until setArray has been given a non-null array.
		return list != null ? list.length() : 0;
	}

	@Override
	public String getItem(int position) {
		if (list != null)
			try {
				return list.getString(position);
			} catch (JSONException e) {
				e.printStackTrace();
			}
		// Null both when no array is set and when the entry cannot be read as a string.
		return null;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View v, ViewGroup parent) {
		// A recycled row already carries its styling, so only a newly created TextView gets it.
		if(v == null) {
			v = new TextView(context);
			((TextView)v).setMinHeight(SizeUtils.getOptimalHeight(context, 45));
			((TextView)v).setGravity(Gravity.CENTER_VERTICAL);
			((TextView)v).setTextSize(16f);
			((TextView)v).setTextColor(0xFF1E1E1E);
			((TextView)v).setPadding(SizeUtils.getOptimalHeight(context, 5), 0, 0, 0);
		}

		if(list != null) {
			try {
				((TextView)v).setText(list.getString(position));
				((TextView)v).setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						// Reads the text back from the tapped row, so the broadcast carries
						// exactly what was displayed.
						doBroadcast(((TextView)v).getText().toString());
					}
				});
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		return v;
	}

	public void setArray(JSONArray list) {
		this.list = list;
		notifyDataSetChanged();
	}

	protected void doBroadcast(String selected) {
		Intent intent = new Intent("mobydwarf.intent.action.SELECT_AUTOCOMPLETE_STRING");
		intent.putExtra("STRING_SELECTED_EXTRA", selected);
		context.sendBroadcast(intent);
	}
}

package com.zenravel.core.ui.view.module.old;

import android.content.Context;
import android.widget.RelativeLayout;

import com.zenravel.client.android.mobyk.view.module.MobyKAdapterView;

import java.util.ArrayList;
import java.util.List;

public class GridRowView extends RelativeLayout {

	List<MobyKAdapterView> gridRow;

	public GridRowView(Context context) {
		this(context, 0, 0, 0);
	}

	public GridRowView(Context context, int widthRow, int heightRow, int nbColumns) {
		super(context);
		// A row without columns has no cells
		int widthCell = nbColumns > 0 ? widthRow / nbColumns : 0;
		// Cells take the integer share of the width; margin is half of the leftover. 301 px
		// over 3 columns gives 100 px cells and margin 0; 302 over 4 gives 75 and 1.
		int margin = nbColumns > 0 ? widthRow % nbColumns / 2 : 0;
		gridRow = new ArrayList<MobyKAdapterView>();
		setMinimumHeight(heightRow);
		for (int i = 0; i < nbColumns; i++) {
			MobyKAdapterView cell = new MobyKAdapterView(context);
			gridRow.add(cell);
			LayoutParams params = new LayoutParams(widthCell, heightRow);
			params.topMargin = 0;
			params.leftMargin = i * widthCell + margin;
			addView(cell, params);
		}
	}

	public MobyKAdapterView getColumns(int i) {
		// Out-of-range columns yield null instead of throwing.
		return i < gridRow.size() ? gridRow.get(i) : null;
	}
}

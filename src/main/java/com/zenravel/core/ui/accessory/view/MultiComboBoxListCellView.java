/*
 * Extends the combo box cell with a checkbox placed at 80% of the screen width and narrows the
 * label to 70% so its text does not run under the box. The checkbox itself is not clickable, so
 * taps reach the cell's own listener, and checked is the only way its state changes.
 */
package com.zenravel.core.ui.accessory.view;

import android.content.Context;
import android.widget.CheckBox;

import com.zenravel.client.android.mobyk.utils.SizeUtils;

public class MultiComboBoxListCellView extends ComboBoxListCellView
{	
	private CheckBox check;

    public MultiComboBoxListCellView(Context context)
    {
        super(context);

        LayoutParams params = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT );
        params.leftMargin = (int)(SizeUtils.getScreenWidth(getContext()) * 0.8);

        check = new CheckBox(context);
        check.setClickable(false);

        addView(check,params);

        LayoutParams params1 = new LayoutParams((int)(SizeUtils.getScreenWidth(getContext()) * 0.7), LayoutParams.MATCH_PARENT);
        params1.leftMargin = SizeUtils.getOptimalWidth(getContext(), 24);
        name.setLayoutParams(params1);
    }
    
    public void checked(boolean isChecked){
    	check.setChecked(isChecked);
    }
}

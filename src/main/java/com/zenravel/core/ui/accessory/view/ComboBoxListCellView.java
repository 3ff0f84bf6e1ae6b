/*
 * Row view for combo box lists: a white cell of scaled minimum height holding one multi-line text
 * label, inset from the left. updateContent shows an item's name and remembers its uid, while
 * clearContent turns the cell into the "all" row with a null uid. Adapters read getCellUid to
 * learn which item a tapped cell shows.
 */
package com.zenravel.core.ui.accessory.view;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.util.TypedValue;
import android.view.Gravity;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.zenravel.client.android.mobyk.object.referentiels.ItemReferentielVo;
import com.zenravel.client.android.mobyk.utils.SizeUtils;
import com.zenravel.mobyk.R;

public class ComboBoxListCellView extends RelativeLayout {


    protected TextView name;
    private String uid;

    public ComboBoxListCellView(Context context) {
        super(context);

        setBackgroundColor(Color.WHITE);

        setMinimumHeight(SizeUtils.getOptimalHeight(context, 52));

        name = new TextView(getContext());
        name.setGravity(Gravity.LEFT | Gravity.CENTER_VERTICAL);
        name.setTextColor(Color.parseColor("#565050"));
        name.setSingleLine(false);
        name.setTextSize(TypedValue.COMPLEX_UNIT_PX, SizeUtils.getOptimalFontSize(context, 20));
        name.setTypeface(Typeface.DEFAULT);

        // The label width is the full screen width, not the parent's width.
        LayoutParams params = new LayoutParams(SizeUtils.getScreenWidth(getContext()), LayoutParams.MATCH_PARENT);
        params.leftMargin = SizeUtils.getOptimalWidth(getContext(), 24);

        addView(name, params);
    }

    public void updateContent(ItemReferentielVo item, boolean grisé) {

        // The text is reset only when the uid changes, so rebinding a recycled cell to the same
        // item skips setText; the second parameter is not read.
        if (uid == null || !uid.equals(item.getUid())) {
            uid = item.getUid();


            name.setText(item.getName());
        }
    }

    public String getCellUid() {
        return uid;
    }

    public void clearContent() {
        // A null uid marks the row as holding no item, which the adapters treat as no selection.
        uid = null;
        name.setText(this.getResources().getString(R.string.all));
    }
}

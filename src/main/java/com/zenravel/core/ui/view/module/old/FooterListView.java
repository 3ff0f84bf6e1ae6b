/*
 * Footer row: a relative layout holding one wrap-content text view with the fixed label "Load more
 * result", added once when the view is constructed.
 */
package com.zenravel.core.ui.view.module.old;

import android.content.Context;
import android.widget.RelativeLayout;
import android.widget.TextView;

public class FooterListView extends RelativeLayout{
    TextView loadMoreResult;

    public FooterListView(Context context) {
        super(context);

        TextView loadMoreResult = new TextView(context);
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT,
                LayoutParams.WRAP_CONTENT);
        loadMoreResult.setText("Load more result");
        addView(loadMoreResult, params);
    }

    public void setState(boolean b) {

    }
}

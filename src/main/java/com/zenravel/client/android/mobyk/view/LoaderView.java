package com.zenravel.client.android.mobyk.view;

import android.content.Context;
import android.view.Gravity;
import android.widget.FrameLayout;
import android.widget.ProgressBar;

/** The screen's loading indicator: a spinning progress wheel, shown while a load runs. */
public class LoaderView extends FrameLayout {
    private final ProgressBar progressBar;

    public LoaderView(Context context) {
        super(context);
        progressBar = new ProgressBar(context, null, android.R.attr.progressBarStyleLarge);
        progressBar.setIndeterminate(true);
        addView(progressBar, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, Gravity.CENTER));
        setVisibility(GONE);
    }

    public void startLoader() {
        setVisibility(VISIBLE);
        progressBar.setVisibility(VISIBLE);
    }

    public void stopLoader() {
        progressBar.setVisibility(GONE);
        setVisibility(GONE);
    }
}

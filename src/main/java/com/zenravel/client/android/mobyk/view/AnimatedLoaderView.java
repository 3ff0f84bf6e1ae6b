package com.zenravel.client.android.mobyk.view;

import android.content.Context;
import android.view.Gravity;
import android.view.animation.Animation;
import android.view.animation.LinearInterpolator;
import android.view.animation.RotateAnimation;
import android.widget.FrameLayout;
import android.widget.ProgressBar;

/**
 * A small loading indicator placed by its owner (video, gallery cell): a progress ring that
 * turns while the loader runs. The owner sets the view's visibility.
 */
public class AnimatedLoaderView extends FrameLayout {
    private static final long TURN_DURATION_MS = 1000;

    private final ProgressBar progressBar;

    public AnimatedLoaderView(Context context) {
        super(context);
        progressBar = new ProgressBar(context);
        progressBar.setIndeterminate(true);
        addView(progressBar, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, Gravity.CENTER));
    }

    public void startLoader() {
        RotateAnimation rotation = new RotateAnimation(0, 360, Animation.RELATIVE_TO_SELF, 0.5f,
                Animation.RELATIVE_TO_SELF, 0.5f);
        rotation.setDuration(TURN_DURATION_MS);
        rotation.setInterpolator(new LinearInterpolator());
        rotation.setRepeatCount(Animation.INFINITE);
        progressBar.setVisibility(VISIBLE);
        progressBar.startAnimation(rotation);
    }

    public void stopLoader() {
        progressBar.clearAnimation();
        progressBar.setVisibility(GONE);
    }
}

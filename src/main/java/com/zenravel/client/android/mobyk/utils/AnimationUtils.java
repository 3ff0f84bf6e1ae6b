package com.zenravel.client.android.mobyk.utils;

import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;

/**
 * View transitions. animateTranslateX: the view comes in from side X (from one own size away to
 * its place); animateBackToX: the view leaves towards side X. switchXToY: the new view comes in
 * from X while the old one leaves towards Y. A transition always ends: its end callback runs once,
 * when the animation ends or, if the view is never drawn (detached, hidden), after its duration.
 */
public class AnimationUtils {

    public static void animateAppear(View view, int duration) {
        start(view, new AlphaAnimation(0f, 1f), duration, null);
    }

    /** Fades the view out; it is GONE at the end. */
    public static void animateDisappear(final View view, int duration) {
        start(view, new AlphaAnimation(1f, 0f), duration, new Animation.AnimationListener() {
            @Override public void onAnimationStart(Animation animation) {}
            @Override public void onAnimationRepeat(Animation animation) {}
            @Override public void onAnimationEnd(Animation animation) {
                view.setVisibility(View.GONE);
            }
        });
    }

    public static void animateTranslateUp(View view, int duration, Animation.AnimationListener listener) {
        start(view, translate(0, 0, -1, 0), duration, listener);
    }

    public static void animateTranslateDown(View view, int duration, Animation.AnimationListener listener) {
        start(view, translate(0, 0, 1, 0), duration, listener);
    }

    public static void animateTranslateLeft(View view, int duration, Animation.AnimationListener listener) {
        start(view, translate(-1, 0, 0, 0), duration, listener);
    }

    public static void animateTranslateRight(View view, int duration, Animation.AnimationListener listener) {
        start(view, translate(1, 0, 0, 0), duration, listener);
    }

    public static void animateBackToDown(View view, int duration, Animation.AnimationListener listener) {
        start(view, translate(0, 0, 0, 1), duration, listener);
    }

    public static void animateBackToLeft(View view, int duration, Animation.AnimationListener listener) {
        start(view, translate(0, -1, 0, 0), duration, listener);
    }

    public static void animateBackToRight(View view, int duration, Animation.AnimationListener listener) {
        start(view, translate(0, 1, 0, 0), duration, listener);
    }

    /** The new view comes in from the left, the old one leaves to the right. */
    public static void switchLeftToRight(View newView, View oldView, int duration, Animation.AnimationListener listener) {
        switchViews(newView, translate(-1, 0, 0, 0), oldView, translate(0, 1, 0, 0), duration, listener);
    }

    /** The new view comes in from the right, the old one leaves to the left. */
    public static void switchRightToLeft(View newView, View oldView, int duration, Animation.AnimationListener listener) {
        switchViews(newView, translate(1, 0, 0, 0), oldView, translate(0, -1, 0, 0), duration, listener);
    }

    /** The new view comes up from the bottom, the old one leaves through the top. */
    public static void switchBottomToTop(View newView, View oldView, int duration, Animation.AnimationListener listener) {
        switchViews(newView, translate(0, 0, 1, 0), oldView, translate(0, 0, 0, -1), duration, listener);
    }

    /** The new view comes down from the top, the old one leaves through the bottom. */
    public static void switchTopToBottom(View newView, View oldView, int duration, Animation.AnimationListener listener) {
        switchViews(newView, translate(0, 0, -1, 0), oldView, translate(0, 0, 0, 1), duration, listener);
    }

    /** The new view fades in while the old one fades out. */
    public static void switchAppear(View newView, View oldView, int duration, Animation.AnimationListener listener) {
        switchViews(newView, new AlphaAnimation(0f, 1f), oldView, new AlphaAnimation(1f, 0f), duration, listener);
    }

    private static void switchViews(View newView, Animation in, View oldView, Animation out, int duration,
                                    Animation.AnimationListener listener) {
        if (oldView != null) {
            start(oldView, out, duration, null);
        }
        if (newView != null) {
            start(newView, in, duration, listener);
        } else if (listener != null) {
            // Nothing to show: the transition is over at once.
            listener.onAnimationStart(in);
            listener.onAnimationEnd(in);
        }
    }

    /** A translation in fractions of the view's own size (fromX, toX, fromY, toY). */
    private static Animation translate(float fromX, float toX, float fromY, float toY) {
        return new TranslateAnimation(Animation.RELATIVE_TO_SELF, fromX, Animation.RELATIVE_TO_SELF, toX,
                Animation.RELATIVE_TO_SELF, fromY, Animation.RELATIVE_TO_SELF, toY);
    }

    private static void start(View view, final Animation animation, int duration, final Animation.AnimationListener listener) {
        animation.setDuration(Math.max(0, duration));
        final boolean[] ended = {false};
        final Runnable end = new Runnable() {
            @Override
            public void run() {
                if (!ended[0]) {
                    ended[0] = true;
                    if (listener != null) {
                        listener.onAnimationEnd(animation);
                    }
                }
            }
        };
        final Handler handler = new Handler(Looper.getMainLooper());
        animation.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation a) {}

            @Override
            public void onAnimationRepeat(Animation a) {
                if (listener != null) {
                    listener.onAnimationRepeat(a);
                }
            }

            @Override
            public void onAnimationEnd(Animation a) {
                handler.removeCallbacks(end);
                end.run();
            }
        });
        if (listener != null) {
            listener.onAnimationStart(animation);
        }
        view.startAnimation(animation);
        // A view that is not drawn never runs its animation: end it after its duration anyway.
        handler.postDelayed(end, Math.max(0, duration));
    }
}

package com.telnodex.mykey;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.support.v4.content.LocalBroadcastManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.telnodex.mykey.activity.MyKeyActivity;
import com.zenravel.plugin.proxy.CustomContextApiFacade;

import org.greenrobot.eventbus.EventBus;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

/**
 * The host's part of a start: Robolectric creates the manifest's application and launcher, and
 * the main looper runs until the engine has drawn.
 */
public final class AppHost {

    private AppHost() {
    }

    private static ActivityController<MyKeyActivity> running;

    public static MyKeyActivity launch() {
        freshProcess();
        running = Robolectric.buildActivity(MyKeyActivity.class).setup();
        idle();
        return running.get();
    }

    /**
     * A launch starts a new process, with no proxies, an empty local broadcast manager and no
     * sticky events. Tests share one JVM, where these singletons keep what earlier launches left.
     */
    public static void freshProcess() {
        CustomContextApiFacade.getInstance().removeAllProxy();
        EventBus.getDefault().removeAllStickyEvents();
        try {
            Field instance = LocalBroadcastManager.class.getDeclaredField("mInstance");
            instance.setAccessible(true);
            instance.set(null, null);
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
    }

    /** Closes the launched app as Android does (pause, stop, destroy). */
    public static void close() {
        // An activity left by an earlier test belongs to another application: it is dropped.
        if (running != null && running.get().getApplication() == RuntimeEnvironment.getApplication()) {
            running.pause().stop().destroy();
        }
        running = null;
    }

    public static void idle() {
        for (int i = 0; i < 20; i++) {
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    /** Runs the main looper until done holds or ms have passed: answers come on network threads. */
    public static boolean await(BooleanSupplier done, long ms) {
        long end = System.currentTimeMillis() + ms;
        while (System.currentTimeMillis() < end) {
            idle();
            if (done.getAsBoolean()) {
                return true;
            }
            try {
                Thread.sleep(50);
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
                return false;
            }
        }
        return false;
    }

    /** The drawn view of the running launcher whose tag is this element uid. */
    public static View find(String uid) {
        return running.get().getWindow().getDecorView().findViewWithTag(uid);
    }

    /** A user's tap on the drawn element, and what it posts. */
    public static void tap(String uid) {
        find(uid).performClick();
        idle();
    }

    public static void type(String uid, String text) {
        ((EditText) find(uid)).setText(text);
    }

    /** The texts drawn by the running launcher. */
    public static List<String> texts() {
        return texts(running.get().getWindow().getDecorView());
    }

    /** The drawn text view under view that shows exactly this text, or null. */
    public static View findText(View view, String text) {
        if (view instanceof TextView && text.contentEquals(((TextView) view).getText())) return view;
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                View found = findText(((ViewGroup) view).getChildAt(i), text);
                if (found != null) return found;
            }
        }
        return null;
    }

    /** The texts of the drawn views, in drawing order. */
    public static List<String> texts(View view) {
        List<String> out = new ArrayList<>();
        collect(view, out);
        return out;
    }

    private static void collect(View view, List<String> out) {
        if (view instanceof TextView && view.getVisibility() == View.VISIBLE
                && ((TextView) view).getText().length() > 0) {
            out.add(((TextView) view).getText().toString());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                collect(((ViewGroup) view).getChildAt(i), out);
            }
        }
    }
}

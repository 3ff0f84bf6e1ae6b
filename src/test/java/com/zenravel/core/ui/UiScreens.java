package com.zenravel.core.ui;

import android.support.v4.content.LocalBroadcastManager;
import android.view.View;
import android.view.ViewGroup;

import com.telnodex.mykey.AppHost;
import com.telnodex.mykey.activity.MyKeyActivity;
import com.telnodex.stubs.directions.DirectionsServer;
import com.telnodex.stubs.platform.PlatformApiServer;

import org.junit.rules.ExternalResource;

import java.io.IOException;
import java.util.function.BooleanSupplier;

/** Opens the local package's "Screens" footer item and the screens it links to. */
final class UiScreens {
    private UiScreens() {
    }

    static MyKeyActivity openHome() {
        // Each test has a new application, but the support library keeps one LocalBroadcastManager
        // per process: drop it so context updates do not reach the previous tests' delegates.
        try {
            java.lang.reflect.Field instance = LocalBroadcastManager.class.getDeclaredField("mInstance");
            instance.setAccessible(true);
            instance.set(null, null);
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
        MyKeyActivity activity = AppHost.launch();
        tap(activity, "nav_ui_home");
        return activity;
    }

    static void tap(MyKeyActivity activity, String uid) {
        View view = activity.getWindow().getDecorView().findViewWithTag(uid);
        if (view == null) {
            throw new AssertionError("no view " + uid + " in " + AppHost.texts(activity.getWindow().getDecorView()));
        }
        view.performClick();
        AppHost.idle();
    }

    /** Runs the main looper until done holds: the platform's answers come on network threads. */
    static boolean await(BooleanSupplier done) {
        return AppHost.await(done, 10000);
    }

    /** The start command's servers that the screens read: the platform API (places, media, pages) and Directions. */
    static final class Servers extends ExternalResource {
        final PlatformApiServer platform = new PlatformApiServer();
        private final DirectionsServer directions = new DirectionsServer();

        @Override
        protected void before() throws IOException {
            platform.start(8089);
            directions.start(0);
        }

        @Override
        protected void after() {
            directions.stop();
            platform.stop();
        }
    }

    /** The first view of the type in the tree under view. */
    static <T extends View> T find(View view, Class<T> type) {
        if (type.isInstance(view)) {
            return type.cast(view);
        }
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            T found = find(((ViewGroup) view).getChildAt(i), type);
            if (found != null) {
                return found;
            }
        }
        return null;
    }
}

package com.telnodex.mykey.platform;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.telnodex.mykey.AppHost;
import com.telnodex.mykey.activity.MyKeyActivity;


import org.robolectric.Robolectric;

import java.util.function.BooleanSupplier;

/** Platform jobs: answers come on network threads, so the main looper runs until a condition holds. */
final class Remote {

    private Remote() {
    }

    static boolean await(BooleanSupplier done) {
        return AppHost.await(done, 15000);
    }

    /** Runs the main looper for ms, for answers whose arrival leaves no mark to wait for. */
    static void settle(long ms) {
        AppHost.await(() -> false, ms);
    }

    /**
     * The launcher, with the server's first body module drawn. Proxies are process-wide and tests share one
     * process, so those of an earlier start are removed first, as a new process would have none;
     * late answers to an earlier test's requests are run off first too, while the engine's static
     * settings (tracking, local package) are still those of that test.
     */
    static MyKeyActivity launch() {
        settle(1000);
        AppHost.freshProcess();
        MyKeyActivity activity = Robolectric.buildActivity(MyKeyActivity.class).setup().get();
        // the server's first module (pf_account) is drawn when its sign-in button is
        await(() -> activity.getWindow().getDecorView().findViewWithTag("mur_submit") != null);
        shadowOf(Looper.getMainLooper()).idle();
        return activity;
    }
}

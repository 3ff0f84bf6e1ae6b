package com.telnodex.mykey.vendor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.EditText;

import com.telnodex.mykey.AppHost;
import com.telnodex.mykey.activity.MyKeyActivity;
import com.telnodex.stubs.hotel.HotelApiServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

@RunWith(RobolectricTestRunner.class)
public class AccountJobsTest {

    private HotelApiServer server;

    @Before
    public void startServer() throws Exception {
        server = new HotelApiServer();
        server.start(8090);
    }

    @After
    public void stopServer() {
        AppHost.close();
        server.stop();
    }

    private static void type(MyKeyActivity activity, String uid, String text) {
        ((EditText) activity.getWindow().getDecorView().findViewWithTag(uid)).setText(text);
    }

    private static void tap(MyKeyActivity activity, String uid) {
        View view = activity.getWindow().getDecorView().findViewWithTag(uid);
        view.performClick();
        AppHost.idle();
    }

    @Test
    public void signInShowsTheGuestsAccount() {
        ShadowLog.stream = System.out;
        MyKeyActivity activity = AppHost.launch();
        type(activity, "signin_login", "alice@example.com");
        type(activity, "signin_password", "alice-pass");
        tap(activity, "signin_submit");
        for (int i = 0; i < 50 && !"amk_account".equals(activity.getBodyModuleId()); i++) {
            try { Thread.sleep(100); } catch (InterruptedException e) { }
            AppHost.idle();
        }
        System.out.println("TEXTS " + AppHost.texts(activity.getWindow().getDecorView()));
        assertEquals("amk_account", activity.getBodyModuleId());
    }
}

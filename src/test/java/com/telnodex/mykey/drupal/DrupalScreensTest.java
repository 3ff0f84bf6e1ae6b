package com.telnodex.mykey.drupal;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.EditText;

import com.telnodex.mykey.AppHost;
import com.telnodex.mykey.activity.MyKeyActivity;
import com.telnodex.stubs.drupal.DrupalServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.List;

/**
 * Drupal sign-in from the drawn screens (Screens > Drupal: module_drupal_signin.json, module_drupal_profile.json),
 * with the local package's murConf.json (settings.sourceMur DRUPAL) naming the replacement Drupal server on 8093.
 */
@RunWith(RobolectricTestRunner.class)
public class DrupalScreensTest {

    private DrupalServer server;
    private MyKeyActivity activity;

    @Before
    public void start() throws Exception {
        server = new DrupalServer().start(8093);
        activity = AppHost.launch();
        tap("nav_ui_home");
        tap("ui_go_drupal");
    }

    @After
    public void stop() {
        AppHost.close();
        server.stop();
    }

    private View screen() {
        return activity.getWindow().getDecorView();
    }

    private void tap(String uid) {
        screen().findViewWithTag(uid).performClick();
        AppHost.idle();
    }

    private void type(String uid, String text) {
        ((EditText) screen().findViewWithTag(uid)).setText(text);
    }

    private List<String> texts() {
        return AppHost.texts(screen());
    }

    private String sessionOf(String uid) {
        for (String[] s : server.sessions.values()) if (s[0].equals(uid)) return s[0];
        return null;
    }

    @Test
    public void wrongPasswordShowsTheErrorThenSignInShowsTheProfileAndSignOutEndsTheSession() throws Exception {
        type("drupal_login", "lena");
        type("drupal_password", "lena#2026");
        tap("drupal_submit");
        DrupalHost.await(() -> texts().contains("401"));
        assertTrue(texts().contains("http_error"));
        assertNull(sessionOf("7"));

        type("drupal_password", "Lena#2026");
        tap("drupal_submit");
        DrupalHost.await(() -> texts().contains("lena.hart@drupal.test"));
        AppHost.idle();
        assertTrue(texts().containsAll(List.of("Signed in to Drupal", "lena", "Lyon")));
        assertEquals("7", sessionOf("7"));
        assertTrue(activity.getAuthenticateService().isLogged());

        tap("drupal_signout");
        DrupalHost.await(() -> texts().contains("Drupal account"));
        assertNull(sessionOf("7"));
        assertFalse(activity.getAuthenticateService().isLogged());
    }
}

/*
 * Runs one account's whole life against the stub server through the account module's tagged fields
 * and buttons: register, change the display name, change the password, refresh the session, then
 * sign out. Answers come on network threads, so after each step the server's stored user or
 * session is polled. The ssid from registration is kept to check that sign-out ends that session
 * on the server.
 */
package com.telnodex.mykey.platform;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.EditText;

import com.telnodex.mykey.activity.MyKeyActivity;
import com.telnodex.stubs.platform.PlatformApiServer;
import com.zenravel.client.android.mobyk.services.auth.exception.MurException;
import com.zenravel.client.android.mobyk.services.auth.MurAuthentificationAdapter;
import com.zenravel.client.android.mobyk.services.auth.MurUserSessionManager;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/** MUR account from the server's account module: register, update profile and password, refresh, sign out. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "mcc999")
public class MurAccountTest {

    /** Up before the application is created: its onCreate already asks the server. */
    private static final PlatformApiServer server = new PlatformApiServer();

    @BeforeClass
    public static void start() throws Exception {
        server.start(8089);
    }

    @AfterClass
    public static void stop() {
        server.stop();
    }

    /**
     * Sets the text of the EditText tagged uid. A missing tag or a view of another type fails with
     * an exception.
     */
    private static void type(View screen, String uid, String text) {
        ((EditText) screen.findViewWithTag(uid)).setText(text);
    }

    @Test
    public void registerUpdateRefreshAndSignOut() {
        MyKeyActivity activity = Remote.launch();
        View screen = activity.getWindow().getDecorView();
        MurUserSessionManager session = activity.getAuthenticateService().getUserSession();

        type(screen, "mur_login", "carla");
        type(screen, "mur_password", "carla-pass");
        type(screen, "mur_email", "carla@example.com");
        screen.findViewWithTag("mur_register").performClick();
        assertTrue(Remote.await(session::isLogged));
        String ssid = session.getSsid();
        // The server maps the client's ssid to the login that registered, which ties the local
        // session to carla.
        assertEquals("carla", server.sessionLogin(ssid));

        type(screen, "mur_name", "Carla");
        screen.findViewWithTag("mur_update").performClick();
        // The stored fields must equal exactly {"1":"Carla"}, so any other stored field would keep
        // the wait from ending.
        assertTrue(Remote.await(() -> server.user("carla").getAsJsonObject("fields").toString().equals("{\"1\":\"Carla\"}")));

        type(screen, "mur_new_password", "carla-new");
        screen.findViewWithTag("mur_change").performClick();
        assertTrue(Remote.await(() -> "carla-new".equals(server.user("carla").get("password").getAsString())));

        // A one-element array lets the anonymous callback write its answer; null means no answer
        // yet. A failure stores false, so the wait ends and the assertion below fails.
        Boolean[] refreshed = new Boolean[1];
        activity.getAuthenticateService().refreshSession(true, new MurAuthentificationAdapter.MurCallback() {
            @Override
            public void commandSuccess(Boolean logged) {
                refreshed[0] = logged;
            }

            @Override
            public void commandFailed(MurException error) {
                refreshed[0] = false;
            }
        });
        assertTrue(Remote.await(() -> refreshed[0] != null));
        assertTrue(refreshed[0]);
        assertTrue(server.requests().contains("GET mur/client/session"));

        screen.findViewWithTag("mur_signout").performClick();
        // Checked without waiting, so the local session must be cleared by the tap itself, while
        // the server's session end is waited for.
        assertFalse(session.isLogged());
        assertTrue(Remote.await(() -> server.sessionLogin(ssid) == null));
    }
}

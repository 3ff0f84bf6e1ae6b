/*
 * Checks the sign-in form in three rounds with one account on one activity, so each round's state
 * carries into the next. A wrong password shows an error and leaves the session signed out. An
 * empty password is refused locally with a dialog. The right password shows the user and opens a
 * server session, and sign-out then clears the shown user.
 */
package com.telnodex.mykey.platform;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;
import android.widget.EditText;

import com.telnodex.mykey.AppHost;
import com.telnodex.mykey.activity.MyKeyActivity;
import com.telnodex.stubs.platform.PlatformApiServer;
import com.zenravel.client.android.mobyk.services.auth.MurUserSessionManager;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;

import java.util.List;

/** MUR sign-in from the server's account module: user_authenticate -> MurCommand -> MurAuthenticateActionService. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "mcc999")
public class MurSignInTest {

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

    /** The texts drawn by the element uid. */
    private static List<String> shown(View screen, String uid) {
        // Collects the texts drawn under the view tagged uid; an empty list means nothing is shown
        // there.
        return AppHost.texts(screen.findViewWithTag(uid));
    }

    @Test
    public void wrongPasswordAndEmptyFieldShowTheirErrorThenTheRightOneShowsTheUser() {
        MyKeyActivity activity = Remote.launch();
        View screen = activity.getWindow().getDecorView();
        MurUserSessionManager session = activity.getAuthenticateService().getUserSession();

        ((EditText) screen.findViewWithTag("mur_login")).setText("anna");
        ((EditText) screen.findViewWithTag("mur_password")).setText("ben-pass");
        screen.findViewWithTag("mur_submit").performClick();
        // anna's login with another account's password must fail; the error text is waited for
        // because the answer comes on a network thread.
        assertTrue(Remote.await(() -> shown(screen, "mur_error").contains("Sign-in failed")));
        assertFalse(session.isLogged());

        // an empty field is refused before any request, with its message
        ((EditText) screen.findViewWithTag("mur_password")).setText("");
        screen.findViewWithTag("mur_submit").performClick();
        assertEquals("Please enter your password", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
        // Still exactly one authenticate request, the wrong-password one, so the empty field sent
        // nothing to the server.
        assertEquals(1, server.requests().stream().filter("POST mur/client/authenticate"::equals).count());

        ((EditText) screen.findViewWithTag("mur_password")).setText("anna-pass");
        screen.findViewWithTag("mur_submit").performClick();
        assertTrue(Remote.await(() -> shown(screen, "mur_user").contains("anna")));
        // The earlier error text must be gone once sign-in succeeds.
        assertTrue(shown(screen, "mur_error").isEmpty());
        assertTrue(session.isLogged());
        assertEquals("anna", server.sessionLogin(session.getSsid()));

        screen.findViewWithTag("mur_signout").performClick();
        // After sign-out the user element draws no text, which is awaited because the change may
        // come after the tap.
        assertTrue(Remote.await(() -> shown(screen, "mur_user").isEmpty()));
    }
}

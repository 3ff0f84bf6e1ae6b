/*
 * Drives the Drupal screens through the running app against a Drupal stub on port 8093, the
 * endpoint the app package's own configuration names. Each test starts on the Drupal screen opened
 * in start(). It types into tagged EditTexts and taps tagged buttons, then polls until an expected
 * text shows. Checks then cover both the screen texts and the stub's users, sessions, outbox, push
 * tokens and files. Flows covered: sign-in errors and sign-out, sign-up, forgotten password,
 * profile and password edits, opening the app from a reset link, push-token linking and uploading
 * a photo from the gallery picker.
 */
package com.telnodex.mykey.drupal;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.view.View;
import android.widget.EditText;

import com.telnodex.mykey.AppHost;
import com.telnodex.mykey.activity.MyKeyActivity;
import com.telnodex.stubs.drupal.DrupalServer;
import com.zenravel.client.android.mobyk.utils.PreferenceUtils;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;

import static org.robolectric.Shadows.shadowOf;

import java.io.File;
import java.io.FileOutputStream;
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
        // A fixed port, since the app reads its endpoint from the package rather than from
        // server.url().
        server = new DrupalServer().start(8093);
        activity = AppHost.launch();
        tap("nav_ui_home");
        // Every test starts on the Drupal sign-in screen.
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

    /**
     * Throws NullPointerException if no view has the tag; the idle afterwards lets the click's
     * posted work run.
     */
    private void tap(String uid) {
        screen().findViewWithTag(uid).performClick();
        AppHost.idle();
    }

    /**
     * Sets the text without idling, so several fields can be filled before a tap.
     */
    private void type(String uid, String text) {
        ((EditText) screen().findViewWithTag(uid)).setText(text);
    }

    private List<String> texts() {
        return AppHost.texts(screen());
    }

    /**
     * Returns the uid itself, not a session id, so it works as a presence check. A session entry
     * {"7", ...} gives "7", and no such entry gives null.
     */
    private String sessionOf(String uid) {
        for (String[] s : server.sessions.values()) if (s[0].equals(uid)) return s[0];
        return null;
    }

    @Test
    public void wrongPasswordShowsTheErrorThenSignInShowsTheProfileAndSignOutEndsTheSession() throws Exception {
        type("drupal_login", "lena");
        type("drupal_password", "lena#2026");
        tap("drupal_submit");
        // The password differs from the right one only by its first letter's case, so the stub
        // answers 401 and the screen shows the code with http_error.
        DrupalHost.await(() -> texts().contains("401"));
        assertTrue(texts().contains("http_error"));
        assertNull(sessionOf("7"));

        type("drupal_password", "Lena#2026");
        tap("drupal_submit");
        DrupalHost.await(() -> texts().contains("lena.hart@drupal.test"));
        // One more idle after the wait, so views filled after the mail appears are also in place
        // before the checks.
        AppHost.idle();
        assertTrue(texts().containsAll(List.of("Signed in to Drupal", "lena", "Lyon")));
        assertFalse(texts().contains("http_error"));
        assertEquals("7", sessionOf("7"));
        assertTrue(activity.getAuthenticateService().isLogged());

        tap("drupal_signout");
        // the screen changes at once; the logout request reaches the server afterwards
        DrupalHost.await(() -> texts().contains("Drupal account") && sessionOf("7") == null);
        assertNull(sessionOf("7"));
        assertFalse(activity.getAuthenticateService().isLogged());
    }
    @Test
    public void signUpFromTheScreenCreatesTheUserAndOpensTheProfile() throws Exception {
        // With a mail typed as well, the register button signs the new user up and then signs them
        // in.
        type("drupal_login", "noah");
        type("drupal_password", "Noah#2026");
        type("drupal_mail", "noah.berg@drupal.test");
        tap("drupal_register");
        DrupalHost.await(() -> texts().contains("Signed in to Drupal"));
        assertTrue(texts().containsAll(List.of("noah", "noah.berg@drupal.test")));
        // The uid is whatever the stub gave the new user, so the session is looked up by it rather
        // than by a fixed value.
        String uid = server.userByName("noah").get("uid").getAsString();
        assertEquals(uid, sessionOf(uid));
    }

    @Test
    public void forgotPasswordMailsTheResetLink() throws Exception {
        // An unknown address first, which shows 406; the known address must then clear that code.
        type("drupal_mail", "nobody@drupal.test");
        tap("drupal_forgot");
        DrupalHost.await(() -> texts().contains("406"));
        type("drupal_mail", "lena.hart@drupal.test");
        tap("drupal_forgot");
        DrupalHost.await(() -> texts().contains("Reset link sent"));
        assertFalse(texts().contains("406"));
        assertEquals("7", server.outbox.get(0).get("uid").getAsString());
    }

    @Test
    public void profileAndPasswordUpdatedFromTheProfileScreen() throws Exception {
        // Signs in with the mail address in the login field instead of the user name.
        type("drupal_login", "lena.hart@drupal.test");
        type("drupal_password", "Lena#2026");
        tap("drupal_submit");
        DrupalHost.await(() -> texts().contains("Lyon"));

        type("drupal_city", "Grenoble");
        tap("drupal_save");
        // Waits for both the message and the new city, so the check sees the profile after it has
        // been reloaded.
        DrupalHost.await(() -> texts().contains("Profile saved") && texts().contains("Grenoble"));
        assertEquals("Grenoble", server.users.get("7").get("field_city").getAsString());

        type("drupal_old_password", "Lena#2026");
        type("drupal_new_password", "Lena#2027");
        tap("drupal_change");
        DrupalHost.await(() -> texts().contains("Password changed"));
        // The stub keeps the password as typed, so it can be compared directly.
        assertEquals("Lena#2027", server.users.get("7").get("pass").getAsString());
    }
    @Test
    public void resetLinkOfTheMailOpensTheAppAndSetsTheNewPassword() throws Exception {
        type("drupal_mail", "lena.hart@drupal.test");
        tap("drupal_forgot");
        // Waits only for the mail to reach the stub's outbox; the screen is then closed to stand
        // for the user leaving the app.
        DrupalHost.await(() -> !server.outbox.isEmpty());
        com.google.gson.JsonObject mail = server.outbox.get(0);
        AppHost.close();

        // the link of the mail, tapped on the phone, opens the app
        Intent link = new Intent(Intent.ACTION_VIEW, Uri.parse("mykey://drupal/reset/" + mail.get("uid").getAsString() + "/"
                + mail.get("timestamp").getAsString() + "/" + mail.get("hashed_pass").getAsString()));
        AppHost.freshProcess();
        // The activity is built with the link intent instead of AppHost.launch, so it opens
        // straight on the reset screen.
        ActivityController<MyKeyActivity> opened = Robolectric.buildActivity(MyKeyActivity.class, link).setup();
        activity = opened.get();
        AppHost.idle();
        try {
            assertTrue(texts().contains("Choose a new password"));
            type("drupal_reset_password", "Lena#2030");
            tap("drupal_reset_submit");
            DrupalHost.await(() -> texts().contains("Signed in to Drupal"));
            assertTrue(texts().contains("lena.hart@drupal.test"));
            assertEquals("Lena#2030", server.users.get("7").get("pass").getAsString());
            assertEquals("7", sessionOf("7"));
        } finally {
            // This activity belongs to its own controller, so it is torn down here whatever the
            // outcome of the checks.
            opened.pause().stop().destroy();
        }
    }
    @Test
    public void pushTokenLinkedToTheUserOnSignInAndUnlinkedOnSignOut() throws Exception {
        // The token is saved before sign-in, so the sign-in flow has a token to link to the user.
        PreferenceUtils.savePushToken(activity, "fcm-lena-3");
        type("drupal_login", "lena");
        type("drupal_password", "Lena#2026");
        tap("drupal_submit");
        DrupalHost.await(() -> server.pushTokens.containsKey("fcm-lena-3"));
        assertEquals("7", server.pushTokens.get("fcm-lena-3").get("uid").getAsString());

        tap("drupal_signout");
        // Waits until the token is unlinked and the sign-in screen is back, since both follow the
        // tap on their own timing.
        DrupalHost.await(() -> !server.pushTokens.containsKey("fcm-lena-3") && texts().contains("Drupal account"));
        assertFalse(server.pushTokens.containsKey("fcm-lena-3"));
        assertTrue(texts().contains("Drupal account"));
    }

    /** Taps "Upload photo", chooses the gallery and answers the picker with the given result. */
    private void pickPhoto(int resultCode, Uri picked) {
        tap("drupal_photo_pick");
        AlertDialog chooser = (AlertDialog) ShadowAlertDialog.getLatestDialog();
        // Item 1 of the chooser is taken as the gallery.
        shadowOf(chooser).clickOnItem(1);
        AppHost.idle();
        Intent pick = shadowOf(activity).getNextStartedActivityForResult().intent;
        // Checks that the gallery choice started an ACTION_PICK, before answering it.
        assertEquals(Intent.ACTION_PICK, pick.getAction());
        // A null Uri gives a result with no intent at all, as a cancelled picker does.
        shadowOf(activity).receiveResult(pick, resultCode, picked == null ? null : new Intent().setData(picked));
        AppHost.idle();
    }

    @Test
    public void photoPickedOnTheProfileScreenIsUploadedToTheUsersDrupalFiles() throws Exception {
        type("drupal_login", "lena");
        type("drupal_password", "Lena#2026");
        tap("drupal_submit");
        DrupalHost.await(() -> texts().contains("Upload photo"));

        // A cancelled pick shows internal_error and sends nothing to the stub.
        pickPhoto(Activity.RESULT_CANCELED, null);
        assertTrue(texts().contains("internal_error"));
        assertTrue(server.files.isEmpty());

        Bitmap photo = Bitmap.createBitmap(64, 48, Bitmap.Config.ARGB_8888);
        photo.eraseColor(Color.rgb(200, 120, 40));
        // A real PNG file on disk, so the picked Uri points to readable image data.
        File file = File.createTempFile("lena", ".png");
        try (FileOutputStream out = new FileOutputStream(file)) {
            photo.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        pickPhoto(Activity.RESULT_OK, Uri.fromFile(file));
        DrupalHost.await(() -> texts().contains("Photo uploaded"));
        assertEquals(1, server.files.size());
        // The only stored file, owned by uid "7", the signed-in user.
        com.google.gson.JsonObject stored = server.files.values().iterator().next();
        assertEquals("7", stored.get("uid").getAsString());
        // The photo element's VALUE content must equal the stub's key for the stored file.
        assertEquals(server.files.keySet().iterator().next(), ((com.zenravel.client.android.mobyk.view.element.ElementViewInterface)
                screen().findViewWithTag("drupal_photo")).getContent(com.zenravel.client.android.mobyk.view.element.ElementContentTypeEnum.VALUE));
    }
}

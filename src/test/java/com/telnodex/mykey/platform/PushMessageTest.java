/*
 * Feeds push messages straight into a Robolectric-built Firebase messaging service and follows
 * what the app does with them. It checks for a system notification under the message's nid and an
 * in-app alert with the notification body. On OK, the module named by the message's path must
 * open. Both tests launch the activity first, so it is up to show the alert and switch module.
 */
package com.telnodex.mykey.platform;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.DialogInterface;

import com.google.firebase.messaging.RemoteMessage;
import com.telnodex.mykey.activity.MyKeyActivity;
import com.telnodex.stubs.platform.PlatformApiServer;
import com.zenravel.client.android.mobyk.services.push.fcm.MBKFirebaseMessagingService;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;

import java.util.HashMap;
import java.util.Map;

/** A push message is shown (notification and in-app alert); OK runs its path through the server's endpoint routes. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "mcc999")
public class PushMessageTest {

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

    @Test
    public void messageIsShownAndItsPathOpensTheModule() {
        MyKeyActivity activity = Remote.launch();
        Map<String, String> data = new HashMap<>();
        data.put("nid", "7");
        data.put("path", "mykey://offers");
        // onMessageReceived is called directly on the created service, so no Firebase backend is
        // involved. The data map carries nid and path, and the notification part carries title and
        // body.
        Robolectric.buildService(MBKFirebaseMessagingService.class).create().get()
                .onMessageReceived(new RemoteMessage(data, new RemoteMessage.Notification("MyKey", "New offers")));

        // The nid 7 from the data map is the id the notification is expected under.
        Notification shown = shadowOf((NotificationManager) activity.getSystemService(Context.NOTIFICATION_SERVICE)).getNotification(7);
        assertNotNull(shown);
        assertEquals("New offers", shown.extras.getCharSequence(Notification.EXTRA_TEXT).toString());

        // The alert is waited for rather than read at once, in case it is posted later through the
        // main looper.
        assertTrue(Remote.await(() -> ShadowAlertDialog.getLatestAlertDialog() != null));
        AlertDialog alert = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("New offers", shadowOf(alert).getMessage().toString());
        alert.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        assertTrue(Remote.await(() -> "pf_offers".equals(activity.getBodyModuleId())));
    }

    /** A path that is plain text with a lone "%" is opened as it is. */
    @Test
    public void pathWithAPercentSignOpensTheModule() {
        MyKeyActivity activity = Remote.launch();
        Map<String, String> data = new HashMap<>();
        data.put("nid", "8");
        // The lone % is followed by no hex digits, so it is not a valid percent escape, yet the
        // path must still open pf_offers.
        data.put("path", "mykey://offers?discount=50%");
        Robolectric.buildService(MBKFirebaseMessagingService.class).create().get()
                .onMessageReceived(new RemoteMessage(data, new RemoteMessage.Notification("MyKey", "Half price")));

        assertTrue(Remote.await(() -> ShadowAlertDialog.getLatestAlertDialog() != null));
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        assertTrue(Remote.await(() -> "pf_offers".equals(activity.getBodyModuleId())));
    }
}

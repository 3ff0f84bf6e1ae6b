/*
 * Exercises the demo page's routing and device commands: page links, three ways back, refresh,
 * dispatch, an alert, intents for web, mail, call, share and video, a notification, tracking and
 * the section history. Each test opens the page, taps an element, then checks the body module id,
 * a context value, or what Robolectric recorded for the activity, the notification manager or the
 * log. getNextStartedActivity consumes recorded intents in order, so each read right after a tap
 * returns that tap's intent. The media-share test waits through await because the download answers
 * asynchronously, first without the stub server on port 8089 and then with it.
 */
package com.telnodex.mykey.engine;

import static com.telnodex.mykey.engine.EngineHost.openDemo;
import static com.telnodex.mykey.engine.EngineHost.tap;
import static com.telnodex.mykey.engine.EngineHost.view;
import static com.telnodex.mykey.engine.EngineHost.value;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.AlertDialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.provider.MediaStore;
import android.view.View;

import com.telnodex.mykey.AppHost;
import com.telnodex.mykey.activity.MyKeyActivity;
import com.telnodex.stubs.platform.PlatformApiServer;
import com.zenravel.client.android.mobyk.activity.VideoPlayerActivity;
import com.zenravel.client.android.mobyk.view.module.BodyModuleView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLog;

import java.util.function.BooleanSupplier;

/** Routing commands of module_engine_demo.json, reached by the footer item "Engine". */
@RunWith(RobolectricTestRunner.class)
public class EngineRoutingTest {

    @Test
    public void footerItemLinkViewBackRefreshAndDispatch() {
        MyKeyActivity activity = openDemo();
        assertEquals("engine_demo", activity.getBodyModuleId());

        tap(activity, "btn_link");
        assertEquals("engine_demo_page", activity.getBodyModuleId());
        assertTrue(AppHost.texts(activity.getWindow().getDecorView()).contains("Second page"));
        // Three ways back are checked in turn: the page's button, the system back and the header's
        // button. Each one starts from a fresh link, so one exit cannot mask another.
        tap(activity, "btn_back");
        assertEquals("engine_demo", activity.getBodyModuleId());

        tap(activity, "btn_link");
        activity.onBackPressed();
        AppHost.idle();
        assertEquals("engine_demo", activity.getBodyModuleId());

        // the header's back button shows once the section has history, and goes back
        assertEquals(View.GONE, view(activity, "header_back").getVisibility());
        tap(activity, "btn_link");
        assertEquals(View.VISIBLE, view(activity, "header_back").getVisibility());
        tap(activity, "header_back");
        assertEquals("engine_demo", activity.getBodyModuleId());

        // the demo module has no entity to reload: the refresh reports ON_FAIL
        tap(activity, "btn_refresh");
        assertEquals("engine_demo", activity.getBodyModuleId());
        // internal_error reaches demo_result through the refresh's ON_FAIL handler.
        assertEquals("internal_error", value("demo_result"));

        tap(activity, "btn_dispatch");
        assertEquals("dispatched", value("demo_result"));
        assertTrue(AppHost.texts(activity.getWindow().getDecorView()).contains("dispatched"));

        tap(activity, "btn_select");
        assertEquals("amk_reservations", activity.getBodyModuleId());
    }

    @Test
    public void alertAndDeviceIntents() {
        MyKeyActivity activity = openDemo();
        ShadowActivity shadow = shadowOf(activity);

        tap(activity, "btn_alert");
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(dialog.isShowing());
        assertEquals("Engine alert", shadowOf(dialog).getMessage().toString());

        tap(activity, "btn_web");
        Intent web = shadow.getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, web.getAction());
        assertEquals("http://example.com/stay", web.getDataString());
        assertEquals("http://example.com/stay", value("demo_result"));

        tap(activity, "btn_mail");
        // The started activity wraps the mail: its EXTRA_INTENT holds the ACTION_SEND intent.
        Intent mail = shadow.getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, mail.getAction());
        assertEquals("desk@example.com", mail.getStringArrayExtra(Intent.EXTRA_EMAIL)[0]);
        assertEquals("Stay", mail.getStringExtra(Intent.EXTRA_SUBJECT));

        // The permission is granted before the tap so that the call starts ACTION_CALL directly.
        shadowOf(activity.getApplication()).grantPermissions(Manifest.permission.CALL_PHONE);
        tap(activity, "btn_call");
        Intent call = shadow.getNextStartedActivity();
        assertEquals(Intent.ACTION_CALL, call.getAction());
        assertEquals("tel:+41000000000", call.getDataString());

        tap(activity, "btn_notify");
        NotificationManager manager = (NotificationManager) activity.getSystemService(Context.NOTIFICATION_SERVICE);
        // No earlier step posts a notification, so the first one recorded belongs to this tap.
        Notification notification = shadowOf(manager).getAllNotifications().get(0);
        assertEquals("Your key is ready", shadowOf(notification).getContentText().toString());

        tap(activity, "btn_video");
        Intent video = shadow.getNextStartedActivity();
        assertEquals(VideoPlayerActivity.class.getName(), video.getComponent().getClassName());
        // Only the player's start and its URL extra are checked, so no server runs here.
        assertEquals("http://127.0.0.1:8089/media/welcome.mp4", video.getStringExtra("video_url"));
    }

    @Test
    public void shareOpensTheChooser() {
        MyKeyActivity activity = openDemo();

        tap(activity, "btn_share");
        Intent chooser = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        assertEquals("Share stay", chooser.getStringExtra(Intent.EXTRA_TITLE));
        Intent share = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, share.getAction());
        assertEquals("text/plain", share.getType());
        // The shared text is a line and a URL joined by a newline.
        assertEquals("My stay\nhttp://example.com/stay", share.getStringExtra(Intent.EXTRA_TEXT));
        assertEquals("shared", value("demo_result"));
    }

    /**
     * Share type 3: the photo (held by the platform replacement on 127.0.0.1:8089) is downloaded, put
     * in the device's image store and shared as a stream; with no platform the download's error shows.
     */
    @Test
    public void shareDownloadsTheMedia() throws Exception {
        MyKeyActivity activity = openDemo();
        tap(activity, "btn_share_media");
        // With no server the download fails; await polls until demo_result is set, and the same
        // text must also be shown on screen.
        await(() -> value("demo_result") != null);
        assertTrue(AppHost.texts(activity.getWindow().getDecorView()).contains(String.valueOf(value("demo_result"))));
        assertEquals("share failed: 0", value("demo_result"));

        PlatformApiServer platform = new PlatformApiServer();
        platform.start(8089);
        try {
            tap(activity, "btn_share_media");
            // A one-slot array lets the lambda keep the intent it consumed. The wait is on the
            // chooser, not on demo_result, which still holds the first failure.
            Intent[] chooser = new Intent[1];
            await(() -> (chooser[0] = shadowOf(activity).getNextStartedActivity()) != null);
            Intent share = chooser[0].getParcelableExtra(Intent.EXTRA_INTENT);
            assertEquals(Intent.ACTION_SEND, share.getAction());
            assertEquals("image/png", share.getType());
            assertEquals("My room", share.getStringExtra(Intent.EXTRA_TEXT));
            Uri stream = share.getParcelableExtra(Intent.EXTRA_STREAM);
            // The stream URI lies under the external image store's content URI, so the photo was
            // inserted there before it was shared.
            assertTrue(stream.toString().startsWith(MediaStore.Images.Media.EXTERNAL_CONTENT_URI.toString()));
            assertTrue(platform.requests().contains("GET media/room.png"));
            assertEquals("photo shared", value("demo_result"));
        } finally {
            platform.stop();
        }
    }

    /** tracking_sendEvent: the event hit reaches the tracker ga1 that the package's tracking names. */
    @Test
    public void trackSendsTheEventToTheTracker() {
        MyKeyActivity activity = openDemo();
        tap(activity, "btn_track");
        assertTrue(AppHost.texts(activity.getWindow().getDecorView()).contains("tracked"));
        // One "Tracker" log message must carry the tracker id and the event's category and action
        // parameters together.
        assertTrue(ShadowLog.getLogsForTag("Tracker").stream().anyMatch(l -> l.msg.contains("&tid=UA-0000-1")
                && l.msg.contains("&ec=engine") && l.msg.contains("&ea=track")));
    }

    /** The page left by a link stays in the section's history with its view, and the history says it holds that view. */
    @Test
    public void historyHoldsTheViewOfThePageItLeft() {
        MyKeyActivity activity = openDemo();
        // The body view is captured before the link, so the history can later be checked for that
        // same instance.
        BodyModuleView demo = activity.getBodyModule();
        tap(activity, "btn_link");
        assertEquals("engine_demo_page", activity.getBodyModuleId());
        assertTrue(activity.getHistory().contains(activity.getActualContextHistory(), demo));
    }

    private static void await(BooleanSupplier done) throws InterruptedException {
        // The same 10 s bound as in EngineContextTest: 200 rounds of 50 ms, idling the looper each
        // round. On timeout the next assertion fails.
        for (int i = 0; i < 200 && !done.getAsBoolean(); i++) {
            Thread.sleep(50);
            AppHost.idle();
        }
    }
}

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
import com.zenravel.client.android.mobyk.activity.VideoPlayerActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;

import okhttp3.mockwebserver.Dispatcher;
import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;
import okhttp3.mockwebserver.RecordedRequest;
import okio.Buffer;

import java.util.Base64;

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
        Intent mail = shadow.getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, mail.getAction());
        assertEquals("desk@example.com", mail.getStringArrayExtra(Intent.EXTRA_EMAIL)[0]);
        assertEquals("Stay", mail.getStringExtra(Intent.EXTRA_SUBJECT));

        shadowOf(activity.getApplication()).grantPermissions(Manifest.permission.CALL_PHONE);
        tap(activity, "btn_call");
        Intent call = shadow.getNextStartedActivity();
        assertEquals(Intent.ACTION_CALL, call.getAction());
        assertEquals("tel:+41000000000", call.getDataString());

        tap(activity, "btn_notify");
        NotificationManager manager = (NotificationManager) activity.getSystemService(Context.NOTIFICATION_SERVICE);
        Notification notification = shadowOf(manager).getAllNotifications().get(0);
        assertEquals("Your key is ready", shadowOf(notification).getContentText().toString());

        tap(activity, "btn_video");
        Intent video = shadow.getNextStartedActivity();
        assertEquals(VideoPlayerActivity.class.getName(), video.getComponent().getClassName());
        assertEquals("http://127.0.0.1:8089/welcome.mp4", video.getStringExtra("video_url"));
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
        assertEquals("My stay\nhttp://example.com/stay", share.getStringExtra(Intent.EXTRA_TEXT));
        assertEquals("shared", value("demo_result"));
    }

    /**
     * Share type 3: the media (served by a media host the test starts on 127.0.0.1:8091) is downloaded,
     * put in the device's image store and shared as a stream.
     */
    @Test
    public void shareDownloadsTheMedia() throws Exception {
        MockWebServer media = new MockWebServer();
        media.setDispatcher(new Dispatcher() {
            @Override
            public MockResponse dispatch(RecordedRequest request) {
                return new MockResponse().setHeader("Content-Type", "image/png").setBody(new Buffer().write(PNG));
            }
        });
        media.start(8091);
        try {
            MyKeyActivity activity = openDemo();
            tap(activity, "btn_share_media");
            Intent chooser = null;
            for (int i = 0; i < 200 && chooser == null; i++) {
                Thread.sleep(50);
                AppHost.idle();
                chooser = shadowOf(activity).getNextStartedActivity();
            }
            Intent share = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
            assertEquals(Intent.ACTION_SEND, share.getAction());
            assertEquals("image/png", share.getType());
            assertEquals("My room", share.getStringExtra(Intent.EXTRA_TEXT));
            Uri stream = share.getParcelableExtra(Intent.EXTRA_STREAM);
            assertTrue(stream.toString().startsWith(MediaStore.Images.Media.EXTERNAL_CONTENT_URI.toString()));
            assertEquals("GET /room.png", media.takeRequest().getRequestLine().replace(" HTTP/1.1", ""));
            assertEquals("photo shared", value("demo_result"));
        } finally {
            media.shutdown();
        }
    }

    /** A 4x4 red PNG. */
    private static final byte[] PNG = Base64.getDecoder().decode(
            "iVBORw0KGgoAAAANSUhEUgAAAAQAAAAECAIAAAAmkwkpAAAAEElEQVR4nGP4z8AARwzEcQCukw/x0F8jngAAAABJRU5ErkJggg==");
}

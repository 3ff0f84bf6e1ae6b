/*
 * Checks, under the mcc999-mnc98 qualifier, that a launch fetches the trackers and tracked screens
 * from the replacement platform server. It also checks that tapping the hotels navigation starts
 * TrackingAnalyticsService, which then logs under the Tracker tag.
 */
package com.telnodex.mykey.platform;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import com.telnodex.mykey.activity.MyKeyActivity;
import com.telnodex.stubs.platform.PlatformApiServer;
import com.zenravel.client.android.mobyk.services.tracking.TrackingAnalyticsService;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLog;

/** tracking_enabled true (qualifier mcc999-mnc98): trackers and tracked screens come from the server. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "mcc999-mnc98")
public class TrackingTest {

    /** Up before the application is created: its onCreate already asks the server. */
    private static final PlatformApiServer server = new PlatformApiServer();

    @BeforeClass
    public static void start() throws Exception {
        // Started once for the class on port 8089, before any test launches the app.
        server.start(8089);
    }

    @AfterClass
    public static void stop() {
        server.stop();
    }

    @Test
    public void trackedScreenIsSentToTheServersTracker() {
        // Remote.launch returns once the first module is drawn, so both startup tracker requests
        // must already be recorded by then.
        MyKeyActivity activity = Remote.launch();
        assertTrue(server.requests().contains("GET tracker/client/tracker"));
        assertTrue(server.requests().contains("GET tracker/client/tracking"));

        activity.getWindow().getDecorView().findViewWithTag("nav_pf_hotels").performClick();
        // A one-element array lets the lambda hand out the intent it peeks, because a captured
        // local must be effectively final.
        Intent[] hit = new Intent[1];
        assertTrue(Remote.await(() -> (hit[0] = shadowOf(activity).peekNextStartedService()) != null));
        assertEquals(TrackingAnalyticsService.class.getName(), hit[0].getComponent().getClassName());

        // Robolectric does not run started services by itself, so the service is built from the
        // peeked intent and its start command is run here.
        Robolectric.buildService(TrackingAnalyticsService.class, hit[0]).create().startCommand(0, 1);
        assertTrue(Remote.await(() -> ShadowLog.getLogsForTag("Tracker").stream()
                .anyMatch(l -> l.msg.contains("UA-0000-1") && l.msg.contains("hotels"))));
    }
}

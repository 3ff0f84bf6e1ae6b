/*
 * Opens the feedback module, types a hotel and a comment into its tagged fields and taps send. It
 * then checks that the stub server stored a new entity in family 20 holding both texts.
 */
package com.telnodex.mykey.platform;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.EditText;

import com.google.gson.JsonObject;
import com.telnodex.mykey.activity.MyKeyActivity;
import com.telnodex.stubs.platform.PlatformApiServer;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/** A form collected (action_formCollect -> CollectProxy -> collect/send) into the server's family 20. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "mcc999")
public class FormCollectTest {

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
    public void typedFeedbackIsStoredAsAnEntity() {
        MyKeyActivity activity = Remote.launch();
        View screen = activity.getWindow().getDecorView();
        screen.findViewWithTag("nav_pf_feedback").performClick();
        // The send button's tag appearing marks the feedback form as drawn, so the fields below
        // can be found.
        assertTrue(Remote.await(() -> screen.findViewWithTag("fb_send") != null));

        ((EditText) screen.findViewWithTag("fb_hotel")).setText("Hotel Lyon");
        ((EditText) screen.findViewWithTag("fb_comment")).setText("Great breakfast");
        screen.findViewWithTag("fb_send").performClick();

        // Family 20 reaches size 3 only once the new entity is stored, which makes it the one at
        // index 2 read next.
        assertTrue(Remote.await(() -> server.family(20).size() == 3));
        JsonObject stored = server.family(20).get(2).getAsJsonObject().getAsJsonObject("mobyt");
        assertEquals(20, stored.get("@famId").getAsInt());
        String fields = stored.get("mobytFields").toString();
        // Only containment is checked, not which field holds which text, and the whole fields JSON
        // serves as the failure message.
        assertTrue(fields, fields.contains("Hotel Lyon") && fields.contains("Great breakfast"));
    }
}

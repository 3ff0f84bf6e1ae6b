package com.telnodex.mykey.platform;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.google.gson.JsonObject;
import com.telnodex.stubs.platform.PlatformApiServer;
import com.zenravel.client.android.mobyk.activity.MobyKActivity;
import com.zenravel.client.android.mobyk.services.push.fcm.MBKFirebaseInstanceIDService;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/** A new push token goes to the platform (registration/registerV2) for this device. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "mcc999")
public class PushRegistrationTest {

    /** Up before the application is created: its onCreate already asks the server. */
    private static final PlatformApiServer server = new PlatformApiServer();

    /**
     * The token service with its token handed in: FirebaseInstanceId (Google's instance-id
     * service, which can't be reached here) is what onTokenRefresh would read it from.
     */
    public static class TokenService extends MBKFirebaseInstanceIDService {
        void refreshed(String token) {
            sendRegistrationToServer(token);
        }
    }

    @BeforeClass
    public static void start() throws Exception {
        server.start(8089);
    }

    @AfterClass
    public static void stop() {
        server.stop();
    }

    @Test
    public void refreshedTokenIsRegisteredForThisDevice() {
        Remote.launch();
        Robolectric.buildService(TokenService.class).create().get().refreshed("fcm-token-1");

        assertTrue(Remote.await(() -> server.registrations().size() == 1));
        JsonObject registration = server.registrations().get(0).getAsJsonObject();
        assertEquals("fcm-token-1", registration.get("token").getAsString());
        assertEquals(MobyKActivity.deviceId, registration.get("deviceId").getAsString());
    }
}

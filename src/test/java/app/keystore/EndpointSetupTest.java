/*
 * Drives the Mobile Keys SDK's endpointSetup against a MockWebServer that plays the invitation
 * endpoint. Each test gets a fresh server, its URL set in a system property before the SDK is
 * initialized. The setup helper waits for the SDK's callback, then turns it into null or the
 * failure. The known code takes exactly two requests, a POST and an acknowledging PUT. An unknown
 * code gets a 404 and must come back as UNKNOWN_INVITATION_CODE.
 */
package app.keystore;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.assaabloy.mobilekeys.api.ApiConfiguration;
import com.assaabloy.mobilekeys.api.MobileKeysApi;
import com.assaabloy.mobilekeys.api.MobileKeysCallback;
import com.assaabloy.mobilekeys.api.MobileKeysException;
import com.assaabloy.mobilekeys.api.ble.OpeningTrigger;
import com.assaabloy.mobilekeys.api.ble.ScanConfiguration;
import com.assaabloy.mobilekeys.api.ble.TapOpeningTrigger;
import com.assaabloy.mobilekeys.api.internal.InternalErrorCode;
import com.assaabloy.mobilekeys.api.internal.util.ApiException;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.concurrent.atomic.AtomicReference;

import okhttp3.mockwebserver.Dispatcher;
import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;
import okhttp3.mockwebserver.RecordedRequest;

/** Endpoint setup as SeosModule2 starts it: MobileKeysApi → KeysFactory → MobileKeysImpl → KeySetupTask over HTTP. */
@RunWith(RobolectricTestRunner.class)
public class EndpointSetupTest {
    /**
     * The only invitation code the dispatcher answers; any other path falls through to the 404 at
     * the end.
     */
    private static final String KNOWN = "KNOWN-CODE";
    private MockWebServer server;

    @Before
    public void setUp() throws Exception {
        server = new MockWebServer();
        // Endpoint server: the known invitation answers with one POLL command, whose acknowledge ends the setup.
        server.setDispatcher(new Dispatcher() {
            @Override
            public MockResponse dispatch(RecordedRequest request) {
                String path = request.getPath();
                // Answers the known code's setup with one POLL command whose id, 1, is the one the
                // PUT branch expects.
                if ("POST".equals(request.getMethod()) && path.equals("/v1/invitation/" + KNOWN + "/setup")) {
                    return new MockResponse().setBody("{\"commandId\":\"1\",\"commandType\":\"POLL\",\"pollIntervalMillis\":5}");
                }
                // Matches only a PUT to command 1 carrying an accessToken query whose body reports
                // commandStatus OK; anything else gets the 404 below.
                if ("PUT".equals(request.getMethod()) && path.startsWith("/v1/invitation/" + KNOWN + "/setup/command/1?accessToken=")
                        && request.getBody().readUtf8().contains("\"commandStatus\":\"OK\"")) {
                    return new MockResponse().setResponseCode(204);
                }
                // Every other request, including the setup POST for an unknown code, gets 404; the
                // test expects that to surface as UNKNOWN_INVITATION_CODE.
                return new MockResponse().setResponseCode(404);
            }
        });
        server.start();
        // Set before initialize, with the mock server's root URL, and cleared in tearDown so later
        // tests do not see this server's address.
        System.setProperty("mobilekeys.server.PROD", server.url("/").toString());
        MobileKeysApi.getInstance().initialize(RuntimeEnvironment.getApplication(),
                new ApiConfiguration.Builder().setApplicationId("MyKey").setApplicationDescription("test").build(),
                // The SDK is process-wide: later tests in this JVM scan with this configuration, the app's (SeosModule2).
                new ScanConfiguration.Builder(new OpeningTrigger[]{new TapOpeningTrigger(RuntimeEnvironment.getApplication())},
                        new Integer[]{1}).build());
    }

    @After
    public void tearDown() throws Exception {
        System.clearProperty("mobilekeys.server.PROD");
        server.shutdown();
    }

    @Test
    public void endpointSetupCompletesForKnownCodeAndRejectsUnknownCode() throws Exception {
        assertNull(setup(KNOWN));
        // Two requests for the known code: the setup POST, then the PUT that acknowledges the POLL
        // command.
        assertEquals(2, server.getRequestCount());

        MobileKeysException failure = setup("NO-SUCH-CODE");
        // The failure is expected to wrap an ApiException, whose error code tells the invitation
        // was unknown.
        assertTrue(failure.getCause() instanceof ApiException);
        assertEquals(InternalErrorCode.UNKNOWN_INVITATION_CODE, ((ApiException) failure.getCause()).getErrorCode());
    }

    /** Runs endpointSetup and returns null on success, the failure otherwise. */
    private MobileKeysException setup(String code) throws InterruptedException {
        // Filled by the callback with "ok" or the exception; null means no callback yet.
        final AtomicReference<Object> outcome = new AtomicReference<>();
        MobileKeysApi.getInstance().getMobileKeys().endpointSetup(new MobileKeysCallback() {
            @Override
            public void handleMobileKeysTransactionCompleted() {
                outcome.set("ok");
            }

            @Override
            public void handleMobileKeysTransactionFailed(MobileKeysException e) {
                outcome.set(e);
            }
        }, code);
        // Ten-second deadline. Each pass runs what is queued on the main looper, where the
        // callback may be posted, then sleeps 20 ms.
        long end = System.currentTimeMillis() + 10000;
        while (outcome.get() == null && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
        Object result = outcome.get();
        // Fails the test if the deadline passed with no callback at all.
        assertTrue("no callback", result != null);
        // The "ok" marker maps to null, so a null return means the setup completed.
        return result instanceof MobileKeysException ? (MobileKeysException) result : null;
    }
}

/*
 * Base class that gives each test a fresh HotelApiServer and starts the shared StandardAppKey SDK
 * on the app's raw settings. Both API URLs are rewritten to the stub, and keyModules is emptied.
 * Result adapts the SDK's ICallback: get and error block by running the main looper through
 * idleUntil until a callback lands. signIn and refresh wrap the matching SDK calls, and email
 * finds one address in the SDK's cached list. After each test, the SDK is logged out if connected
 * and disabled, sticky events are cleared, and the server stops.
 */
package ariane.sak.service;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.os.Looper;

import com.telnodex.ana.model.IEmail;
import com.telnodex.ana.model.IUser;
import com.telnodex.commons.exception.SakErrorException;
import com.telnodex.commons.service.ICallback;
import com.telnodex.commons.utils.SettingsJson;
import com.telnodex.mykey.R;
import com.telnodex.stubs.hotel.HotelApiServer;

import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.function.BooleanSupplier;

import org.greenrobot.eventbus.EventBus;
import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * Base of the account-job tests: a fresh replacement hotel API per test, and the guest SDK
 * (StandardAppKey, as AMKManager drives it) started on the app's raw settings pointed at it.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class HotelApiJobs {

    /**
     * A singleton shared by every test in the JVM, which is why tearDown must log out and disable
     * it.
     */
    protected final ISakHelper sdk = StandardAppKey.getInstance();
    protected HotelApiServer server;
    protected Context context;

    @Before
    public void startServerAndSdk() throws Exception {
        server = new HotelApiServer();
        // Port 0 lets the server pick a free port; start returns the port it got, which builds the
        // base URL.
        String url = "http://127.0.0.1:" + server.start(0) + "/";
        context = RuntimeEnvironment.getApplication();
        JSONObject settings;
        try (InputStream in = context.getResources().openRawResource(R.raw.settings)) {
            settings = new JSONObject(new String(in.readAllBytes(), StandardCharsets.UTF_8));
        }
        // Both the profile and the security API point at the same stub server.
        settings.getJSONObject("api").getJSONObject("profile").put("url", url);
        settings.getJSONObject("api").getJSONObject("security").put("url", url);
        // no lock-vendor module: account jobs do not open doors
        settings.put("keyModules", new JSONArray());
        Result<Void> started = new Result<>();
        sdk.enableHelper(context, new SettingsJson(settings), started);
        started.get();
    }

    @After
    public void stopSdkAndServer() {
        // Logs out only a connected session, with no callback to wait for.
        if (sdk.isConnected()) {
            sdk.logout(null);
        }
        sdk.disableHelper();
        // Sticky events outlive the test on the default EventBus, so they are cleared before the
        // next test starts.
        EventBus.getDefault().removeAllStickyEvents();
        server.stop();
    }

    /** Signs in as AMKManager.loginUser does, and waits for the refresh that follows. */
    protected IUser signIn(String login, String password) {
        Result<IUser> r = new Result<>();
        sdk.connectUser(login, password, "Test phone", "", r);
        IUser user = r.get();
        // The sign-in callback can arrive before the follow-up refresh has loaded devices and
        // e-mails, so this waits until both lists are non-null.
        idleUntil(() -> sdk.getMobiles() != null && sdk.getEmails() != null);
        return user;
    }

    protected IUser refresh() {
        Result<IUser> r = new Result<>();
        sdk.refreshUser(r);
        return r.get();
    }

    protected IEmail email(String address) {
        List<? extends IEmail> emails = sdk.getEmails();
        if (emails != null) {
            for (IEmail e : emails) {
                if (e.getEmail().equals(address)) return e;
            }
        }
        return null;
    }

    /** Runs the main looper (where the SDK's callbacks land) until the condition holds. */
    protected static void idleUntil(BooleanSupplier condition) {
        // Twenty-second deadline; past it the loop fails with "timed out".
        long end = System.currentTimeMillis() + 20000;
        while (!condition.getAsBoolean()) {
            shadowOf(Looper.getMainLooper()).idle();
            assertTrue("timed out", System.currentTimeMillis() < end);
            try {
                Thread.sleep(5);
            } catch (InterruptedException e) {
                // An interrupted sleep becomes a test failure, not a checked exception.
                throw new AssertionError(e);
            }
        }
    }

    protected static class Result<T> implements ICallback<T> {
        /**
         * volatile so the idleUntil loop sees the flag set by the callback. value and error are
         * written before done, so they are visible once done reads true.
         */
        private volatile boolean done;
        private T value;
        private SakErrorException error;

        @Override
        public void succeed(T result) {
            value = result;
            done = true;
        }

        @Override
        public void failed(SakErrorException err) {
            error = err;
            done = true;
        }

        /**
         * Waits for either callback. A failure becomes an AssertionError carrying the SDK's code
         * and description.
         */
        public T get() {
            idleUntil(() -> done);
            if (error != null) {
                throw new AssertionError("failed " + error.getErrorCode() + ": " + error.getErrorDesc(), error);
            }
            return value;
        }

        /**
         * Waits for either callback and asserts a failure came; a success fails the test here.
         */
        public SakErrorException error() {
            idleUntil(() -> done);
            assertNotNull("a failure was expected", error);
            return error;
        }
    }
}

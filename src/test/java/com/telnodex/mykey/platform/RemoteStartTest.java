/*
 * Starts the launcher in remote mode against the stub platform server and checks what it builds
 * from the server's answers. The footer, header and first module must be drawn. Body modules must
 * stay put when a context update arrives. A page load must fail exactly once when the server
 * refuses a referenced sub-header. The server lives for the whole class, so module properties
 * changed on it are reset in a finally block.
 */
package com.telnodex.mykey.platform;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.google.gson.JsonPrimitive;
import com.telnodex.mykey.AppHost;
import com.telnodex.mykey.activity.MyKeyActivity;
import com.telnodex.stubs.platform.PlatformApiServer;
import com.zenravel.client.android.mobyk.activity.IResourcesResolver;
import com.zenravel.client.android.mobyk.object.modules.ModuleVo;
import com.zenravel.plugin.context.ContextProxy;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

/** Remote mode (qualifier mcc999: use_local_package false): the screens come from the platform API. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "mcc999")
public class RemoteStartTest {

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
    public void launcherDrawsTheServersFooterHeaderAndFirstModule() {
        MyKeyActivity activity = Remote.launch();
        // Texts are read after launch has idled the main looper, so the footer label Hotels and
        // the module's title are already drawn.
        List<String> texts = AppHost.texts(activity.getWindow().getDecorView());
        assertEquals("pf_account", activity.getBodyModuleId());
        assertTrue(texts.contains("Platform account"));
        assertTrue(texts.contains("Hotels"));
        assertTrue(server.requests().contains("GET view/client/getFooter"));
    }

    /** Taps a footer item and waits for its page; a second passes for the page change's animations. */
    private static void go(MyKeyActivity activity, String uid) {
        activity.getWindow().getDecorView().findViewWithTag("nav_" + uid).performClick();
        assertTrue(Remote.await(() -> uid.equals(activity.getBodyModuleId())));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
    }

    @Test
    public void feedbackAndAccountSurviveAContextUpdate() {
        MyKeyActivity activity = Remote.launch();
        go(activity, "pf_feedback");
        // A context update naming pf_error is sent while pf_feedback is shown; after idling, the
        // shown module must not have changed.
        ContextProxy.sendContextUpdatedNotification(activity, "pf_error");
        AppHost.idle();
        assertEquals("pf_feedback", activity.getBodyModuleId());

        go(activity, "pf_account");
        ContextProxy.sendContextUpdatedNotification(activity, "pf_error");
        AppHost.idle();
        assertEquals("pf_account", activity.getBodyModuleId());
    }

    /** The server refuses the page's sub-header (no such view): loading the page fails, once. */
    @Test
    public void refusedSubHeaderFailsThePageLoad() {
        MyKeyActivity activity = Remote.launch();
        // Both callbacks append to one list, so a success after a failure, or a repeated failure,
        // shows up as a second entry.
        List<Object> results = new ArrayList<>();
        // Enabling the custom bar and pointing it at pf_missing, a view the server doesn't have,
        // makes the module's load depend on a sub-header that can't be fetched.
        server.setModuleProperty("pf_feedback", "customBarActivate", new JsonPrimitive(true));
        server.setModuleProperty("pf_feedback", "customBarUid", new JsonPrimitive("pf_missing"));
        try {
            activity.getResourcesResolver().getBodyModuleVo(activity, "pf_feedback", new IResourcesResolver.ResourcesResolverCallback<ModuleVo>() {
                @Override
                public void onSuccess(ModuleVo module) {
                    results.add(module);
                }

                @Override
                public void onFailed(Throwable error) {
                    results.add(error);
                }
            });
            Remote.await(() -> !results.isEmpty());
            // After the first callback, one more second of looper time lets any late second
            // callback arrive before the count is checked.
            Remote.settle(1000);
        } finally {
            // Both overrides are cleared even when the wait fails, so later tests in the class
            // don't get the changed module.
            server.setModuleProperty("pf_feedback", "customBarActivate", null);
            server.setModuleProperty("pf_feedback", "customBarUid", null);
        }
        assertEquals(1, results.size());
        assertTrue(results.get(0) instanceof Throwable);
    }
}

package com.telnodex.mykey.platform;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.telnodex.mykey.AppHost;
import com.telnodex.mykey.activity.MyKeyActivity;
import com.telnodex.stubs.platform.PlatformApiServer;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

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
        List<String> texts = AppHost.texts(activity.getWindow().getDecorView());
        assertEquals("pf_account", activity.getBodyModuleId());
        assertTrue(texts.contains("Platform account"));
        assertTrue(texts.contains("Hotels"));
        assertTrue(server.requests().contains("GET view/client/getFooter"));
    }
}

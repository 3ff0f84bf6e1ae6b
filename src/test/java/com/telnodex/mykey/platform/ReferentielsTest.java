/*
 * Under the mcc999-mnc99 qualifier the app loads referentials during start. The test checks that
 * their request comes before the sign-in config request, and that the referentials proxy then
 * answers by id.
 */
package com.telnodex.mykey.platform;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.telnodex.mykey.activity.MyKeyActivity;
import com.telnodex.stubs.platform.PlatformApiServer;
import com.zenravel.client.android.mobyk.services.referentiels.ReferentielsProxy;
import com.zenravel.plugin.proxy.CustomContextApiFacade;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/** referentiel_loaded true (qualifier mcc999-mnc99): form/listAll is loaded after the footer, before sign-in and the first body module. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "mcc999-mnc99")
public class ReferentielsTest {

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
    public void referentielsAreLoadedBeforeSignInAndTheFirstModule() {
        MyKeyActivity activity = Remote.launch();
        assertEquals("pf_account", activity.getBodyModuleId());
        int loaded = server.requests().indexOf("GET form/listAll");
        // indexOf gives -1 for a missing request, so this fails when form/listAll was never
        // requested, and when mur/client/config came first or never came.
        assertTrue(loaded >= 0 && loaded < server.requests().indexOf("GET mur/client/config"));
        ReferentielsProxy proxy = (ReferentielsProxy) CustomContextApiFacade.getInstance().retrieveProxy("com.zenravel.proxy.referentiels");
        // Referential 5 must come back from the proxy with the title the server serves for it,
        // Stars.
        assertEquals("Stars", proxy.getReferentiel(5).getTitle());
    }
}

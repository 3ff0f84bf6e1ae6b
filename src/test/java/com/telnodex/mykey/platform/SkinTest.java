/*
 * Opens modules through footer taps and checks how background and cell skins are handled. Skin 1
 * is fetched once and then found in the cache. A list module gets the cached skin's key as its
 * cell skin path. A module pointing at an unknown skin still opens, with no skin path. The server
 * is shared by the class, so the one changed module property is put back in a finally block.
 */
package com.telnodex.mykey.platform;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.google.gson.JsonPrimitive;
import com.telnodex.mykey.activity.MyKeyActivity;
import com.telnodex.stubs.platform.PlatformApiServer;
import com.zenravel.client.android.mobyk.object.modules.ListModuleVo;
import com.zenravel.client.android.mobyk.utils.MediaUtils;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/** A module's background skin is fetched once (skin/client/getSkin), cached, then read from the cache. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "mcc999")
public class SkinTest {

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

    private static void open(MyKeyActivity activity, String uid) {
        activity.getWindow().getDecorView().findViewWithTag("nav_" + uid).performClick();
        // The id alone isn't enough: the drawn body module must also carry this uid, so the checks
        // that follow read the new module. The wait's result is not asserted.
        Remote.await(() -> uid.equals(activity.getBodyModuleId()) && activity.getActualBodyModule() != null
                && activity.getActualBodyModule().getModule().getUid().equals(uid));
    }

    @Test
    public void skinIsFetchedOnceAndCached() {
        MyKeyActivity activity = Remote.launch();
        open(activity, "pf_offers");
        // After the first opening, skin 1 is stored under its cache key.
        assertTrue(MediaUtils.fileExistInCache(activity, MediaUtils.getSkinKey(1)));

        open(activity, "pf_hotels");
        open(activity, "pf_offers");
        assertEquals("pf_offers", activity.getBodyModuleId());
        // Three openings, two of them pf_offers, still make only one getSkin POST, so the later
        // ones read skin 1 from the cache.
        assertEquals(1, server.requests().stream().filter("POST skin/client/getSkin"::equals).count());
    }

    @Test
    public void listCellSkinIsFetchedAndTheListOpens() {
        MyKeyActivity activity = Remote.launch();
        open(activity, "pf_hotels");
        assertEquals("pf_hotels", activity.getBodyModuleId());
        // The cell skin path equals skin 1's cache key, so the list's cell skin is read from the
        // cache.
        assertEquals(MediaUtils.getSkinKey(1), ((ListModuleVo) activity.getActualBodyModule().getModule()).getCellSkinPath());
    }

    /** The server refuses the page's background skin (no such skin): the page still opens, without it. */
    @Test
    public void refusedSkinLeavesThePageWithoutIt() {
        MyKeyActivity activity = Remote.launch();
        // Skin 9 is one the server doesn't have; the finally block restores skin 1 for the other
        // tests.
        server.setModuleProperty("pf_offers", "bgskin", new JsonPrimitive(9));
        try {
            open(activity, "pf_offers");
        } finally {
            server.setModuleProperty("pf_offers", "bgskin", new JsonPrimitive(1));
        }
        assertEquals("pf_offers", activity.getActualBodyModule().getModule().getUid());
        // The page opened, but no skin path was set on its module.
        assertNull(activity.getActualBodyModule().getModule().getSkinPath());
    }
}

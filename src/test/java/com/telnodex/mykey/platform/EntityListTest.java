/*
 * Drives list modules against the stub platform server. A footer tap opens a list, and the test
 * waits until the body module's list carries the expected family before it checks page sizes,
 * paging and request counts. open and shown are the shared steps. openCell walks from a drawn text
 * up to its grid cell to open an entity page. The server is started once for the class on port
 * 8089, and its recorded requests build up across both tests.
 */
package com.telnodex.mykey.platform;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.View;

import com.telnodex.mykey.AppHost;
import com.telnodex.mykey.activity.MyKeyActivity;
import com.telnodex.stubs.platform.PlatformApiServer;
import com.zenravel.client.android.mobyk.object.mobyt.MobytListVo;
import com.zenravel.client.android.mobyk.view.module.BodyModuleView;
import com.zenravel.core.ui.view.module.grid.ColumnGridView;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.util.List;

/** List modules load their family's entities through LOAD_MOBYT (search/execute), page by page. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "mcc999")
public class EntityListTest {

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

    /**
     * Reads the list held by the current body module. The cast assumes that module is a
     * BodyModuleView, and the result stays null until its entities have arrived.
     */
    private static MobytListVo shown(MyKeyActivity activity) {
        return ((BodyModuleView) activity.getActualBodyModule()).getMobyts();
    }

    /** Taps a footer item and waits for the list of its family. */
    private static MyKeyActivity open(MyKeyActivity activity, String uid, String family) {
        activity.getWindow().getDecorView().findViewWithTag("nav_" + uid).performClick();
        // The wait checks the family as well as a non-null list, because a list left from the
        // previously opened module would also pass a null check. Its result is not asserted here,
        // so a timeout only shows up in the caller's assertions.
        Remote.await(() -> shown(activity) != null && family.equals(shown(activity).getEntity()));
        return activity;
    }

    @Test
    public void hotelsLoadInPagesThenTheOffers() {
        MyKeyActivity activity = open(Remote.launch(), "pf_hotels", "#10");
        // The first page holds 20 of the 25 entities the server reports in total; loading one more
        // page brings the size to 25.
        assertEquals(20, shown(activity).size());
        assertEquals(25, shown(activity).getCountTotal());

        activity.loadNextMobyts();
        assertTrue(Remote.await(() -> shown(activity).size() == 25));

        open(activity, "pf_offers", "#30");
        assertEquals("pf_offers", activity.getBodyModuleId());
        assertEquals(2, shown(activity).size());
        // Three searches in all: hotels page one, hotels page two and offers page one.
        assertEquals(3, server.requests().stream().filter("POST search/execute"::equals).count());
    }

    /** Taps the drawn cell that shows text and waits for the entity page showing the expected texts. */
    private static boolean openCell(MyKeyActivity activity, String text, List<String> expected) {
        View cell = AppHost.findText(activity.getWindow().getDecorView(), text);
        // The clickable cell is an ancestor of the text view, so parents are walked up to the
        // enclosing ColumnGridView. A text outside any such cell ends the walk in an exception.
        while (!(cell instanceof ColumnGridView)) {
            cell = (View) cell.getParent();
        }
        cell.performClick();
        return Remote.await(() -> "pf_entity".equals(activity.getBodyModuleId())
                && AppHost.texts(activity.getWindow().getDecorView()).containsAll(expected));
    }

    @Test
    public void listsShowTheNamesAndATapOpensTheEntitysPage() {
        MyKeyActivity activity = open(Remote.launch(), "pf_hotels", "#10");
        // The name is awaited first, because findText inside openCell needs it already drawn.
        assertTrue(Remote.await(() -> AppHost.texts(activity.getWindow().getDecorView()).contains("Hotel Lyon")));
        assertTrue(openCell(activity, "Hotel Lyon", List.of("Hotel Lyon", "Lyon", "4", "87")));

        open(activity, "pf_offers", "#30");
        assertTrue(openCell(activity, "Seaside in Nice", List.of("Seaside in Nice", "Nice", "3 nights", "289")));
    }
}

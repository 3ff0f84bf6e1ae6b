/*
 * Drives the list screen under Robolectric against the platform and Directions servers that the
 * rule starts around each test. The test opens the home screen, taps into the list and waits for
 * three rows to lay out. It then taps refresh and checks that a second search request is sent.
 * Finally it clicks the row whose texts include "Old town" and checks that the media screen opens
 * with that row's place selected.
 */
package com.zenravel.core.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.telnodex.mykey.AppHost;
import com.telnodex.mykey.activity.MyKeyActivity;
import com.zenravel.client.android.mobyk.view.module.BodyModuleView;
import com.zenravel.core.ui.view.module.Grid2ModuleView;
import com.zenravel.core.ui.view.module.grid.ColumnGridView;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ListScreenTest {

    @Rule
    public final UiScreens.Servers servers = new UiScreens.Servers();

    /**
     * Measures and lays out the module's RecyclerView at a fixed 1080 by 1600 pixels on every
     * call. RecyclerView only attaches row children during a layout pass, so without this
     * getChildCount would not reflect the bound rows.
     */
    private static RecyclerView rows(BodyModuleView list) {
        RecyclerView rows = UiScreens.find(list, RecyclerView.class);
        rows.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1600, View.MeasureSpec.EXACTLY));
        rows.layout(0, 0, 1080, 1600);
        return rows;
    }

    @Test
    public void listShowsThePlatformPlacesRefreshesThemAndATappedRowOpensItsPlace() {
        MyKeyActivity activity = UiScreens.openHome();
        UiScreens.tap(activity, "ui_go_list");
        BodyModuleView list = activity.getBodyModule();
        assertTrue(list instanceof Grid2ModuleView);
        assertTrue(UiScreens.await(() -> rows(list).getChildCount() == 3));

        UiScreens.tap(activity, "ui_list_refresh");
        // Opening the list already sends one search request, so a count of 2 shows that the
        // refresh tap sent exactly one more.
        assertTrue(UiScreens.await(() -> servers.platform.requests().stream().filter("POST search/execute"::equals).count() == 2));
        assertTrue(UiScreens.await(() -> rows(list).getChildCount() == 3));

        RecyclerView rows = rows(list);
        View tapped = null;
        for (int i = 0; i < rows.getChildCount(); i++) {
            if (AppHost.texts(rows.getChildAt(i)).contains("Old town")) {
                // Keeps the ColumnGridView found under the matching row as the click target. If
                // several rows mention Old town, the last one wins.
                tapped = UiScreens.find(rows.getChildAt(i), ColumnGridView.class);
            }
        }
        tapped.performClick();
        AppHost.idle();
        assertEquals("ui_media", activity.getBodyModuleId());
        assertTrue(UiScreens.await(() -> "p2".equals(activity.getBodyModule().getSelectedMobytId())));
    }
}

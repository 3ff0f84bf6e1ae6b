/*
 * Starts its own platform server inside the test rather than through a rule, then types into the
 * search box to drive the autocomplete. It checks the suggestions for a prefix and their emptying
 * for a prefix that nothing matches. It also checks that they return on retyping, that a row's
 * text is dark, and that clicking a row fills the box and removes the list.
 */
package com.zenravel.core.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.graphics.Color;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.telnodex.mykey.AppHost;
import com.telnodex.mykey.activity.MyKeyActivity;
import com.telnodex.stubs.platform.PlatformApiServer;
import com.zenravel.core.ui.accessory.view.AutoCompleteListView;
import com.zenravel.core.ui.view.element.SearchBoxElementView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

/** The search box's autocomplete: suggestions asked of the platform (search/autocomplete) as the user types. */
@RunWith(RobolectricTestRunner.class)
public class SearchAutocompleteTest {

    /**
     * Returns null when the window holds no AutoCompleteListView, which is how a closed suggestion
     * list is detected.
     */
    private static ListView list(MyKeyActivity activity) {
        AutoCompleteListView view = UiScreens.find(activity.getWindow().getDecorView(), AutoCompleteListView.class);
        return view == null ? null : UiScreens.find(view, ListView.class);
    }

    /** The suggestions shown under the box, once there are count of them (5 s at most). */
    private static List<String> suggestions(MyKeyActivity activity, int count) throws InterruptedException {
        // Polls up to 100 times, 50 ms apart, until the list exists with exactly count items.
        // After a timeout it still returns whatever is shown, so the caller's equality check
        // reports the mismatch.
        for (int i = 0; i < 100 && (list(activity) == null || list(activity).getAdapter().getCount() != count); i++) {
            Thread.sleep(50);
            AppHost.idle();
        }
        List<String> out = new ArrayList<>();
        for (int i = 0; list(activity) != null && i < list(activity).getAdapter().getCount(); i++) {
            out.add((String) list(activity).getAdapter().getItem(i));
        }
        return out;
    }

    @Test
    public void typedTextIsCompletedWithTheEntitiesValuesAndAChosenSuggestionFillsTheBox() throws Exception {
        PlatformApiServer platform = new PlatformApiServer();
        platform.start(8089);
        try {
            MyKeyActivity activity = UiScreens.openHome();
            UiScreens.tap(activity, "ui_go_search");
            SearchBoxElementView box = (SearchBoxElementView) activity.getWindow().getDecorView().findViewWithTag("ui_search_box");
            assertTrue(box.requestFocus());

            box.setText("Ni");
            assertEquals(List.of("Nice", "Niort"), suggestions(activity, 2));
            // The recorded request strings hold the method and path, so this shows the suggestions
            // came from a search/autocomplete call.
            assertTrue(platform.requests().contains("POST search/autocomplete"));

            // a typo no place starts with: the suggestions are emptied
            box.setText("Nix");
            assertEquals(List.of(), suggestions(activity, 0));

            box.setText("Ni");
            assertEquals(List.of("Nice", "Niort"), suggestions(activity, 2));
            ListView list = list(activity);
            // Child 1 is the second row, which must be Niort given the order asserted above.
            View row = list.getChildAt(1);
            assertEquals("Niort", ((TextView) row).getText().toString());
            // dark text, readable on the white page
            assertTrue(Color.luminance(((TextView) row).getCurrentTextColor()) < 0.5f);
            row.performClick();
            AppHost.idle();
            assertEquals("Niort", box.getText().toString());
            assertNull(list(activity));
        } finally {
            platform.stop();
        }
    }
}

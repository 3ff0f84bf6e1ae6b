/*
 * Checks view instructions on the demo page: selectors by id, tag and filter, moving, resizing,
 * colours, font, reset, the page background, refreshDisplay and per-cell backgrounds in a hotels
 * list served by the stub on port 8089. Tests read layout params, drawables and text colours
 * directly from views found by tag. They capture original values before any tap so later steps can
 * be compared against them. The list test waits for rows through AppHost.await and treats each
 * text view's parent as its cell.
 */
package com.telnodex.mykey.engine;

import static com.telnodex.mykey.engine.EngineHost.openDemo;
import static com.telnodex.mykey.engine.EngineHost.tap;
import static com.telnodex.mykey.engine.EngineHost.value;
import static com.telnodex.mykey.engine.EngineHost.view;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.LayerDrawable;
import android.graphics.drawable.ShapeDrawable;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.telnodex.mykey.AppHost;
import com.telnodex.mykey.activity.MyKeyActivity;
import com.telnodex.stubs.platform.PlatformApiServer;
import com.zenravel.client.android.mobyk.view.element.ElementViewInterface;
import com.zenravel.client.android.mobyk.view.module.ModuleView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** View instructions of module_engine_demo.json: selectors by id, tag and filter. */
@RunWith(RobolectricTestRunner.class)
public class EngineViewTest {

    @Test
    public void selectorsByIdTagAndFilter() {
        MyKeyActivity activity = openDemo();

        tap(activity, "btn_filter");
        assertTrue(AppHost.texts(activity.getWindow().getDecorView()).contains("Filtered"));

        tap(activity, "btn_hide");
        assertNotEquals(View.VISIBLE, view(activity, "lbl_target").getVisibility());

        tap(activity, "btn_tag");
        assertTrue(((ElementViewInterface) view(activity, "lbl_result")).containTag("marked"));
        tap(activity, "btn_bytag");
        assertTrue(AppHost.texts(activity.getWindow().getDecorView()).contains("Tagged"));
        // Exactly one "Tagged" shows that the by-tag instruction changed only the element carrying
        // the tag.
        assertEquals(1, AppHost.texts(activity.getWindow().getDecorView()).stream().filter("Tagged"::equals).count());
        tap(activity, "btn_untag");
        assertFalse(((ElementViewInterface) view(activity, "lbl_result")).containTag("marked"));

        // The move is compared with the margin read before the tap, so only the direction of the
        // change matters.
        int top = ((RelativeLayout.LayoutParams) view(activity, "lbl_code").getLayoutParams()).topMargin;
        tap(activity, "btn_move");
        assertTrue(((RelativeLayout.LayoutParams) view(activity, "lbl_code").getLayoutParams()).topMargin > top);
    }

    @Test
    public void resizeBackgroundFontAndReset() {
        MyKeyActivity activity = openDemo();
        View rect = view(activity, "rect_style");
        TextView label = (TextView) view(activity, "lbl_style");
        // Width, height and text size are read first, so resize can be checked as a doubling of
        // both sides and reset as a return to these values.
        RelativeLayout.LayoutParams drawn = (RelativeLayout.LayoutParams) rect.getLayoutParams();
        int width = drawn.width;
        int height = drawn.height;
        float size = label.getTextSize();
        assertEquals(Color.parseColor("#1E6FB8"), fill(rect));

        tap(activity, "btn_resize");
        assertEquals(2 * width, rect.getLayoutParams().width);
        assertEquals(2 * height, rect.getLayoutParams().height);

        tap(activity, "btn_background");
        assertEquals(Color.RED, fill(rect));

        tap(activity, "btn_font");
        assertEquals(Color.RED, label.getCurrentTextColor());
        assertTrue(label.getTextSize() > size);

        tap(activity, "btn_reset");
        assertEquals(width, rect.getLayoutParams().width);
        assertEquals(height, rect.getLayoutParams().height);
        assertEquals(Color.parseColor("#1E6FB8"), fill(rect));
        assertEquals(Color.parseColor("#1E1E1E"), label.getCurrentTextColor());
        // Text size is a float, so it is compared within 0.01.
        assertEquals(size, label.getTextSize(), 0.01f);
    }

    @Test
    public void pageBackgroundAndRefreshDisplay() {
        MyKeyActivity activity = openDemo();
        ModuleView body = (ModuleView) activity.getActualBodyModule();

        tap(activity, "btn_bgview");
        // The page colour is set on the module's background container, not on the module view
        // itself.
        assertEquals(Color.parseColor("#FFEE00"), ((ColorDrawable) body.getBackgroundContainer().getBackground()).getColor());

        // the module's loadView trigger copies demo_text into demo_view; it runs again on refreshDisplay
        tap(activity, "btn_put");
        // The loadView trigger ran when the page opened, before demo_text had a value, so
        // demo_view stays null until refreshDisplay runs the trigger again.
        assertNull(value("demo_view"));
        tap(activity, "btn_redisplay");
        assertEquals("Hello", value("demo_view"));
        assertEquals("Hello", ((TextView) view(activity, "lbl_view")).getText().toString());
    }

    /**
     * setBackgroundCell: on the engine page's hotels list (the platform's family #10), a tapped cell turns yellow; after a
     * drag, only the tapped hotels are yellow.
     */
    @Test
    public void tappedCellOfTheHotelsListGetsItsBackground() throws Exception {
        PlatformApiServer server = new PlatformApiServer();
        server.start(8089);
        try {
            MyKeyActivity activity = openDemo();
            tap(activity, "btn_list");
            RecyclerView rows = rows(activity.getBodyModule());
            // the window lays the list out at its own size: a drag moves it and recycles its cells
            assertTrue(AppHost.await(() -> AppHost.findText(rows, "Lyon") != null, 10000));
            // The background is set on the text view's parent, which serves as the cell.
            View cell = (View) AppHost.findText(rows, "Lyon").getParent();
            cell.performClick();
            AppHost.idle();
            assertEquals(Color.parseColor("#FFEE00"), ((ColorDrawable) cell.getBackground()).getColor());
            View other = (View) AppHost.findText(rows, "Paris").getParent();
            assertEquals(Color.WHITE, ((ColorDrawable) other.getBackground()).getColor());

            ((View) AppHost.findText(rows, "Nice").getParent()).performClick();
            AppHost.idle();
            // A drag of ten cell heights brings Reims into view going down and Lyon back going up,
            // so the same cells are rebound to other hotels along the way.
            int drag = 10 * cell.getHeight();
            for (int dy : new int[] {drag, -drag}) {
                rows.scrollBy(0, dy);
                AppHost.idle();
                assertTrue(AppHost.texts(rows).contains(dy > 0 ? "Reims" : "Lyon"));
                // Every visible hotel is checked after each drag: only Lyon and Nice, the two
                // tapped, may be #FFEE00, and all the others must be white.
                for (String hotel : AppHost.texts(rows)) {
                    int fill = ((ColorDrawable) ((View) AppHost.findText(rows, hotel).getParent()).getBackground()).getColor();
                    assertEquals(hotel, hotel.equals("Lyon") || hotel.equals("Nice") ? Color.parseColor("#FFEE00") : Color.WHITE, fill);
                }
            }
        } finally {
            server.stop();
        }
    }

    /**
     * Depth-first search for the first RecyclerView, starting with the view itself; returns null
     * when none exists.
     */
    private static RecyclerView rows(View view) {
        if (view instanceof RecyclerView) return (RecyclerView) view;
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            RecyclerView found = rows(((ViewGroup) view).getChildAt(i));
            if (found != null) return found;
        }
        return null;
    }

    /** The colour of a rect element's background shape. */
    private static int fill(View rect) {
        // Layer 0 of the LayerDrawable must be a ShapeDrawable; its paint carries the fill colour.
        return ((ShapeDrawable) ((LayerDrawable) rect.getBackground()).getDrawable(0)).getPaint().getColor();
    }
}

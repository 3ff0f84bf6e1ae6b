package com.telnodex.mykey.engine;

import static com.telnodex.mykey.engine.EngineHost.openDemo;
import static com.telnodex.mykey.engine.EngineHost.tap;
import static com.telnodex.mykey.engine.EngineHost.view;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.RelativeLayout;

import com.telnodex.mykey.AppHost;
import com.telnodex.mykey.activity.MyKeyActivity;
import com.zenravel.client.android.mobyk.view.element.ElementViewInterface;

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
        assertEquals(1, AppHost.texts(activity.getWindow().getDecorView()).stream().filter("Tagged"::equals).count());
        tap(activity, "btn_untag");
        assertFalse(((ElementViewInterface) view(activity, "lbl_result")).containTag("marked"));

        int top = ((RelativeLayout.LayoutParams) view(activity, "lbl_code").getLayoutParams()).topMargin;
        tap(activity, "btn_move");
        assertTrue(((RelativeLayout.LayoutParams) view(activity, "lbl_code").getLayoutParams()).topMargin > top);
    }
}

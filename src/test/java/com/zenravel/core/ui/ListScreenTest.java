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

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ListScreenTest {

    @Test
    public void listShowsOneCellPerContextEntityAndATappedCellIsSelected() {
        MyKeyActivity activity = UiScreens.openHome();
        UiScreens.putPlaces(activity, new String[]{"Harbour"}, new String[]{"Old town"}, new String[]{"Beach"});
        UiScreens.tap(activity, "ui_go_list");
        BodyModuleView list = activity.getBodyModule();
        assertTrue(list instanceof Grid2ModuleView);

        RecyclerView rows = UiScreens.find(list, RecyclerView.class);
        rows.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1600, View.MeasureSpec.EXACTLY));
        rows.layout(0, 0, 1080, 1600);
        assertEquals(3, rows.getChildCount());
        View tapped = null;
        for (int i = 0; i < rows.getChildCount(); i++) {
            if (AppHost.texts(rows.getChildAt(i)).contains("Old town")) {
                tapped = UiScreens.find(rows.getChildAt(i), ColumnGridView.class);
            }
        }
        tapped.performClick();
        AppHost.idle();
        assertEquals("Old town", list.getSelectedMobytId());
        assertEquals("ui_sent", activity.getBodyModuleId());
    }
}

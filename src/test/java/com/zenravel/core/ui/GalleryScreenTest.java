package com.zenravel.core.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;
import android.graphics.Matrix;

import com.telnodex.mykey.activity.MyKeyActivity;
import com.zenravel.client.android.mobyk.utils.TouchViewPager;
import com.zenravel.core.ui.view.element.gallery.TouchImageView;
import com.zenravel.core.ui.view.module.GalleryModuleView;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class GalleryScreenTest {

    @Rule
    public final UiScreens.Servers servers = new UiScreens.Servers();

    private static float scale(TouchImageView image) {
        float[] values = new float[9];
        image.getImageMatrix().getValues(values);
        return values[Matrix.MSCALE_X];
    }

    @Test
    public void galleryPagesThroughThePlacesStopsAtTheEndsAndZoomsTheShownImage() {
        MyKeyActivity activity = UiScreens.openHome();
        UiScreens.tap(activity, "ui_go_gallery");
        GalleryModuleView gallery = (GalleryModuleView) activity.getBodyModule();
        TouchViewPager pager = UiScreens.find(gallery, TouchViewPager.class);
        assertTrue(UiScreens.await(() -> pager.getAdapter() != null && pager.getAdapter().getCount() == 3));
        assertEquals("p1", gallery.getSelectedMobytId());
        UiScreens.tap(activity, "ui_gallery_previous");
        assertEquals("p1", gallery.getSelectedMobytId());
        for (int i = 0; i < 3; i++) {
            UiScreens.tap(activity, "ui_gallery_next");
        }
        assertEquals("p3", gallery.getSelectedMobytId());
        UiScreens.tap(activity, "ui_gallery_previous");
        assertEquals("p2", gallery.getSelectedMobytId());

        TouchImageView image = UiScreens.find(pager, TouchImageView.class);
        image.layout(0, 0, 600, 800);
        image.setImageBitmap(Bitmap.createBitmap(300, 400, Bitmap.Config.ARGB_8888)); // as the loader would
        float fitted = scale(image);
        assertEquals(2f, fitted, 0.001f);
        image.activateZoom(true);
        image.zoomToScale(2.5f, 300, 400);
        assertEquals(2.5f * fitted, scale(image), 0.001f);
        image.zoomToScale(50f, 300, 400);
        assertTrue(scale(image) < 50f * fitted);
    }
}

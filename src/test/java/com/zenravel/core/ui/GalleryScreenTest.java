/*
 * Drives the gallery screen. Its pager gets one page per place and fetches each place's media from
 * the platform server. It draws the shown image and moves with previous and next buttons that stop
 * at the first and last place. The shown image can zoom within limits. Drawn pages are checked by
 * rendering the pager into a bitmap and sampling its centre, which needs native graphics mode.
 */
package com.zenravel.core.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.os.Looper;

import com.telnodex.mykey.activity.MyKeyActivity;
import com.zenravel.client.android.mobyk.utils.TouchViewPager;
import com.zenravel.core.ui.view.element.gallery.TouchImageView;
import com.zenravel.core.ui.view.module.GalleryModuleView;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.time.Duration;
import java.util.stream.Stream;

@RunWith(RobolectricTestRunner.class)
public class GalleryScreenTest {

    @Rule
    public final UiScreens.Servers servers = new UiScreens.Servers();

    /**
     * Reads the horizontal scale factor from the image matrix; with a uniformly fitted image, this
     * is the zoom applied to the bitmap.
     */
    private static float scale(TouchImageView image) {
        float[] values = new float[9];
        image.getImageMatrix().getValues(values);
        return values[Matrix.MSCALE_X];
    }

    /** The colour drawn at the middle of the pager's shown page. */
    private static int shown(TouchViewPager pager) {
        pager.computeScroll(); // as its parent's draw does
        Bitmap bitmap = Bitmap.createBitmap(pager.getWidth(), pager.getHeight(), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        // Shifting the canvas by the scroll offset brings the current page, not the first one,
        // into the bitmap.
        canvas.translate(-pager.getScrollX(), 0);
        pager.draw(canvas);
        return bitmap.getPixel(pager.getWidth() / 2, pager.getHeight() / 2);
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void galleryShowsEachPlacesImagePagesThroughThePlacesStopsAtTheEndsAndZoomsTheShownImage() {
        MyKeyActivity activity = UiScreens.openHome();
        UiScreens.tap(activity, "ui_go_gallery");
        GalleryModuleView gallery = (GalleryModuleView) activity.getBodyModule();
        TouchViewPager pager = UiScreens.find(gallery, TouchViewPager.class);
        // The adapter is filled asynchronously, so the test waits until it exists and holds three
        // pages.
        assertTrue(UiScreens.await(() -> pager.getAdapter() != null && pager.getAdapter().getCount() == 3));
        // the places' media 7, 8, 9 are asked of the platform; the first page draws 7 (the seeded
        // blue 8x8 PNG), the next page 8 (the orange one)
        assertTrue(UiScreens.await(() -> Stream.of("7", "8", "9").allMatch(m -> servers.platform.requests().stream()
                .anyMatch(r -> r.startsWith("GET media/00/01/" + m + "/")))));
        // Waits until the fetched image is decoded and drawn, with the centre sample matching the
        // colour seeded for media 7.
        assertTrue(UiScreens.await(() -> shown(pager) == 0xFF1E6FB8));
        assertEquals("p1", gallery.getSelectedMobytId());
        // Previous on the first page does nothing: the selection stays p1.
        UiScreens.tap(activity, "ui_gallery_previous");
        assertEquals("p1", gallery.getSelectedMobytId());
        UiScreens.tap(activity, "ui_gallery_next");
        // The pager reaches the new page through a scroll over time, so the main looper runs for a
        // second before the sample is taken.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1)); // the page change's scroll
        assertEquals(0xFFC87828, shown(pager));
        // Two more nexts from p2 would pass the end, but the selection stops at p3, the last
        // place; previous then returns to p2.
        for (int i = 0; i < 2; i++) {
            UiScreens.tap(activity, "ui_gallery_next");
        }
        assertEquals("p3", gallery.getSelectedMobytId());
        UiScreens.tap(activity, "ui_gallery_previous");
        assertEquals("p2", gallery.getSelectedMobytId());

        TouchImageView image = UiScreens.find(pager, TouchImageView.class); // the first place's 8x8 image
        // Laid out at 600 by 800, the 8 by 8 image fits the narrower side: 600 / 8 = 75 against
        // 800 / 8 = 100, so the fitted scale is 75.
        image.layout(0, 0, 600, 800);
        float fitted = scale(image);
        assertEquals(75f, fitted, 0.001f);
        image.activateZoom(true);
        // Zooming to 2.5 multiplies the fitted scale, giving 2.5 × 75 = 187.5.
        image.zoomToScale(2.5f, 300, 400);
        assertEquals(2.5f * fitted, scale(image), 0.001f);
        // A request for 50 times is capped below that, so zooming has an upper limit.
        image.zoomToScale(50f, 300, 400);
        assertTrue(scale(image) < 50f * fitted);
    }
}

package com.zenravel.core.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.graphics.drawable.BitmapDrawable;
import android.view.View;

import com.telnodex.mykey.AppHost;
import com.telnodex.mykey.activity.MyKeyActivity;
import com.telnodex.stubs.platform.PlatformApiServer;
import com.zenravel.core.fresco.element.FrescoImageElementView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class MediaScreenTest {

    @Test
    public void imageElementsShowTheLocalPackageMediaAndAskFrescoForTheEntityMedia() throws Exception {
        PlatformApiServer platform = new PlatformApiServer();
        platform.start(8089);
        try {
            MyKeyActivity activity = UiScreens.openHome();
            UiScreens.putPlaces(activity, new String[]{"Beach", "", "7"});
            UiScreens.tap(activity, "ui_go_media");
            View screen = activity.getWindow().getDecorView();

            // static media "1" of the local package: assets app/medias/media_1.png (32x32)
            FrescoImageElementView asset = (FrescoImageElementView) screen.findViewWithTag("ui_media_asset");
            assertTrue(asset.getDrawable() instanceof BitmapDrawable);
            assertEquals(32, ((BitmapDrawable) asset.getDrawable()).getBitmap().getWidth());

            // the entity's media id 7 goes through FrescoMediaLoaderManager to Fresco, which fetches
            // the cropped media path of application 1 from the platform's media base once shown
            FrescoImageElementView entity = (FrescoImageElementView) screen.findViewWithTag("ui_media_entity");
            assertNotNull(entity.getController());
            entity.onVisibilityAggregated(true);
            List<String> requests = platform.requests();
            for (int i = 0; i < 100 && requests.isEmpty(); i++) {
                Thread.sleep(50);
                requests = platform.requests();
            }
            assertEquals(1, requests.size());
            assertTrue(requests.get(0), requests.get(0).startsWith("GET media/00/01/7/7_"));
        } finally {
            platform.stop();
        }
    }
}

/*
 * Tests the media screen's element views and its video player under Robolectric. The first test
 * waits until the entity image has a controller and checks that the local package asset is drawn
 * directly as a 32-pixel-wide bitmap. It then reports the entity image as visible so Fresco
 * fetches it from the platform server, and unwraps the fetched 8-pixel PNG from its layer. The
 * second test checks the HTML, sentence-capitalising note and scaled image elements. The third
 * follows the video button into VideoPlayerActivity and through to closing it.
 */
package com.zenravel.core.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.text.InputType;
import android.text.Spanned;
import android.text.style.StyleSpan;
import android.view.View;

import com.telnodex.mykey.AppHost;
import com.telnodex.mykey.activity.MyKeyActivity;
import com.facebook.drawee.drawable.FadeDrawable;
import com.facebook.drawee.drawable.ScalingUtils;
import com.telnodex.mykey.element.CapSentencesElementView;
import com.telnodex.mykey.element.HtmlElementView;
import com.telnodex.mykey.element.ScaleImageElementView;
import com.zenravel.client.android.mobyk.activity.VideoPlayerActivity;
import com.zenravel.core.fresco.element.FrescoImageElementView;

import android.widget.VideoView;

import com.zenravel.client.android.mobyk.view.AnimatedLoaderView;

import org.junit.Rule;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowVideoView;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class MediaScreenTest {

    @Rule
    public final UiScreens.Servers servers = new UiScreens.Servers();

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void imageElementsShowTheLocalPackageMediaAndThePlacesMediaServedByThePlatform() throws Exception {
        MyKeyActivity activity = UiScreens.openHome();
        UiScreens.tap(activity, "ui_go_media");
        View screen = activity.getWindow().getDecorView();
        assertTrue(UiScreens.await(() -> screen.findViewWithTag("ui_media_entity") != null
                && ((FrescoImageElementView) screen.findViewWithTag("ui_media_entity")).getController() != null));

        // static media "1" of the local package: assets app/medias/media_1.png (32x32)
        FrescoImageElementView asset = (FrescoImageElementView) screen.findViewWithTag("ui_media_asset");
        assertTrue(asset.getDrawable() instanceof BitmapDrawable);
        assertEquals(32, ((BitmapDrawable) asset.getDrawable()).getBitmap().getWidth());

        // the first place's media (7) at the cropped path of application 1, fetched by Fresco once shown
        FrescoImageElementView entity = (FrescoImageElementView) screen.findViewWithTag("ui_media_entity");
        // Reporting the view as visible lets the drawee attach its controller and start the fetch
        // that the next line waits for.
        entity.onVisibilityAggregated(true);
        // Matches on a path prefix only, because the rest of the file name after the underscore is
        // not checked.
        assertTrue(UiScreens.await(() -> servers.platform.requests().stream().anyMatch(r -> r.startsWith("GET media/00/01/7/7_"))));
        // Fresco's answer reaches the view: the seeded PNG (8x8) in the hierarchy's actual image layer
        assertTrue(UiScreens.await(() -> entity.getHierarchy().hasImage()));
        // Layer 2 of the hierarchy's FadeDrawable holds the actual image. The loop unwraps
        // forwarding wrappers, whose getCurrent returns an inner drawable, until it reaches one
        // that returns itself, which is expected to be the BitmapDrawable.
        Drawable image = ((FadeDrawable) entity.getDrawable().getCurrent()).getDrawable(2);
        while (image.getCurrent() != image) {
            image = image.getCurrent();
        }
        assertEquals(8, ((BitmapDrawable) image).getBitmap().getWidth());
    }

    @Test
    public void myKeyElementViewsAreDrawnFromTheModule() {
        MyKeyActivity activity = UiScreens.openHome();
        UiScreens.tap(activity, "ui_go_media");
        View screen = activity.getWindow().getDecorView();
        assertTrue(UiScreens.await(() -> screen.findViewWithTag("ui_media_scaled") != null
                && ((ScaleImageElementView) screen.findViewWithTag("ui_media_scaled")).getController() != null));

        HtmlElementView html = (HtmlElementView) screen.findViewWithTag("ui_media_html");
        assertEquals("Room service", html.getText().toString());
        // Reads the spans over the first four characters, "Room". Exactly one StyleSpan there
        // means that word is bolded once.
        StyleSpan[] bold = ((Spanned) html.getText()).getSpans(0, 4, StyleSpan.class);
        assertEquals(1, bold.length);

        CapSentencesElementView note = (CapSentencesElementView) screen.findViewWithTag("ui_media_note");
        // The input type packs a class and flag bits into one int, so the capitalise-sentences
        // flag is tested with a bit mask.
        assertTrue((note.getInputType() & InputType.TYPE_TEXT_FLAG_CAP_SENTENCES) != 0);
        note.setText("late arrival");
        assertEquals("late arrival", note.getText().toString());

        ScaleImageElementView scaled = (ScaleImageElementView) screen.findViewWithTag("ui_media_scaled");
        assertEquals(ScalingUtils.ScaleType.FIT_CENTER, scaled.getHierarchy().getActualImageScaleType());
        assertNotNull(scaled.getController());
    }

    @Test
    public void videoButtonOpensThePlayerThatPlaysTheLinkAndCloses() {
        MyKeyActivity activity = UiScreens.openHome();
        UiScreens.tap(activity, "ui_go_media");
        UiScreens.tap(activity, "ui_media_video");

        // Robolectric records the started intent instead of launching it. The test reads the
        // intent here and then builds the player from it by hand.
        Intent started = shadowOf(activity).getNextStartedActivity();
        assertEquals(VideoPlayerActivity.class.getName(), started.getComponent().getClassName());
        assertEquals("http://127.0.0.1:8089/media/welcome.mp4", started.getStringExtra("video_url"));

        VideoPlayerActivity player = Robolectric.buildActivity(VideoPlayerActivity.class, started).setup().get();
        View screen = player.getWindow().getDecorView();
        ShadowVideoView video = shadowOf(UiScreens.find(screen, VideoView.class));
        assertEquals("http://127.0.0.1:8089/media/welcome.mp4", video.getVideoURIString());
        assertEquals(ShadowVideoView.START, video.getCurrentVideoState());
        AnimatedLoaderView loader = UiScreens.find(screen, AnimatedLoaderView.class);
        assertEquals(View.VISIBLE, loader.getVisibility());
        // The shadow never prepares media, so the prepared listener is fired by hand with a null
        // player to check that it hides the loader.
        video.getOnPreparedListener().onPrepared(null);
        assertEquals(View.GONE, loader.getVisibility());

        player.onBackPressed();
        assertTrue(player.isFinishing());
    }
}

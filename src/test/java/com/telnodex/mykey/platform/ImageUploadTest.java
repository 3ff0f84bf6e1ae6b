/*
 * Walks the photo path of the feedback form. The test taps the add-photo control, picks the second
 * item of the chooser dialog, answers the resulting pick intent with a small PNG file, and waits
 * for the stub server's media count to grow by one.
 */
package com.telnodex.mykey.platform;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.view.View;

import com.telnodex.mykey.activity.MyKeyActivity;
import com.telnodex.stubs.platform.PlatformApiServer;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;

import java.io.File;
import java.io.FileOutputStream;

/** An image picked from the gallery (action_imagePicker) is uploaded (collect/media/upload). */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "mcc999")
public class ImageUploadTest {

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

    @Test
    public void pickedImageIsUploaded() throws Exception {
        // Counted before launch, so the final check compares against whatever media the server was
        // seeded with.
        int held = server.mediaCount(); // the seeded media
        MyKeyActivity activity = Remote.launch();
        // Both permissions are granted before the add-photo tap, so the photo flow runs with them
        // already held.
        shadowOf(activity.getApplication()).grantPermissions(Manifest.permission.CAMERA, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        View screen = activity.getWindow().getDecorView();
        screen.findViewWithTag("nav_pf_feedback").performClick();
        assertTrue(Remote.await(() -> screen.findViewWithTag("fb_add_photo") != null));

        screen.findViewWithTag("fb_add_photo").performClick();
        assertTrue(Remote.await(() -> ShadowAlertDialog.getLatestAlertDialog() != null));
        // Item 1 of the dialog is the one that starts a gallery pick, as the ACTION_PICK check
        // below confirms.
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1);
        Intent pick = shadowOf(activity).getNextStartedActivityForResult().intent;
        assertEquals(Intent.ACTION_PICK, pick.getAction());

        File photo = File.createTempFile("photo", ".png");
        try (FileOutputStream out = new FileOutputStream(photo)) {
            // An 8 by 8 ARGB bitmap compressed as PNG at quality 100 gives a small but real image
            // file to upload.
            Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        // The picked file's Uri is delivered as a RESULT_OK answer to that same pick intent, as a
        // gallery would return it.
        shadowOf(activity).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(photo)));
        assertTrue(Remote.await(() -> server.mediaCount() == held + 1));
    }
}

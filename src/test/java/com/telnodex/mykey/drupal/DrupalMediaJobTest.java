/*
 * Uploads a generated image through DrupalCollectMediaManager to a Drupal stub on a free port,
 * then checks the stored file and the returned URL. upload builds a manager for the config and
 * sets a listener that writes the finished descriptor into the shared media field. It then submits
 * a solid-colour bitmap and polls until that field is set. The test uploads twice, checking that
 * the second upload makes a new file while the stub's session count stays the same.
 */
package com.telnodex.mykey.drupal;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;
import android.graphics.Color;

import com.telnodex.mykey.AppHost;
import com.telnodex.mykey.activity.MyKeyActivity;
import com.telnodex.stubs.drupal.DrupalServer;
import com.zenravel.client.android.mobyk.object.action.ImagePickerActionVo;
import com.zenravel.client.android.mobyk.object.auth.DrupalConfigVo;
import com.zenravel.client.android.mobyk.object.MediaDescriptorVo;
import com.zenravel.client.android.mobyk.services.abstr.AbstractCollectMediaManager;
import com.zenravel.client.android.mobyk.services.collect.DrupalCollectMediaManager;
import com.zenravel.client.android.mobyk.services.requestManager.RequestTask;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** An image picked while signed out, collected through DrupalCollectMediaManager into the Drupal file service. */
@RunWith(RobolectricTestRunner.class)
public class DrupalMediaJobTest {

    private DrupalServer server;
    /**
     * Written by the listener on another thread and polled by the test thread.
     */
    private volatile MediaDescriptorVo media;

    @After
    public void stop() {
        AppHost.close();
        server.stop();
    }

    /**
     * Returns null if onFinished does not come within 10 seconds; onFailed is ignored, so a failed
     * upload shows up as the caller's assertNotNull failing.
     */
    private MediaDescriptorVo upload(MyKeyActivity activity, DrupalConfigVo config) throws Exception {
        DrupalCollectMediaManager manager = new DrupalCollectMediaManager(activity);
        manager.updateConfig(config, null);
        manager.setListener(new AbstractCollectMediaManager.OnLoadListener() {
            public void onStarted() { }
            public void onFinished(MediaDescriptorVo m) { media = m; }
            public void onFailed(RequestTask.RequestTaskErrorType t, int code) { }
        });
        Bitmap photo = Bitmap.createBitmap(64, 48, Bitmap.Config.ARGB_8888);
        photo.eraseColor(Color.rgb(200, 120, 40));
        // Cleared before submitting, so the wait sees this upload's descriptor and not the
        // previous one.
        media = null;
        manager.submitMedia(photo, new ImagePickerActionVo(new JSONObject(
                "{\"@attributes\":{\"uid\":\"pick\",\"type\":\"imagePicker\"},\"elementUid\":\"photo\",\"preview\":\"thumbnail\",\"storage\":\"DRUPAL\"}")));
        DrupalHost.await(() -> media != null);
        return media;
    }

    @Test
    public void imageUploadedWithTheCachedAnonymousSession() throws Exception {
        // Port 0 leaves the stub to pick a free port, and the config is built from its url().
        server = new DrupalServer().start(0);
        MyKeyActivity activity = AppHost.launch();
        DrupalConfigVo config = DrupalHost.config(server.url());

        MediaDescriptorVo first = upload(activity, config);
        assertNotNull(first);
        // The URL is the server URL plus files/styles/thumbnail/ plus the stored filename;
        // "thumbnail" is the preview style named in the action JSON.
        assertEquals(server.url() + "files/styles/thumbnail/" + server.files.get(first.getId()).get("filename").getAsString(), first.getUrl());
        // Owned by uid "2", the same reader the offers test records before anyone signs in.
        assertEquals("2", server.files.get(first.getId()).get("uid").getAsString());
        // The session count is taken after the first upload, so the check after the second upload
        // shows that no new session was opened.
        int sessions = server.sessions.size();

        MediaDescriptorVo second = upload(activity, config);
        assertTrue(!first.getId().equals(second.getId()));
        assertEquals(2, server.files.size());
        assertEquals(sessions, server.sessions.size());
    }
}

/*
 * Round-trips a skin image through the MediaUtils cache. A PNG encoded as base64 is written under
 * the key derived from a skin id. After that, the cache reports the key as present and decodes the
 * same bitmap from it.
 */
package com.zenravel.client.android.mobyk.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.util.Base64;

import java.io.ByteArrayOutputStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class MediaUtilsSkinCacheTest {

    /** A downloaded skin (base64 "data64") is cached under its key, then read back by that key. */
    @Test
    public void writtenSkinIsFoundAndReadBackByItsKey() {
        Context context = RuntimeEnvironment.getApplication();
        // A 12 by 7 solid red bitmap gives a distinct width, height and pixel colour to compare
        // after decoding; PNG keeps them exactly.
        Bitmap skin = Bitmap.createBitmap(12, 7, Bitmap.Config.ARGB_8888);
        skin.eraseColor(Color.RED);
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        skin.compress(Bitmap.CompressFormat.PNG, 100, png);
        String data64 = Base64.encodeToString(png.toByteArray(), Base64.DEFAULT);

        // The key is skin followed by the numeric id, so id 42 gives skin42, and the cache must
        // not hold it yet.
        String key = MediaUtils.getSkinKey(42);
        assertEquals("skin42", key);
        assertFalse(MediaUtils.fileExistInCache(context, key));

        // writeSkin returns the key it stored the image under, which must equal getSkinKey for the
        // same id.
        assertEquals(key, MediaUtils.writeSkin(context, 42, data64));
        assertTrue(MediaUtils.fileExistInCache(context, key));

        Bitmap read = MediaUtils.readBitmapFromCache(context, key);
        assertNotNull(read);
        assertEquals(12, read.getWidth());
        assertEquals(7, read.getHeight());
        // An interior pixel, here (3, 3), must still be red, showing the image data was decoded
        // and not just its size.
        assertEquals(Color.RED, read.getPixel(3, 3));
    }
}

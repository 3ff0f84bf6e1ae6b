package com.zenravel.client.android.mobyk.utils;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.media.ExifInterface;
import android.net.Uri;
import android.util.Base64;
import android.util.Log;

import com.zenravel.client.android.mobyk.activity.IMobyContext;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/** Skin and media reading. */
public class MediaUtils {
    private static final String TAG = "MediaUtils";
    /** Prefix of a skin path that names a drawable resource id ("##" + id) instead of a file or key. */
    private static final String RESOURCE_PREFIX = "##";

    /**
     * The drawable of a skin path (as made by the resources resolver's getSkinPath): a resource
     * id after "##", otherwise what the resolver reads (local asset or cached remote skin),
     * scaled to w x h when both are positive.
     */
    public static Drawable getSkinDrawable(IMobyContext context, String path, int w, int h) {
        Context ctx = context.getContext();
        if (path != null && path.startsWith(RESOURCE_PREFIX)) {
            int resId = Integer.parseInt(path.substring(RESOURCE_PREFIX.length()));
            Bitmap b = BitmapFactory.decodeResource(ctx.getResources(), resId);
            if (b != null && w > 0 && h > 0) {
                b = Bitmap.createScaledBitmap(b, w, h, true);
            }
            return new BitmapDrawable(ctx.getResources(), b);
        }
        return context.getResourcesResolver().getSkin(ctx, path, w, h);
    }

    /** The bitmap of an asset file (e.g. "app/medias/media_42.png"), or null when it can't be read. */
    public static Bitmap readSkinFromAssetManager(Context context, String path) {
        try (InputStream in = context.getAssets().open(path)) {
            return BitmapFactory.decodeStream(in);
        } catch (IOException e) {
            Log.w(TAG, "[readSkinFromAssetManager] can not read " + path, e);
            return null;
        }
    }

    /** The drawable of an asset file of the local package, or null when it can't be read. */
    public static Drawable readDrawableSkinFromAssetManager(Context context, String path) {
        Bitmap b = readSkinFromAssetManager(context, path);
        return b != null ? new BitmapDrawable(context.getResources(), b) : null;
    }

    /** The skin path of a skin id, as the context's resources resolver makes it. */
    public static String getSkinPath(IMobyContext context, int skinId) {
        return context.getResourcesResolver().getSkinPath(context.getContext(), skinId);
    }

    /** The cache key (file name in the app's cache directory) of a downloaded skin: "skin" + id. */
    public static String getSkinKey(int skinId) {
        return "skin" + skinId;
    }

    /** Whether the cache directory holds a non-empty file of that key. */
    public static boolean fileExistInCache(Context context, String key) {
        File f = new File(context.getCacheDir(), key);
        return f.isFile() && f.length() > 0;
    }

    /**
     * Decodes a skin's base64 data (as the platform sends it in "data64") and writes it in the
     * cache under the skin's key; returns that key (the remote skin path), or null when the data
     * can't be decoded or written.
     */
    public static String writeSkin(Context context, int skinId, String data64) {
        if (data64 == null) {
            return null;
        }
        byte[] data;
        try {
            data = Base64.decode(data64, Base64.DEFAULT);
        } catch (IllegalArgumentException e) {
            Log.w(TAG, "[writeSkin] bad base64 for skin " + skinId, e);
            return null;
        }
        String key = getSkinKey(skinId);
        return writeInCache(context, key, data) ? key : null;
    }

    /** The bitmap cached under a key (a remote skin path), or null when absent or unreadable. */
    public static Bitmap readBitmapFromCache(Context context, String key) {
        if (key == null || !fileExistInCache(context, key)) {
            return null;
        }
        return BitmapFactory.decodeFile(new File(context.getCacheDir(), key).getAbsolutePath());
    }

    /** Writes a bitmap as PNG in the cache under name; returns the name, or null on failure. */
    public static String writeBitmapToCacheWithName(Context context, String name, Bitmap bitmap) {
        if (bitmap == null) {
            return null;
        }
        try (OutputStream out = new FileOutputStream(new File(context.getCacheDir(), name))) {
            return bitmap.compress(Bitmap.CompressFormat.PNG, 100, out) ? name : null;
        } catch (IOException e) {
            Log.w(TAG, "[writeBitmapToCacheWithName] can not write " + name, e);
            return null;
        }
    }

    /** The bitmap written by writeBitmapToCacheWithName under name, or null. */
    public static Bitmap readBitmapFromCacheWithName(Context context, String name) {
        return readBitmapFromCache(context, name);
    }

    /**
     * The drawable resource of a skin bundled in the app: "skin" + id in the app's package,
     * or 0 when there is none.
     */
    public static int getResourceIdBySkin(Context context, String skinId) {
        return context.getResources().getIdentifier("skin" + skinId, "drawable", context.getPackageName());
    }

    /** The largest power of two sample size that keeps both sides at least reqWidth x reqHeight. */
    public static int calculateInSampleSize(BitmapFactory.Options options, int reqWidth, int reqHeight) {
        int height = options.outHeight;
        int width = options.outWidth;
        int inSampleSize = 1;
        if (height > reqHeight || width > reqWidth) {
            int halfHeight = height / 2;
            int halfWidth = width / 2;
            while ((halfHeight / inSampleSize) >= reqHeight && (halfWidth / inSampleSize) >= reqWidth) {
                inSampleSize *= 2;
            }
        }
        return inSampleSize;
    }

    /** The bitmap scaled to fit in maxWidth x maxHeight, keeping its ratio. */
    public static Bitmap getResizedBitmap(Bitmap bitmap, int maxWidth, int maxHeight) {
        int w = bitmap.getWidth();
        int h = bitmap.getHeight();
        float ratio = Math.min((float) maxWidth / w, (float) maxHeight / h);
        int nw = Math.max(1, Math.round(w * ratio));
        int nh = Math.max(1, Math.round(h * ratio));
        return Bitmap.createScaledBitmap(bitmap, nw, nh, true);
    }

    /**
     * The bitmap drawn into width x height with corners of radius rx, ry; with recycle the
     * source bitmap is recycled.
     */
    public static Bitmap getRoundedCornerBitmap(Bitmap bitmap, int width, int height, float rx, float ry, boolean recycle) {
        if (width <= 0 || height <= 0) {
            width = bitmap.getWidth();
            height = bitmap.getHeight();
        }
        Bitmap output = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(output);
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        RectF rect = new RectF(0, 0, width, height);
        canvas.drawARGB(0, 0, 0, 0);
        canvas.drawRoundRect(rect, rx, ry, paint);
        paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
        canvas.drawBitmap(bitmap, new Rect(0, 0, bitmap.getWidth(), bitmap.getHeight()), rect, paint);
        if (recycle && output != bitmap) {
            bitmap.recycle();
        }
        return output;
    }

    /** The photo file decoded and turned upright following its EXIF orientation. */
    public static Bitmap rotateImageToDefaultOrientation(String path) throws IOException {
        Bitmap bitmap = BitmapFactory.decodeFile(path);
        if (bitmap == null) {
            throw new IOException("can not decode " + path);
        }
        return rotate(bitmap, new ExifInterface(path));
    }

    /** The picked image turned upright following the EXIF orientation of its content uri. */
    public static Bitmap rotateImageIfRequired(Bitmap bitmap, Context context, Uri uri) throws IOException {
        if (bitmap == null) {
            return null;
        }
        try (InputStream in = context.getContentResolver().openInputStream(uri)) {
            if (in == null) {
                return bitmap;
            }
            return rotate(bitmap, new ExifInterface(in));
        }
    }

    private static Bitmap rotate(Bitmap bitmap, ExifInterface exif) {
        int degrees;
        switch (exif.getAttributeInt(ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_NORMAL)) {
            case ExifInterface.ORIENTATION_ROTATE_90: degrees = 90; break;
            case ExifInterface.ORIENTATION_ROTATE_180: degrees = 180; break;
            case ExifInterface.ORIENTATION_ROTATE_270: degrees = 270; break;
            default: return bitmap;
        }
        Matrix m = new Matrix();
        m.postRotate(degrees);
        Bitmap rotated = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), m, true);
        if (rotated != bitmap) {
            bitmap.recycle();
        }
        return rotated;
    }

    private static boolean writeInCache(Context context, String key, byte[] data) {
        try (OutputStream out = new FileOutputStream(new File(context.getCacheDir(), key))) {
            out.write(data);
            return true;
        } catch (IOException e) {
            Log.w(TAG, "[writeInCache] can not write " + key, e);
            return false;
        }
    }
}

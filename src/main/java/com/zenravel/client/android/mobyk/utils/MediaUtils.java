package com.zenravel.client.android.mobyk.utils;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.util.Log;

import com.zenravel.client.android.mobyk.activity.IMobyContext;

import java.io.IOException;
import java.io.InputStream;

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
}

/*
 * Caches bitmaps in memory with an LruCache whose budget is one tenth of the VM's maximum heap,
 * counted in kilobytes. A bitmap is stored only if its key is absent, so an existing entry is
 * never replaced, and least recently used entries are evicted when the total exceeds the budget.
 */
package com.zenravel.client.android.mobyk.object.media.cache;

import android.annotation.SuppressLint;
import android.graphics.Bitmap;
import android.support.v4.util.LruCache;

@SuppressLint("NewApi")
public class CacheMemory {
    private final String TAG = "CacheMemory";
    private LruCache<String, Bitmap> mMemoryCache;
    private int maxMemory;
    private int cacheSize;

    public CacheMemory() {
        // For a 256 MB heap this gives 262144 KB, and cacheSize becomes 26214 KB.
        maxMemory = (int) (Runtime.getRuntime().maxMemory() / 1024);
        cacheSize = maxMemory / 10;


        mMemoryCache = new LruCache<String, Bitmap>(cacheSize) {
            // Example: a 100 by 100 bitmap with 400-byte rows weighs 400 * 100 / 1024 = 39 KB.
            @Override
            protected int sizeOf(String key, Bitmap bitmap) {
                // The cache size will be measured in kilobytes rather than
                // number of items.
                return bitmap.getRowBytes() * bitmap.getHeight() / 1024;
            }
        };


    }


    public void putMedia(String url, Bitmap media) {

        if (!this.exist(url)) {
            mMemoryCache.put(url, media);
        }

    }


    public boolean exist(String data) {
        // The lookup also counts as a use, moving the entry to the most recently used end.
        if (mMemoryCache.get(data) != null) {
            return true;
        }
        return false;

    }

    public Bitmap getMedia(String url) {

        return mMemoryCache.get(url);

    }


    public void removeMedia(String url) {


        mMemoryCache.remove(url);


    }


    public void addBitmapToMemoryCache(String key, Bitmap bitmap) {


        if (!this.exist(key)) {
            mMemoryCache.put(key, bitmap);
        }


    }

    public void clear() {
        mMemoryCache.evictAll();
    }


}

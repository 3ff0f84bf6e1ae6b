package com.zenravel.client.android.mobyk.object.media.cache;

import android.content.Context;
import android.graphics.Bitmap;
import android.util.Log;

import java.io.File;

/**
 * A helper class to manage cache for medias.
 * <p/>
 * The cache can be parametrized with {@link com.zenravel.client.android.mobyk.object.media.cache.CacheMedia.ImageCacheParams}. For the disk cache, you can provide your
 * own unique
 * directory name for caching.
 */
public class CacheMedia {
    private static final String TAG = "CacheMedia";

    // Default disk cache size in bytes
    private static final int DEFAULT_DISK_CACHE_SIZE = 1024 * 1024 * 10; // 10MB

    private static final Bitmap.CompressFormat DEFAULT_COMPRESS_FORMAT = Bitmap.CompressFormat.PNG;
    /**
     * PNG is lossless, so Bitmap.compress ignores this quality with the default format.
     */
    private static final int DEFAULT_COMPRESS_QUALITY = 70;
    private static final boolean DEFAULT_MEM_CACHE_ENABLED = true;
    private static final boolean DEFAULT_DISK_CACHE_ENABLED = true;
    private static final boolean DEFAULT_CLEAR_DISK_CACHE_ON_START = false;

    private DiskLruCache mDiskCache;
    private CacheMemory mMemoryCache;

    /**
     * Creating a new ImageCache object using the specified parameters.
     *
     * @param context     The context to use
     * @param cacheParams The cache parameters to use to initialize the cache
     */
    public CacheMedia(Context context, ImageCacheParams cacheParams) {
        init(context, cacheParams);
    }

    /**
     * Creating a new ImageCache object using the default parameters.
     *
     * @param context         The context to use
     * @param uniqueDiskCacheName A unique cache directory name to append to the app cache directory
     */
    public CacheMedia(Context context, String uniqueDiskCacheName) {
        init(context, new ImageCacheParams(uniqueDiskCacheName));
    }

    /**
     * Initialize the cache, providing all parameters.
     *
     * @param context     The context to use
     * @param cacheParams The cache parameters to initialize the cache
     */
    private void init(Context context, ImageCacheParams cacheParams) {

        // The directory is resolved even when the disk cache is disabled.
        File diskCacheDir = DiskLruCache.getDiskCacheDir(context, cacheParams.uniqueName);

        // Set up disk cache
        if (cacheParams.diskCacheEnabled) {
            // openCache may return null; the disk cache then stays off and every disk check is
            // skipped.
            mDiskCache = DiskLruCache.openCache(context, diskCacheDir, cacheParams.diskCacheSize);
            if (mDiskCache != null) {
                mDiskCache.setCompressParams(cacheParams.compressFormat, cacheParams.compressQuality);
                // Applied after compress params are set, so a cleared cache still writes with the
                // requested format.
                if (cacheParams.clearDiskCacheOnStart) {
                    mDiskCache.clearCache();
                }
            }
        }

        // Set up memory cache
        if (cacheParams.memoryCacheEnabled) {
            mMemoryCache = new CacheMemory();
        }
    }

    public void addBitmapToCache(String data, Bitmap bitmap) {
        if (data == null || bitmap == null) {
            return;
        }
        // Keys are the decimal hashCode of data, so any two strings with the same hash code share
        // one entry in both caches.
        String dataEndoded = data.hashCode() + "";
        // Add to memory cache

        if (mMemoryCache != null && mMemoryCache.getMedia(dataEndoded) == null) {
            mMemoryCache.putMedia(dataEndoded, bitmap);
        }

        // Add to disk cache
        if (mDiskCache != null && !mDiskCache.containsKey(dataEndoded)) {
            mDiskCache.put(dataEndoded, bitmap);
        }
    }

    /**
     * Uses the same hashCode key as addBitmapToCache and get, so a lookup must pass the same data
     * string used to store.
     */
    public boolean exist(String data) {
        String key = data.hashCode() + "";
        // Check memory cache
        if (mMemoryCache != null) {
            if (mMemoryCache.exist(key)) {
                return true;
            }
        }
        // Check disk cache
        if (mDiskCache != null && mDiskCache.containsKey(key)) {
            return true;
        }
        return false;
    }


    /**
     * Get from memory cache.
     *
     * @param data Unique identifier for which item to get
     * @return The bitmap drawable if found in cache, null otherwise
     */
    private Bitmap getBitmapFromMemCache(String data) {
        if (mMemoryCache != null) {
            final Bitmap memBitmap = mMemoryCache.getMedia(data);
            if (memBitmap != null) {
                return memBitmap;
            }
        }
        return null;
    }

    /**
     * @param data url
     * @return bitmap
     */
    public Bitmap get(String data) {
        Bitmap bmp = null;
        String key = data.hashCode() + "";
        try {
            // Check memory cache first
            if (mMemoryCache != null) {
                bmp = getBitmapFromMemCache(key);
            }

            // If not found in memory cache, check disk cache
            if (bmp == null && mDiskCache != null) {
                bmp = getBitmapFromDiskCache(key);
                if (bmp != null && mMemoryCache != null) {
                    mMemoryCache.putMedia(key, bmp);
                }
            }
        } catch (Exception ioe) {
            Log.w(TAG, "Failed to load bitmap from SD reset all");
            this.clearSDCaches();
        }

        return bmp;
    }

    /**
     * Get from disk cache.
     *
     * @param data Unique identifier for which item to get
     * @return The bitmap if found in cache, null otherwise
     */
    private Bitmap getBitmapFromDiskCache(String data) {
        Bitmap bitmap = null;
        if (mDiskCache != null) {
            bitmap = mDiskCache.get(data);
        }
        return bitmap;
    }

    /**
     * Clears the memory cache associated with this object.
     */

    public void clearMemCaches() {
        if (mMemoryCache != null) {
            mMemoryCache.clear();
        }
    }

    /**
     * Only the disk cache is cleared; the memory cache keeps its entries.
     */
    public void clearSDCaches() {
        if (mDiskCache != null) {
            mDiskCache.clearCache();
        }
    }

    /**
     * A holder class that contains cache parameters.
     */
    public static class ImageCacheParams {
        public String uniqueName;
        public int diskCacheSize = DEFAULT_DISK_CACHE_SIZE;
        public Bitmap.CompressFormat compressFormat = DEFAULT_COMPRESS_FORMAT;
        public int compressQuality = DEFAULT_COMPRESS_QUALITY;
        public boolean memoryCacheEnabled = DEFAULT_MEM_CACHE_ENABLED;
        public boolean diskCacheEnabled = DEFAULT_DISK_CACHE_ENABLED;
        public boolean clearDiskCacheOnStart = DEFAULT_CLEAR_DISK_CACHE_ON_START;

        /**
         * Create a set of image cache parameters that can be provided to
         * {@link CacheMedia#CacheMedia(Context, ImageCacheParams)}.
         *
         * @param uniqueName A unique cache directory name to append to the app cache directory
         */
        public ImageCacheParams(String uniqueName) {
            this.uniqueName = uniqueName;
        }
    }



}

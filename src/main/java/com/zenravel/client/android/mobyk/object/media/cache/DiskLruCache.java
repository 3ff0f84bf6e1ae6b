/*
 * Stores bitmaps as compressed files and tracks them in an access-ordered map from key to file
 * path, plus a running byte total. Start-up indexes the files already in the directory, put writes
 * a new file and then trims the eldest entries, and get or containsKey adopt a file found on disk
 * under a key the map lacks. put, get, containsKey and clearCache each hold the map's lock, so the
 * total and the map change together.
 */
package com.zenravel.client.android.mobyk.object.media.cache;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.Log;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * A size-bounded disk cache of bitmaps: one file per key in a directory. Entries are kept in
 * least-recently-used order; when the files' total size passes the maximum, the eldest are deleted.
 */
public class DiskLruCache {
    private static final String TAG = "DiskLruCache";
    private static final String CACHE_FILENAME_PREFIX = "cache_";

    private final File mCacheDir;
    private final long mMaxCacheByteSize;
    private long mCacheByteSize = 0;
    /**
     * The true access-order flag moves a key to the end on each get or put, so the iterator's
     * first entry is the least recently used.
     */
    private final Map<String, String> mLinkedHashMap =
            Collections.synchronizedMap(new LinkedHashMap<String, String>(32, 0.75f, true));
    private Bitmap.CompressFormat mCompressFormat = Bitmap.CompressFormat.JPEG;
    private int mCompressQuality = 70;

    private DiskLruCache(File cacheDir, long maxByteSize) {
        mCacheDir = cacheDir;
        mMaxCacheByteSize = maxByteSize;
        // Files from an earlier run are indexed under their file-name key, which is the sanitised
        // key, since the original key can't be recovered from it.
        File[] files = cacheDir.listFiles();
        if (files != null) {
            for (File file : files) {
                if (file.getName().startsWith(CACHE_FILENAME_PREFIX)) {
                    put(file.getName().substring(CACHE_FILENAME_PREFIX.length()), file.getAbsolutePath(), file.length());
                }
            }
        }
    }

    /** The cache in cacheDir (created if needed), or null when the directory can't be written. */
    public static DiskLruCache openCache(Context context, File cacheDir, long maxByteSize) {
        if (!cacheDir.exists()) {
            cacheDir.mkdirs();
        }
        // This check also covers a failed mkdirs, whose result is not read.
        if (cacheDir.isDirectory() && cacheDir.canWrite()) {
            return new DiskLruCache(cacheDir, maxByteSize);
        }
        return null;
    }

    /** The directory uniqueName under the app's cache directory. */
    public static File getDiskCacheDir(Context context, String uniqueName) {
        return new File(context.getCacheDir(), uniqueName);
    }

    public void setCompressParams(Bitmap.CompressFormat compressFormat, int quality) {
        mCompressFormat = compressFormat;
        mCompressQuality = quality;
    }

    public void put(String key, Bitmap data) {
        synchronized (mLinkedHashMap) {
            // A key already cached is not written again, so a new bitmap under the same key is
            // dropped.
            if (mLinkedHashMap.get(key) == null) {
                File file = createFile(key);
                try {
                    if (writeBitmapToFile(data, file)) {
                        put(key, file.getAbsolutePath(), file.length());
                        flushCache();
                    }
                } catch (IOException e) {
                    Log.e(TAG, "Error in put: " + e.getMessage());
                }
            }
        }
    }

    private void put(String key, String file, long size) {
        mLinkedHashMap.put(key, file);
        mCacheByteSize += size;
    }

    /** Deletes the least recently used files until the cache fits its maximum size. */
    private void flushCache() {
        synchronized (mLinkedHashMap) {
            // Example with a 100-byte maximum: files of 60 then 50 bytes total 110, so the 60-byte
            // file, used least recently, is deleted, leaving 50; the size taken off is read from
            // disk before the delete.
            while (mCacheByteSize > mMaxCacheByteSize && !mLinkedHashMap.isEmpty()) {
                // Iterating a synchronized map's entry set needs the map's own lock, which the
                // enclosing block holds.
                Map.Entry<String, String> eldest = mLinkedHashMap.entrySet().iterator().next();
                File eldestFile = new File(eldest.getValue());
                mCacheByteSize -= eldestFile.length();
                eldestFile.delete();
                mLinkedHashMap.remove(eldest.getKey());
            }
        }
    }

    /** The bitmap stored under key, or null. */
    public Bitmap get(String key) {
        synchronized (mLinkedHashMap) {
            String file = mLinkedHashMap.get(key);
            if (file != null) {
                return BitmapFactory.decodeFile(file);
            }
            // A miss can still find a file written earlier, e.g. key "img/1.png" whose file
            // "cache_img_1.png" was indexed at start-up as "img_1.png".
            File existingFile = createFile(key);
            if (existingFile.exists()) {
                putExistingFile(key, existingFile);
                return BitmapFactory.decodeFile(existingFile.getAbsolutePath());
            }
            return null;
        }
    }

    /**
     * Puts a file found on disk under key. A file counted at start-up under its file-name key is
     * taken out first, so its size is not counted twice.
     */
    private void putExistingFile(String key, File existingFile) {
        String loadedKey = existingFile.getName().substring(CACHE_FILENAME_PREFIX.length());
        if (mLinkedHashMap.remove(loadedKey) != null) {
            mCacheByteSize -= existingFile.length();
        }
        put(key, existingFile.getAbsolutePath(), existingFile.length());
    }

    public boolean containsKey(String key) {
        synchronized (mLinkedHashMap) {
            if (mLinkedHashMap.containsKey(key)) {
                return true;
            }
            File existingFile = createFile(key);
            if (existingFile.exists()) {
                putExistingFile(key, existingFile);
                return true;
            }
            return false;
        }
    }

    /** Deletes every cached file. */
    public void clearCache() {
        synchronized (mLinkedHashMap) {
            File[] files = mCacheDir.listFiles();
            if (files != null) {
                for (File file : files) {
                    if (file.getName().startsWith(CACHE_FILENAME_PREFIX)) {
                        file.delete();
                    }
                }
            }
            mLinkedHashMap.clear();
            mCacheByteSize = 0;
        }
    }

    private File createFile(String key) {
        // Characters other than letters, digits, underscore, dot and dash become underscores, so
        // keys such as "a/b" and "a b" map to the same file.
        return new File(mCacheDir, CACHE_FILENAME_PREFIX + key.replaceAll("[^a-zA-Z0-9_.-]", "_"));
    }

    private boolean writeBitmapToFile(Bitmap bitmap, File file) throws IOException {
        OutputStream out = new FileOutputStream(file);
        try {
            // The stream is closed in finally even if compress throws; the compress result decides
            // whether put records the file.
            return bitmap.compress(mCompressFormat, mCompressQuality, out);
        } finally {
            out.close();
        }
    }
}

package com.syretix.weif.ad;

import android.content.Context;
import android.graphics.Bitmap;
import android.util.LruCache;

/** The merged icons of the clones in memory, by package name and uid. */
public class IconCache {
    private static IconCache instance;
    /**
     * Holds at most 64 icons, since sizeOf is not overridden; the least recently used is dropped
     * first.
     */
    private final LruCache<String, Bitmap> cache = new LruCache<>(64);

    /**
     * The context is not kept; one cache serves the whole process.
     */
    public static synchronized IconCache getInstance(Context context) {
        if (instance == null) {
            instance = new IconCache();
        }
        return instance;
    }

    public Bitmap get(String key) {
        return cache.get(key);
    }

    public void put(String key, Bitmap bitmap) {
        cache.put(key, bitmap);
    }
}

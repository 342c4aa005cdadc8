package com.alteria.utils.bitmaps;

import android.content.Context;
import android.graphics.Bitmap;
import android.util.LruCache;

import java.util.HashMap;
import java.util.Map;

/**
 * A memory cache of bitmaps by URL, shared by every ImageCache of the same name and sized to an
 * eighth of the memory the app may use.
 */
public class ImageCache {

    private static final Map<String, LruCache<String, Bitmap>> sCaches = new HashMap<String, LruCache<String, Bitmap>>();

    private final LruCache<String, Bitmap> mMemoryCache;

    public ImageCache(Context context, String uniqueName) {
        synchronized (sCaches) {
            LruCache<String, Bitmap> cache = sCaches.get(uniqueName);
            if (cache == null) {
                int kilobytes = (int) (Runtime.getRuntime().maxMemory() / 1024 / 8);
                cache = new LruCache<String, Bitmap>(kilobytes) {
                    @Override
                    protected int sizeOf(String key, Bitmap bitmap) {
                        return Math.max(1, bitmap.getByteCount() / 1024);
                    }
                };
                sCaches.put(uniqueName, cache);
            }
            mMemoryCache = cache;
        }
    }

    Bitmap getBitmapFromMemCache(String url) {
        return mMemoryCache.get(url);
    }

    void addBitmapToCache(String url, Bitmap bitmap) {
        mMemoryCache.put(url, bitmap);
    }
}

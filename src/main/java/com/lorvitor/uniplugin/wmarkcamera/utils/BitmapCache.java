package com.lorvitor.uniplugin.wmarkcamera.utils;

import android.app.ActivityManager;
import android.content.Context;
import android.graphics.Bitmap;
import android.util.LruCache;

/**
 * Keeps the watermark bitmaps on screen referenced until clear, within an eighth of the app's
 * memory class; the least recently put go first.
 */
public class BitmapCache {
    private static final BitmapCache instance = new BitmapCache();
    private LruCache<String, Bitmap> cache;

    public static BitmapCache getInstance() {
        return instance;
    }

    public void init(Context context) {
        if (cache == null) {
            ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
            cache = new LruCache<String, Bitmap>(am.getMemoryClass() * 1024 * 1024 / 8) {
                @Override
                protected int sizeOf(String key, Bitmap bitmap) {
                    return bitmap.getByteCount();
                }
            };
        }
    }

    public void putBitmap(String key, Bitmap bitmap) {
        if (cache != null) {
            cache.put(key, bitmap);
        }
    }

    public void clear() {
        if (cache != null) {
            cache.evictAll();
        }
    }
}

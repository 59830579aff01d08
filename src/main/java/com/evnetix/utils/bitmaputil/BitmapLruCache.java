/*
 * Holds one shared in-memory LRU cache of bitmaps keyed by string and sized in bytes;
 * BitmapUtil.getBmp(String) reads it by file path and fills it on a miss.
 */
package com.evnetix.utils.bitmaputil;

import android.graphics.Bitmap;
import android.util.Log;
import android.util.LruCache;

public class BitmapLruCache {
    private static final String TAG="BitmapLruCache";
    /**
     * A fifth of the heap limit in bytes; for example 256 MiB gives 53,687,091 bytes. Beyond that
     * total, the least recently used entries are evicted.
     */
    private int memory = (int) (Runtime.getRuntime().maxMemory() / 5);

    private LruCache<String, Bitmap> lruCache = new LruCache<String, Bitmap>(memory) {
        // 按字节计算大小，与 memory 的单位一致
        @Override
        protected int sizeOf(String key, Bitmap value) {
            return value.getByteCount();
        }
    };

    public static BitmapLruCache getInstance() {
        return Holder.bitmapLruCache;
    }

    /**
     * 获取 bitmap
     */
    public Bitmap getBitmap(String key) {
        Bitmap bitmap = lruCache.get(key);
        if (bitmap != null) {
            Log.i(TAG, key + "存在内存中");
            // A recycled bitmap stays cached but reads as a miss, so BitmapUtil.getBmp reloads the
            // image and replaces the entry.
            if (!bitmap.isRecycled()) {
                Log.i(TAG, key + "并且没有被回收");
                return bitmap;
            } else {
                Log.i(TAG, key + "已经被回收");
            }
        }
        return null;
    }

    /**
     * 放图
     */
    public void putBitmap(String key, Bitmap bitmap) {
        lruCache.remove(key);
        lruCache.put(key, bitmap);
    }

    /**
     * The instance is created on the first getInstance call, through class initialization.
     */
    private static class Holder {
        private static BitmapLruCache bitmapLruCache = new BitmapLruCache();
    }
}

/*
 * Keeps one process-wide map from a url or other key to a soft reference to a bitmap, so the
 * collector may clear images under memory pressure. Callers check contain before getBmp.
 * BitmapUtil.getBmp(byte[]) uses the MD5 hex of the image bytes as the key.
 */
package com.evnetix.utils.bitmaputil;

import android.graphics.Bitmap;

import java.lang.ref.SoftReference;
import java.util.Hashtable;
import java.util.Map;

/**
 * 图片 内存缓存
 */

public final class BitmapCache {
    private static BitmapCache instance = new BitmapCache();
    /**
     * A Hashtable synchronizes each call and rejects a null url as key.
     */
    private Map<String, SoftReference<Bitmap>> mImageCache = new Hashtable<>();

    public static BitmapCache getInstance() {
        return instance;
    }

    private BitmapCache() {
    }

    /**
     * 清除
     */
    public void clearCache() {
        mImageCache.clear();
    }

    /**
     * 放图
     */
    public Bitmap putBmp(String url, Bitmap bmp) {
        mImageCache.remove(url);
        mImageCache.put(url, new SoftReference<>(bmp));
        return bmp;
    }

    /**
     * 取图
     */
    public Bitmap getBmp(String url) {
        // Expects the key to be present, as contain checks; a reference the collector has cleared
        // yields null.
        return mImageCache.get(url).get();
    }

    /**
     * 图片数量
     */
    public int getCount() {
        return mImageCache.size();
    }

    /**
     * 判断 url 是否存在
     */
    public boolean contain(String url) {
        if (mImageCache.containsKey(url)) {
            Bitmap bmp = mImageCache.get(url).get();
            if (bmp != null && !bmp.isRecycled()) {
                return true;
            }
        }
        return false;
    }
}

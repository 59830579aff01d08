/*
 * Downloads network images over HttpURLConnection, optionally caching them as soft references in a
 * synchronized map. It also turns streams or byte arrays into bitmaps and launches a system crop
 * activity. The two getPicture methods share getCached and mImageCache: both return a live cached
 * bitmap at once. Otherwise one downloads on the calling thread, and the other downloads on a new
 * thread and reports through a Handler callback. The static helpers need no instance.
 */
package com.evnetix.utils.bitmaputil;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.os.Message;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.lang.ref.SoftReference;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

/**
 * 网络图片下载、缓存与裁剪
 */
public class BitmapManager {

    /**
     * Request codes for startActivityForResult; doCropPhoto uses REQUEST_CROP_ICON so that
     * onActivityResult can tell the crop result apart.
     */
    public static final int CAMERA_RESULT = 1000;
    public static final int REQUEST_CROP_ICON = 1001;
    public static final int LOCIMAGE_ID = 1002;
    public static BitmapManager instance;

    /**
     * 生成单例
     */
    public static BitmapManager getInstance() {
        if (instance == null) {
            instance = new BitmapManager();
        }
        return instance;
    }

    private BitmapManager() {
        //使用key value 缓存网络图片
        mImageCache = Collections.synchronizedMap(new HashMap<String, SoftReference<Bitmap>>());
    }

    /**
     * 使用 decode 解码 byte 数据
     */
    public static Bitmap getPicFromBytes(byte[] bytes, BitmapFactory.Options opts) {
        // Null bytes give null, and so does an array BitmapFactory cannot decode. opts is
        // optional; without it the default decode is used.
        if (bytes != null) {
            if (opts != null) {
                return BitmapFactory.decodeByteArray(bytes, 0, bytes.length, opts);
            } else {
                return BitmapFactory.decodeByteArray(bytes, 0, bytes.length);
            }
        }
        return null;
    }

    /**
     * 流转换为数组
     */
    public static byte[] readStream(InputStream inStream)
            throws Exception {
        // Copies in 1 KiB chunks until read returns -1, then closes both streams, so the caller
        // must not reuse inStream.
        byte[] buffer = new byte[1024];
        int len = -1;
        ByteArrayOutputStream outStream = new ByteArrayOutputStream();
        while ((len = inStream.read(buffer)) != -1) {
            outStream.write(buffer, 0, len);
        }
        byte[] data = outStream.toByteArray();
        outStream.close();
        inStream.close();
        return data;
    }

    /**
     * 将url 转变位数组
     */
    public static byte[] getImage(String path) throws IOException {
        URL url = new URL(path);
        HttpURLConnection conn = (HttpURLConnection) url.openConnection();
        conn.setRequestMethod("GET");
        // Five-second read timeout; the whole body is then read into memory.
        conn.setReadTimeout(5 * 1000);
        InputStream inStream = conn.getInputStream();
        return readInputStream(inStream);
    }

    /**
     * 流转换位数组
     */
    public static byte[] readInputStream(InputStream inStream) throws IOException {
        // Unlike readStream, this closes only the output buffer; the caller owns inStream.
        byte[] buffer = new byte[1024];
        int len = -1;
        ByteArrayOutputStream outStream = new ByteArrayOutputStream();
        while ((len = inStream.read(buffer)) != -1) {
            outStream.write(buffer, 0, len);
        }
        outStream.close();
        return outStream.toByteArray();
    }

    /**
     * 裁剪 bitmap
     */
    public static boolean doCropPhoto(Activity activity, Bitmap bmp) {
        try {
            // Any exception while building or starting the intent, such as no activity handling
            // the crop action, gives false instead of propagating.
            Intent i = getCropImageIntent(bmp);
            activity.startActivityForResult(i, REQUEST_CROP_ICON);
            return true;
        } catch (Exception e) {
            return false;
        }
    }

    /**
     * 裁剪 bitmap --Intent
     */
    public static Intent getCropImageIntent(Bitmap bmp) {
        // Asks for a square 1:1 crop scaled to 128 by 128. The bitmap is passed in the "data"
        // extra, and the result is requested back as data.
        Intent intent = new Intent("com.android.camera.action.CROP");
        intent.setType("image/*");
        intent.putExtra("data", bmp);
        intent.putExtra("crop", "true");
        intent.putExtra("aspectX", 1);
        intent.putExtra("aspectY", 1);
        intent.putExtra("outputX", 128);
        intent.putExtra("outputY", 128);
        intent.putExtra("return-data", true);
        return intent;

    }

    /**
     * Soft references: the collector may clear an entry; one that holds no bitmap is loaded again.
     * Worker threads write it while the caller reads it.
     */
    Map<String, SoftReference<Bitmap>> mImageCache;

    /**
     * 不带进度
     * 通过 url 获得 bitmap
     */
    public Bitmap getPicture(String url, boolean cache) {
        // With cache false the map is neither read nor written, so every call downloads.
        Bitmap cached = getCached(url, cache);
        if (cached != null) {
            return cached;
        }
        // Runs on the calling thread, which blocks until the download ends.
        Bitmap bitmap = loadImageFromUrl(url);
        if (cache) {
            // A failed load is cached as well, as a reference to null, and loaded again next time.
            mImageCache.put(url, new SoftReference<>(bitmap));
        }
        return bitmap;
    }

    private Bitmap getCached(String url, boolean cache) {
        SoftReference<Bitmap> softReference = cache ? mImageCache.get(url) : null;
        return softReference != null ? softReference.get() : null;// SoftReference 转换为 Bitmap ，使用get()
    }

    public interface ImageCallback {
        void imageLoaded(Bitmap bitmap, String imageUrl);
    }

    /**
     * 异步获取图片，完成后回调
     */
    public Bitmap getPicture(final String url, final boolean cache,
                             final ImageCallback callback) {
        // A cache hit is returned directly and the callback is not invoked; a null return means
        // the callback will fire later.
        Bitmap cached = getCached(url, cache);
        if (cached != null) {
            return cached;
        }
        // Created on the calling thread, which must have a Looper, so imageLoaded runs there. The
        // url is echoed back so that one callback can serve several requests.
        final Handler handler = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                callback.imageLoaded((Bitmap) msg.obj, url);
            }
        };

        new Thread() {
            @Override
            public void run() {
                // The downloaded bitmap may be null; it is cached and delivered either way.
                Bitmap bm = loadImageFromUrl(url);
                if (cache) {
                    mImageCache.put(url, new SoftReference<>(bm));
                }
                Message msg = handler.obtainMessage(0, bm);
                handler.sendMessage(msg);
            }
        }.start();
        return null;
    }

    /**
     * 下载图片
     */
    private Bitmap loadImageFromUrl(String netImgUrl) {
        URL url = null;
        InputStream in = null;
        Bitmap bitmap = null;
        try {
            // A malformed url is logged and gives null before any connection is made.
            url = new URL(netImgUrl);
        } catch (MalformedURLException e) {
            e.printStackTrace();
            return null;
        }
        try {
            HttpURLConnection urlConn = (HttpURLConnection) url.openConnection();
            urlConn.setDoInput(true);
            urlConn.connect();
            in = urlConn.getInputStream();
            // decodeStream returns null for data it cannot decode, and an IOException leaves
            // bitmap null as well.
            bitmap = BitmapFactory.decodeStream(in);
            in.close();
        } catch (IOException e) {
            e.printStackTrace();
        }
        return bitmap;
    }

    public static Bitmap getCompressBmp() {
        return null;
    }
}

/*
 * Loads bitmaps from files, byte arrays and the assets folder, and rotates, scales or recompresses
 * them. File decoding goes through getNotMemoryBitmap, which retries with a coarser sample size
 * after an OutOfMemoryError. getFileBitmap then shrinks any result above a 10 MiB limit. Two
 * caches sit in front: getBmp(String) uses BitmapLruCache keyed by path, and getBmp(byte[]) uses
 * BitmapCache keyed by the MD5 of the bytes. clearCache empties only the latter.
 */
package com.evnetix.utils.bitmaputil;

import android.content.Context;
import android.content.res.AssetManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.graphics.drawable.Drawable;
import android.util.Log;

import com.evnetix.utils.StringUtil;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FilterInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

public final class BitmapUtil {
    /**
     * In bytes, 10,485,760; getFileBitmap compares it with Bitmap.getByteCount.
     */
    private static final float BITMAP_MEMORY_LIMIT = 10 * 1024 * 1024;//一张图占用内存的最大限制

    private static String TAG = "BitmapUtil";

    /**
     * 防止抛异常
     */
    private static Bitmap getNotMemoryBitmap(String filePath, int samplesize) {
        Bitmap nmbitmap = null;
        InputStream inputStream = null;
        BitmapFactory.Options op = new BitmapFactory.Options();
        // RGB_565 stores 2 bytes per pixel instead of 4, halving memory at the cost of alpha.
        op.inPreferredConfig = Bitmap.Config.RGB_565;
        // The decoder rounds inSampleSize down to a power of two, so 2 and 3 decode alike.
        op.inSampleSize = samplesize;
        final File f = new File(filePath);
        try {
            inputStream = new FileInputStream(f);
            nmbitmap = BitmapFactory.decodeStream(inputStream, null, op);
        } catch (FileNotFoundException e) {
            return null;
        } catch (OutOfMemoryError error) {
            Log.i(TAG, "getNotMemoryBitmap: error = " + samplesize);
            error.printStackTrace();
            // Recurses with samplesize + 1 until a decode fits. The recursive call opens its own
            // stream, and this one is still closed in finally.
            nmbitmap = getNotMemoryBitmap(filePath, samplesize + 1);
        } finally {
            if (inputStream != null) {
                try {
                    inputStream.close();
                } catch (IOException ie) {
                    ie.printStackTrace();
                }
            }

        }
        return nmbitmap;
    }

    /**
     * 将流转变为 byte 数组
     */
    private byte[] getBytes(InputStream is) throws IOException {
        ByteArrayOutputStream outstream = new ByteArrayOutputStream();
        byte[] buffer = new byte[1024];
        int len = -1;
        while ((len = is.read(buffer, 0, buffer.length)) != -1) {
            outstream.write(buffer, 0, len);
            outstream.flush();
        }
        return outstream.toByteArray();
    }

    /**
     * 获得图片所占用大小
     */
    public static long getBitmapSize(String filePath, int samplesize) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        options.inSampleSize = samplesize;
        BitmapFactory.decodeFile(filePath, options);
        // Estimates 4 bytes per pixel plus 16; for example, 100 by 200 gives 80,016. Only the
        // header is read and no pixels are allocated.
        return options.outHeight * options.outWidth * 4 + 16;
    }

    /**
     * 获得图片对应的大小
     */
    public static long getBitmapSize(byte[] array, int samplesize) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        options.inSampleSize = samplesize;
        BitmapFactory.decodeByteArray(array, 0, array.length, options);
        return options.outHeight * options.outWidth * 4 + 16;
    }


    /**
     * 图片旋转
     */
    public static Bitmap rotate(Bitmap bitmap, int degree) {
        int bitwidth = bitmap.getWidth();
        int bitheight = bitmap.getHeight();
        Matrix matrix = new Matrix();
        matrix.reset();
        matrix.setRotate(degree);
        // The output takes the rotated bounding box: 90 degrees turns 100 by 50 into 50 by 100,
        // and other angles enlarge it.
        Bitmap bmp = Bitmap.createBitmap(bitmap, 0, 0, bitwidth, bitheight, matrix, true);
        return bmp;
    }

    /**
     * 资源文件转变为 bitmap
     */
    public static Bitmap getAssetsBitmap(Context context, String fileName) throws IOException {
        AssetManager assets = context.getResources().getAssets();
        // Reads from the assets "drawable" folder, whereas getAssetsBmp takes the path as given.
        InputStream inputStream = assets.open(
                "drawable" + File.separator + fileName);
        return BitmapFactory.decodeStream(inputStream);
    }

    /**
     * 通过文件路径获得 bitmap，带内存缓存
     */
    public static synchronized Bitmap getBmp(String filePath) {
        // The method lock serializes lookup, decode and insert. Two concurrent calls for one path
        // decode it only once, but calls for different paths also wait on each other.
        Bitmap bitmap = BitmapLruCache.getInstance().getBitmap(filePath);
        if (bitmap == null) {
            try {
                bitmap = getFileBitmap(filePath);
                // A null bitmap makes LruCache.put throw NullPointerException, which is caught
                // below, so a failed load returns null and is never cached.
                BitmapLruCache.getInstance().putBitmap(filePath, bitmap);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return bitmap;
    }

    /**
     * 获得 bitmap 通过二进制流数组
     */
    public static Bitmap getBmp(byte[] data) {
        BitmapCache bc = BitmapCache.getInstance();

        // Identical bytes give the same key, so duplicate images share one cached bitmap; each
        // call still hashes the whole array.
        String md5 = md5(data); //用 md5 处理图片
        // contain also turns away cleared or recycled entries, so a stale entry is decoded again
        // and replaced by putBmp.
        if (bc.contain(md5)) {
            return bc.getBmp(md5);
        } else {
            try {
                // Decodes at full size and falls back to coarser sampling on OutOfMemoryError; a
                // null result is still stored.
                Bitmap notMemoryByteBitmap = getNotMemoryByteBitmap(data, 1);
                return bc.putBmp(md5, notMemoryByteBitmap);
            } catch (Exception e) {
                return null;
            }
        }
    }

    /**
     * 对数据采用md5处理
     */
    public static String md5(byte[] data) {
        MessageDigest mdInst;
        try {
            mdInst = MessageDigest.getInstance("MD5");
            mdInst.update(data);
            return StringUtil.toHexString(mdInst.digest());
        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
            return "";
        }
    }

    /**
     * 资源文件 获得 drawable
     */
    public static Drawable getDw(Context context, String filePath) {
        return getAssetsDw(context, filePath);
    }

    /**
     * 获得bitmap 通过二进制
     */
    public static Bitmap getByteBitmap(byte[] data) {
        // Returns null when the bytes do not form a decodable image.
        return BitmapFactory.decodeByteArray(data, 0, data.length);
    }

    /**
     * 二进制文件 防止抛异常
     */
    public static Bitmap getNotMemoryByteBitmap(byte[] data, int samplesize) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inSampleSize = samplesize;
        Bitmap nmbitmap = null;
        try {
            nmbitmap = BitmapFactory.decodeByteArray(data, 0, data.length, options);
        } catch (OutOfMemoryError e) {
            e.printStackTrace();
            // Same retry as getNotMemoryBitmap, but with the default ARGB_8888 config and no
            // stream to close.
            nmbitmap = getNotMemoryByteBitmap(data, samplesize + 1);
        }
        return nmbitmap;
    }

    /**
     * 读取文件图片，超过内存限制时按比例缩小
     */
    public static Bitmap getFileBitmap(String filePath) {
        int bytecount = 0;
        // A missing file or undecodable data gives null here, which getByteCount turns into the
        // NullPointerException handled below.
        Bitmap nmbitmap = getNotMemoryBitmap(filePath, 1);

        try {
            bytecount = nmbitmap.getByteCount();
        } catch (NullPointerException e) {
            e.printStackTrace();
            return null;
        }
        float size = 1.0f;
        // For example, a 5120 by 4096 RGB_565 bitmap is 41,943,040 bytes, four times the limit.
        // size becomes 0.5, and the copy is 2560 by 2048, exactly 10,485,760 bytes.
        if (bytecount > BITMAP_MEMORY_LIMIT) {
            // Both sides scale, so memory shrinks by the square of the factor.
            size = (float) Math.sqrt(BITMAP_MEMORY_LIMIT / bytecount);
        }
        Log.i(TAG, "getFileBitmap: size=" + size);
        Matrix matrix = new Matrix();
        matrix.setScale(size, size);
        try {
            nmbitmap = Bitmap.createBitmap(nmbitmap, 0, 0, nmbitmap.getWidth(), nmbitmap.getHeight(), matrix, true);
        } catch (OutOfMemoryError error) {
        }
        return nmbitmap;
    }


    public static void clearCache() {
        // Empties BitmapCache only; the LRU cache used by getBmp(String) keeps its entries.
        BitmapCache.getInstance().clearCache();
    }

    /**
     * 资源文件 转变位 bitmap
     */
    public static Bitmap getAssetsBmp(Context context, String fileName) {
        InputStream inputStream = null;
        Bitmap bitmap = null;
        try {
            inputStream = context.getAssets().open(fileName);
            // A missing asset is logged and gives null.
            bitmap = BitmapFactory.decodeStream(inputStream);
            inputStream.close();
        } catch (IOException e) {
            e.printStackTrace();
        }
        return bitmap;
    }

    /**
     * 资源文件 转变位 drawable
     */
    public static Drawable getAssetsDw(Context context, String fileName) {
        InputStream inputStream = null;
        Drawable drawable = null;
        try {
            inputStream = context.getAssets().open(fileName);
            // The second argument is only a source name for the drawable.
            drawable = Drawable.createFromStream(inputStream, "pic");
            inputStream.close();
        } catch (IOException e) {
            e.printStackTrace();
        }
        return drawable;
    }

    /**
     * 压缩图片 100 kb
     */
    public Bitmap compressImage(Bitmap image) {
        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        image.compress(Bitmap.CompressFormat.JPEG, 100, baos);
        int options = 100;
        // Quality drops by 10 per pass, down to 0, until the JPEG is at most 100 KB by integer
        // division; up to 103 423 bytes still counts as 100.
        while (baos.toByteArray().length / 1024 > 100 && options > 0) {
            baos.reset();
            options -= 10;
            image.compress(Bitmap.CompressFormat.JPEG, options, baos);
        }
        ByteArrayInputStream isBm = new ByteArrayInputStream(baos.toByteArray());
        // Decoding the recompressed JPEG gives a bitmap of the original width and height; only the
        // encoded size was bounded, not its memory.
        Bitmap bitmap = BitmapFactory.decodeStream(isBm, null, null);
        return bitmap;
    }

    /**
     * 缩放比例
     */
    public static Bitmap scaleImage(Bitmap srcImage, int dstWidth,
                                    int dstHeight, boolean filter) {
        int bmpWidth = srcImage.getWidth();
        int bmpHeight = srcImage.getHeight();
        Matrix matrix = new Matrix();
        float scalewidth = (float) dstWidth / bmpWidth;
        float scaleHeight = (float) dstHeight / bmpHeight;
        if (filter) {
            // With filter on and both axes shrinking, the smaller factor is used for both to keep
            // the aspect ratio. For example, 400 by 200 into 100 by 100 gives 0.25 on each axis
            // and a 100 by 50 result. Otherwise each axis stretches to its own target.
            if (scalewidth < 1.0f && scaleHeight < 1.0f) {
                scalewidth = Math.min(scalewidth, scaleHeight);
                scaleHeight = scalewidth;
            }
        }
        matrix.postScale(scalewidth, scaleHeight);
        Bitmap dstbmp = Bitmap.createBitmap(srcImage, 0, 0, bmpWidth, bmpHeight, matrix, true);
        return dstbmp;
    }

    /**
     * 过滤网络图片
     */
    public static class PlurkInputStream extends FilterInputStream {
        protected PlurkInputStream(InputStream in) {
            super(in);
        }

        @Override
        public int read(byte[] buffer, int offset, int length) throws IOException {
            // For each index i from 6 up to buffer.length - 5 that holds 44, the bytes at i+1 and
            // i+3 are each set to 0 when they lie in 1..48 and the byte after them is 0. The
            // returned count is unchanged.
            int count = super.read(buffer, offset, length);
            for (int i = 6; i < buffer.length - 4; i++) {
                if (buffer[i] == 44) {
                    if (buffer[i + 2] == 0 && buffer[i + 1] > 0
                            && buffer[i + 1] <= 48) {
                        buffer[i + 1] = 0;
                    }
                    if (buffer[i + 4] == 0 && buffer[i + 3] > 0
                            && buffer[i + 3] <= 48) {
                        buffer[i + 3] = 0;
                    }
                }
            }
            return count;
        }
    }

}

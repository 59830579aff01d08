/*
 * Decodes an image file on a new thread through BitmapUtil.getFileBitmap and hands the result,
 * which may be null, to a callback on the thread that called loadCompletePicture.
 */
package com.evnetix.utils.bitmaputil;

import android.graphics.Bitmap;
import android.os.Handler;
import android.os.Message;
import android.util.Log;

public class BitmapLoad {
    private Bitmap bitmap;

    public void loadCompletePicture(final String filePath, final ImageCallback imageCallback) {
        // The no-argument Handler binds to the calling thread's Looper, so the caller must be on a
        // Looper thread such as the main thread.
        final Handler handler = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                imageCallback.imageLoaded((Bitmap) msg.obj);
            }
        };

        new Thread() {
            @Override
            public void run() {
                Log.i("BitmapLoad", "run: ");
                bitmap = BitmapUtil.getFileBitmap(filePath);
                Message msg = handler.obtainMessage(0, bitmap);
                handler.sendMessage(msg);
            }
        }.start();
    }

    public interface ImageCallback {
        void imageLoaded(Bitmap bitmap);
    }
}

/*
 * Sends every log call to logcat and, on a worker thread, into LogDbManager's per-day tables. init
 * starts that worker, which opens the LogDbManager, then makes a Handler on its own Looper and
 * loops. d, i, w and e pass level, tag and text to the handler through sendMsg before writing to
 * logcat on the caller's thread. thread, handler and dbManager are static; sendMsg drops entries
 * while handler is still null, so early calls appear only in logcat. close runs the database
 * shutdown after queued entries and ends the loop.
 */
package com.meltevan.newlog;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.util.Log;

public class Wlog {
    public static final int DEBUG = 0;
    public static final int INFO = 1;
    public static final int WARN = 2;
    public static final int ERROR = 3;
    private static Thread thread;
    private static Handler handler;
    private static LogDbManager dbManager;

    public static void init(final Context context) {
        // Only starts a worker when none is alive, so repeated init calls share one thread and one
        // database.
        if (thread == null || !thread.isAlive()) {
            thread = new Thread() {
                @Override
                public void run() {
                    try {
                        // Runs on the worker, so the database open and old-table cleanup don't
                        // block the caller; on failure dbManager stays null and handleMessage
                        // ignores all messages.
                        dbManager = new LogDbManager(context);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    Looper.prepare();
                    // Built after Looper.prepare, so it delivers messages on the worker thread.
                    handler = new Handler() {
                        @Override
                        public void handleMessage(Message msg) {
                            // Index 0 is the tag and index 1 the text, as sendMsg packs them; the
                            // level travels in msg.what.
                            String[] tagAndTxt = (String[]) msg.obj;
                            if (dbManager != null) {
                                dbManager.log(msg.what, tagAndTxt[0], tagAndTxt[1]);
                            }
                        }
                    };
                    Looper.loop();
                }
            };

            thread.start();
        }
    }

    private static void sendMsg(int level, String tag, String txt) {
        if (handler == null) return;
        Message msg = handler.obtainMessage();
        msg.what = level;
        msg.obj = new String[]{tag, txt};
        handler.sendMessage(msg);
    }

    public static void d(String tag, String txt) {
        sendMsg(DEBUG, tag, txt);
        Log.d(tag, txt);
    }

    public static void i(String tag, String txt) {
        sendMsg(INFO, tag, txt);
        Log.i(tag, txt);
    }

    public static void w(String tag, String txt) {
        sendMsg(WARN, tag, txt);
        Log.w(tag, txt);
    }

    public static void e(String tag, String txt) {
        sendMsg(ERROR, tag, txt);
        Log.e(tag, txt);
    }

    public static LogDbManager get() {
        return dbManager;
    }

    public static void close() {
        if (handler != null) {
            // This runnable is queued before quitSafely, which still runs messages already in the
            // queue, so earlier entries are stored first.
            handler.post(new Runnable() {
                @Override
                public void run() {
                    if (dbManager != null) dbManager.close();
                    dbManager = null;
                }
            });
            handler.getLooper().quitSafely();
        }
    }
}

/*
 * Holds failed transfer conversations and resubmits them after a delay. add stamps each
 * conversation with a due time 20 s ahead, appends it to the list and indexes its message by local
 * path. A Timer started by startTimer fires every 2 s. Each tick takes the held conversation, or
 * else the head of the list, and gives it back to its ConversationHandler as a download or upload
 * once it is due. A conversation that is not yet due stays in msg and is tried again on later
 * ticks, so list items wait behind it; stopTimer cancels the timer and empties both collections.
 */
package com.evvato.filetransfer.transfer;

import android.util.Log;

import com.evvato.filetransfer.bean.ConversationMessage;
import com.evvato.filetransfer.bean.ExceptionConversation;
import com.evvato.filetransfer.utils.MyList;

import java.util.Collections;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;
import java.util.TreeMap;

public class ExceptionTaskManager {
    /**
     * Delay in milliseconds added to the current time by add: 20000 ms is 20 s.
     */
    public static final long interval = 20000;

    private static ExceptionTaskManager manager;

    private Timer timer;

    private MyList<ExceptionConversation> excepList = new MyList<>();

    /**
     * Keyed by local path, so a second add for the same path replaces the earlier message, and
     * remove then matches only the latest one.
     */
    private Map<String, ConversationMessage> exceptionMap = Collections.synchronizedMap(new TreeMap<String, ConversationMessage>());

    private ExceptionTaskManager() {

    }

    public synchronized static ExceptionTaskManager getManager() {
        if (manager == null) {
            manager = new ExceptionTaskManager();
        }
        return manager;
    }

    public void startTimer() {
        timer = new Timer();
        // First run after 2000 ms, then every 2000 ms on the Timer's own thread.
        timer.schedule(new TimerTask() {
            @Override
            public void run() {
                // A conversation already taken but not yet due goes first, so it is not lost when
                // the list is read again.
                if (msg == null) {
                    ExceptionConversation removeFirst = excepList.removeFirst();
                    doTask(removeFirst);
                } else {
                    Log.d("test2", "msg" + String.valueOf(msg));
                    doTask(msg);
                }
            }
        }, 2000, 2000);
    }

    public void stopTimer() {
        if (timer != null) {
            timer.cancel();
            Log.i("exit", "异常 会话 定时器   释放");
            timer = null;
        }
        excepList.clear();
        exceptionMap.clear();
    }

    /**
     * Written by the timer thread in doTask and cleared by remove, so both sides share it.
     */
    private ExceptionConversation msg = null;
    private long currentTime = 0;

    /**
     * Compares now with the stamped due time, e.g. added at t=1000 gives time 21000; a tick at
     * 19000 keeps it in msg and a tick at 21000 resubmits it. Once due, msg is cleared even when
     * the handler is null, so such a conversation is dropped.
     */
    private void doTask(ExceptionConversation msg) {
        ConversationMessage message = msg.getMessage();
        String fileName = message.getRemoteName();
        String localFilePath = message.getLocalFilePath();
        boolean isDownload = message.isDownload();
        long time = msg.getTime();
        ConversationHandler handler = msg.getHandler();
        currentTime = System.currentTimeMillis();
        if (currentTime >= time) {
            if (isDownload) {
                if (handler != null) {
                    handler.addDownloadTask(fileName, localFilePath);
                    Log.i("test2", "一个异常会话重新开始 remoteName " + fileName + " localFilePath " + localFilePath);
                }
            } else {
                if (handler != null) {
                    // The upload call takes the local path first and the remote name second, the
                    // reverse of addDownloadTask.
                    handler.addUploadTask(localFilePath, fileName);
                    Log.i("test2", "一个异常会话重新开始 localFilePath " + localFilePath + " remoteName " + fileName);
                }
            }
            this.msg = null;
        } else {
            this.msg = msg;
        }
    }

    /**
     * Returns now plus the given delay; add uses it to set the due time.
     */
    private long getInteval(long inteval) {
        long currentTime = System.currentTimeMillis();
        return inteval + currentTime;
    }

    public void add(ExceptionConversation msg) {
        msg.setTime(getInteval(interval));
        excepList.add(msg);
        ConversationMessage message = msg.getMessage();
        String localFilePath = message.getLocalFilePath();
        exceptionMap.put(localFilePath, message);
    }

    public void remove(String localFilePath) {
        ConversationMessage message = exceptionMap.get(localFilePath);
        if (message != null) {
            try {
                // Matches by reference to the indexed message, not by path, so only that exact
                // message's conversations leave the list.
                excepList.removeIf(conversation -> conversation.getMessage() == message);
                // The timer may already hold it, waiting for its time.
                if (msg != null && msg.getMessage() == message) {
                    msg = null;
                }
                exceptionMap.remove(localFilePath);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }
}

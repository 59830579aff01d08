/*
 * Shows rows of a day log table as plain TextViews in a list. Column 1 is read as the
 * epoch-millisecond time and column 4 as the message, which matches the column order
 * LogDbManager.createTable defines when all columns are queried.
 */
package com.meltevan.newlog;

import android.content.Context;
import android.database.Cursor;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CursorAdapter;
import android.widget.TextView;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class LogCursorAdaoter extends CursorAdapter {
    public LogCursorAdaoter(Context context, Cursor c, boolean autoRequery) {
        super(context, c, autoRequery);
    }

    @Override
    public View newView(Context context, Cursor cursor, ViewGroup parent) {
        TextView view = new TextView(context);
        // CursorAdapter calls bindView right after newView, so this raw text, with the time as a
        // bare millisecond count, is replaced at once.
        view.setText(cursor.getString(1) + " " + cursor.getString(2)
                + " " + cursor.getString(3) + " " + cursor.getString(4));
        return view;
    }

    @Override
    public void bindView(View view, Context context, Cursor cursor) {
        // For example, a time of 0 becomes the start of 1970 shifted to the device time zone,
        // followed by a space and the message.
        String msg = toString(cursor.getLong(1)) + " " + cursor.getString(4);
        ((TextView) view).setText(msg);
    }

    public static String toString(long time) {
        return dateFormat.format(new Date(time));
    }

    static final SimpleDateFormat dateFormat = new SimpleDateFormat(
            "yyyy-MM-dd HH:mm:ss", Locale.CHINA);
}

/*
 * Stores log entries in one SQLite table per calendar day, named "t_" plus the date as yyyy_MM_dd,
 * in the database LogDbHelper opens. The constructor opens the database, creates that day's table
 * with an insert trigger that records each new tag in the shared tag table, and drops day tables
 * older than the keep window. log inserts into the table chosen at construction, getLog reads
 * filtered rows from it, and getTypes lists the recorded tags. todayTable is never recomputed, so
 * an instance kept past midnight goes on writing to the table of the day it was built.
 */
package com.meltevan.newlog;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteCantOpenDatabaseException;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

public class LogDbManager {
    static final SimpleDateFormat dateFormat = new SimpleDateFormat(
            "yyyy_MM_dd", Locale.CHINA);
    private SQLiteDatabase database;
    private LogDbHelper dbHelper;
    /**
     * 60000 ms.
     */
    private static final int MINUTE = 1 * 60 * 1000;
    private static final int KEEP_DAYS = 3;
    private String todayTable;

    public LogDbManager(Context context) {
        dbHelper = new LogDbHelper(context);
        // getReadableDatabase normally hands back a writable database; the table creation,
        // trigger, inserts and drops below all write through it.
        database = dbHelper.getReadableDatabase();
        todayTable = "t_" + today();
        // Today's table is created before old ones are cleared; its date is never below the limit,
        // so the cleanup keeps it.
        createTable(todayTable);
        clearOldTable();
    }

    public void close() {
        if (database != null)
            database.close();
    }

    public static String today() {
        return dateFormat.format(new Date(System.currentTimeMillis()));
    }

    /**
     * Example: minutes = 5 gives now - 300000 ms. minutes times MINUTE is int math and overflows
     * above 35791 minutes. The bound strings are compared as numbers because the columns have
     * numeric affinity.
     */
    public Cursor getLog(int minutes, int level, String tag) {
        long sinceTime = System.currentTimeMillis() - minutes * MINUTE;
        String timeString = sinceTime + "";
        String levelString = level + "";
        // All three filters must match, and only today's table is searched, so a window reaching
        // back past midnight finds no rows from the day before.
        return database.query(todayTable, null, LogDbHelper.COLUME_TIME
                + ">? and " + LogDbHelper.COLUME_LEVEL + "=? and "
                + LogDbHelper.COLUME_TAG + "=?", new String[]{timeString,
                levelString, tag}, null, null, null);
    }

    /**
     * Gives an empty array if the query throws; otherwise the array holds one tag per row of the
     * tag table, in cursor order.
     */
    public String[] getTypes() {
        String[] strings = new String[0];
        Cursor cursor = null;
        try {
            cursor = database.query(LogDbHelper.TABLE_TYPE, null, null, null,
                    null, null, null);
            strings = new String[cursor.getCount()];
            while (cursor.moveToNext()) {
                // getPosition runs from 0 to count minus 1, so it indexes the array directly.
                strings[cursor.getPosition()] = cursor.getString(0);
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (cursor != null)
                cursor.close();
        }

        return strings;
    }

    public void log(int level, String tag, String message) {
        ContentValues values = new ContentValues();
        values.put(LogDbHelper.COLUME_LEVEL, level);
        // Stored as epoch milliseconds, the unit getLog compares against and the cursor adapter
        // formats.
        values.put(LogDbHelper.COLUME_TIME, System.currentTimeMillis());
        values.put(LogDbHelper.COLUME_TAG, tag);
        values.put(LogDbHelper.COLUME_MESSAGE, message);
        try {
            // Each insert fires the table's trigger, which also records the tag in the tag table.
            database.insert(todayTable, null, values);
        } catch (SQLiteCantOpenDatabaseException e) {
            // The entry is not inserted; only this logcat line remains.
            Log.i("log", "数据库打开失败,重新插入");
        }

    }

    private void createTable(String tabName) {
        Cursor cursor = null;
        try {
            // Creates the table and its trigger only when sqlite_master has no table of that name,
            // so a table from an earlier start is reused as it is.
            cursor = database.query("sqlite_master", null, "type=? AND name=?",
                    new String[]{"table", tabName}, null, null, null);
            if (cursor.getCount() <= 0) {
                // Column order _id, time, level, tag, message fixes the cursor indexes used when
                // rows are displayed.
                database.execSQL("create table "
                        + tabName
                        + " (_id integer  auto_increment, "
                        + LogDbHelper.COLUME_TIME
                        + " long not null , "
                        + LogDbHelper.COLUME_LEVEL
                        + " integer not null,"
                        + LogDbHelper.COLUME_TAG
                        + " varchar(50) not null ,"
                        + LogDbHelper.COLUME_MESSAGE
                        + " varchar(50),"
                        + "primary key ('_id'));");
                createTrigger(tabName);
            }
        } finally {
            if (cursor != null)
                cursor.close();
        }
    }

    private void createTrigger(String tabName) {
        String triggerName = tabName + "_type";
        // After each row is added, its tag goes into the tag table; INSERT OR IGNORE skips tags
        // already there instead of failing on the key.
        database.execSQL("CREATE TRIGGER " + triggerName + " AFTER INSERT ON "
                + tabName + " BEGIN INSERT OR IGNORE INTO " + LogDbHelper.TABLE_TYPE
                + " (name) VALUES (new." + LogDbHelper.COLUME_TAG + "); END;");
    }

    private void clearOldTable() {
        String[] strings = new String[0];
        Cursor cursor = null;
        try {
            // Lists every table in the database, including the tag table and all day tables.
            cursor = database.query("sqlite_master", new String[]{"name"}, "type=?",
                    new String[]{"table"}, null, null, null);
            strings = new String[cursor.getCount()];
            while (cursor.moveToNext()) {
                strings[cursor.getPosition()] = cursor.getString(0);
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (cursor != null)
                cursor.close();
        }
        // Counted in calendar days on the clock today() reads: a table is kept back to the day
        // KEEP_DAYS days before today, so four days in all.
        Calendar limitDay = Calendar.getInstance();
        limitDay.setTimeInMillis(System.currentTimeMillis());
        limitDay.add(Calendar.DAY_OF_MONTH, -KEEP_DAYS);
        // Removing the underscores turns yyyy_MM_dd into an eight-digit yyyyMMdd number, which
        // orders the same way the dates do.
        int limitDate = Integer.parseInt(dateFormat.format(limitDay.getTime()).replace("_", ""));
        for (String string : strings) {
            // A day table name such as t_yyyy_MM_dd keeps only its digits, giving a number in the
            // same form as limitDate.
            String num = string.replaceAll("[\\D]", "");
            try {
                // A name with no digits, such as t_type, leaves an empty string; parseInt throws
                // and the catch below skips that table.
                int tableTime = Integer.parseInt(num);
                // Strictly less than, so the table dated exactly on the limit day is kept.
                if (tableTime < limitDate) {
                    database.execSQL("drop table if exists " + string);
                    // The name matches the one createTrigger gives.
                    database.execSQL("drop trigger if exists " + string
                            + "_type");
                }
            } catch (NumberFormatException e) {
            }
        }
    }
}

/*
 * Opens the log database "log.db" in the directory that NiisPlayerFilePath.getLogPath() returns,
 * at schema version 1. On first creation it makes only the tag table; LogDbManager adds one log
 * table per day.
 */
package com.meltevan.newlog;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.meltevan.preference.NiisPlayerFilePath;

public class LogDbHelper extends SQLiteOpenHelper {
    public static final String TABLE_TYPE = "t_type";
    public static final String COLUME_LEVEL = "level";
    public static final String COLUME_TIME = "time";
    public static final String COLUME_TAG = "tag";
    public static final String COLUME_MESSAGE = "message";
    public static final String COLUME_NAME = "name";
    private static final String DATABASE_NAME = "log.db";
    private static final int DATABASE_VERSION = 1;
    /**
     * Read once, when the class loads.
     */
    private static final String DBPATH = NiisPlayerFilePath.getLogPath();

    public LogDbHelper(Context context) {
        super(context, DBPATH + "/" + DATABASE_NAME, null, DATABASE_VERSION);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        // name is the primary key, so the per-day insert triggers' INSERT OR IGNORE keeps each tag
        // only once.
        db.execSQL("create table " + TABLE_TYPE
                + " (" + COLUME_NAME + " varchar(50)," + "primary key ('"
                + COLUME_NAME + "'));");
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
    }
}

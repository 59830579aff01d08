/*
 * Singleton gateway to two tables of file records, one per storage root, where each row holds a
 * file path and its modify time. init must run before any other method because each of them uses
 * dbOpenHelper. insert, update, delete and find pick the table by whether the path contains
 * DatabaseHelper.BUILDIN_ROOT. query picks it from DatabaseHelper.ROOT_PATH and returns rows
 * oldest first for DiskManager's cleanup. update calls find, then inserts or updates.
 */
package com.evvato.transfer.db;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;


import java.util.LinkedList;
import java.util.List;

public class DBManeger {
    // 使用单例模式
    private static DBManeger dbManeger = null;
    private DatabaseHelper dbOpenHelper;

    private DBManeger() {
    }

    /**
     * Synchronized so concurrent first calls cannot create two instances.
     */
    public static synchronized DBManeger getDBManeger() {
        if (dbManeger == null) {
            dbManeger = new DBManeger();
        }
        return dbManeger;
    }

    public void init(Context context) {
        // Only the first call creates the helper; later contexts are ignored.
        if (dbOpenHelper == null) {
            dbOpenHelper = new DatabaseHelper(context);
            // Opening the database here runs onCreate or onUpgrade, and with them the
            // resource-folder scan, during init rather than on the first query.
            dbOpenHelper.getReadableDatabase();
        }
    }

    public void insert(String filePath, String modifytime) {
        SQLiteDatabase db = dbOpenHelper.getWritableDatabase();
        String tableName;
        // A substring test: if BUILDIN_ROOT were "/a", both "/a/x.mp4" and "/b/a/x.mp4" would go
        // to sdcard_table, while "/b/x.mp4" would go to extsd_table.
        if (filePath.contains(DatabaseHelper.BUILDIN_ROOT)) {
            tableName = DatabaseHelper.TABLE_SDCARD;
        } else {
            tableName = DatabaseHelper.TABLE_TF;
        }
        // Path and time are bound as arguments; only the table name is joined into the SQL.
        db.execSQL("insert into " + tableName + " (filename,modifytime) values(?,?)", new Object[] { filePath, modifytime });
    }

    public List<FileBean> query() {
        List<FileBean> list = new LinkedList<FileBean>();
        SQLiteDatabase db = dbOpenHelper.getReadableDatabase();
        String tableName;
        // The table depends only on ROOT_PATH and not on any argument, so one fixed table is
        // returned.
        if (DatabaseHelper.ROOT_PATH.contains(DatabaseHelper.BUILDIN_ROOT)) {
            tableName = DatabaseHelper.TABLE_SDCARD;
        } else {
            tableName = DatabaseHelper.TABLE_TF;
        }
        // Rows written by DatabaseHelper use the yyyy-MM-dd HH:mm:ss format, whose text order
        // matches time order, so the first row is the oldest.
        Cursor cursor = db.rawQuery("select * from " + tableName + " order by modifytime", null);
        while (cursor.moveToNext()) {
            String filename = cursor.getString(cursor.getColumnIndex("filename"));
            String modifytime = cursor.getString(cursor.getColumnIndex("modifytime"));
            FileBean fileBean = new FileBean(filename, modifytime);
            list.add(fileBean);
        }
        cursor.close();
        return list;
    }

    public void update(String filePath, String modifytime) {
        SQLiteDatabase db = dbOpenHelper.getWritableDatabase();
        String tableName;
        if (filePath.contains(DatabaseHelper.BUILDIN_ROOT)) {
            tableName = DatabaseHelper.TABLE_SDCARD;
        } else {
            tableName = DatabaseHelper.TABLE_TF;
        }
        // find uses the same table rule, so the existence check and the write hit the same table.
        List<FileBean> find = find(filePath);
        // With no row, the modifytime argument is inserted.
        if (find.size() == 0) {
            insert(filePath, modifytime);
        } else {
            // Updates every row with this filename, since filename is not unique.
            db.execSQL("update " + tableName + " set modifytime=? where filename=?", new Object[] { modifytime, filePath });
        }
    }

    public void delete(String filePath) {
        SQLiteDatabase db = dbOpenHelper.getWritableDatabase();
        String tableName;
        if (filePath.contains(DatabaseHelper.BUILDIN_ROOT)) {
            tableName = DatabaseHelper.TABLE_SDCARD;
        } else {
            tableName = DatabaseHelper.TABLE_TF;
        }
        // SQLite column names ignore case, so fileName matches the filename column.
        db.execSQL("delete from " + tableName + " where fileName=?", new Object[] { filePath });
    }

    public List<FileBean> find(String filePath) {
        List<FileBean> list = new LinkedList<FileBean>();
        SQLiteDatabase db = dbOpenHelper.getReadableDatabase();
        String tableName;
        if (filePath.contains(DatabaseHelper.BUILDIN_ROOT)) {
            tableName = DatabaseHelper.TABLE_SDCARD;
        } else {
            tableName = DatabaseHelper.TABLE_TF;
        }
        // Returns every matching row, which can be more than one because the schema does not make
        // filename unique.
        Cursor cursor = db.rawQuery("select * from " + tableName + " where filename=?", new String[] { filePath });
        while (cursor.moveToNext()) {
            String filename = cursor.getString(cursor.getColumnIndex("filename"));
            String modifytime = cursor.getString(cursor.getColumnIndex("modifytime"));
            FileBean fileBean = new FileBean(filename, modifytime);
            list.add(fileBean);
        }
        cursor.close();
        return list;
    }

}

/*
 * Opens filetransfer.db under NiisPlayerFilePath's resource path. When the database is created or
 * upgraded, it drops the transfer table, creates sdcard_table and extsd_table, and fills them by
 * walking the Meltevan/resource folders under both storage roots. Each regular file found, except
 * paths ending in md5 or tp_, gets a row with its path and the current time, in the table chosen
 * by whether the path contains BUILDIN_ROOT. onCreate and onUpgrade set the db field before
 * scanning because addFilesIntoSQLUnderThisDir inserts through it, so the scan depends on being
 * run from those callbacks.
 */
package com.evvato.transfer.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

import com.evnetix.utils.StringUtil;
import com.meltevan.preference.NiisPlayerFilePath;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Date;

public class DatabaseHelper extends SQLiteOpenHelper {

    private static final String EXT_TEMPFILE = "tp_";
    private static final String EXT_MD5 = "md5";
    private static final String TABLE_NAME_TRANSFER = "transfer";
    private static final String DB_NAME = "filetransfer.db";
    private static final String FIELD_FILENAME = "filename";
    private static final String FIELD_MODIFY_TIME = "modifytime";
    public static final String TABLE_TF = "extsd_table";
    public static final String TABLE_SDCARD = "sdcard_table";

    /**
     * Both roots are read once, when the class is loaded, and stay fixed afterwards.
     */
    public static final String BUILDIN_ROOT = NiisPlayerFilePath.getSDcard();
    public static final String EXTERNAL_ROOT = NiisPlayerFilePath.getUsablePath();
    // 文件路径起点录制选择的可用位置根路径
    public static final String ROOT_PATH = EXTERNAL_ROOT;
    /**
     * Opening an existing database whose stored version is lower than this runs onUpgrade.
     */
    private static final int version = 2;
    private SQLiteDatabase db;

    public DatabaseHelper(Context context) {
        // With an absolute path as the name, the database file lives in the resource directory
        // instead of the app's database directory.
        super(context, NiisPlayerFilePath.getResourcePath() + "/" + DB_NAME, null, version);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        this.db = db;
        // 删除以前存在的传送表
        db.execSQL("DROP TABLE IF EXISTS " + TABLE_NAME_TRANSFER + " ;");
        // 创建本体存储种类表
        db.execSQL("create table " + TABLE_SDCARD + "(id integer auto_increment ,filename varchar(100) not null , modifytime datatime not null ,primary key ('id'));");
        // 创建扩展存储种类表
        db.execSQL("create table " + TABLE_TF + "(id integer auto_increment ,filename varchar(100) not null , modifytime datatime not null ,primary key ('id'));");
        Log.i("db", "-----------------------创建了数据库----");
        // 根据资源目录中的文件填充数据表
        addAllFileInResourceDir();
    }

    public void addAllFileInResourceDir() {
        String externalResourceDirPath = EXTERNAL_ROOT + File.separator + "Meltevan" + File.separator + "resource";
        String buildinResourceDirPath = BUILDIN_ROOT + File.separator + "Meltevan" + File.separator + "resource";

        File externalFile = new File(externalResourceDirPath);
        // For a directory, canExecute means it can be entered, which listing its files needs.
        if (externalFile.exists() && externalFile.canExecute()) {
            addFilesIntoSQLUnderThisDir(externalFile.getPath());
        }
        File buildinFile = new File(buildinResourceDirPath);
        if (buildinFile.exists() && buildinFile.canExecute()) {
            addFilesIntoSQLUnderThisDir(buildinFile.getPath());
        }
    }

    public void addFilesIntoSQLUnderThisDir(String dirPath) {
        Log.i("db", dirPath + "    " + BUILDIN_ROOT);
        String tableName; // 表名
        // Each recursive call repeats this test on its own path, and a subfolder path still
        // contains its parent's root, so the whole tree goes to one table.
        if (dirPath.contains(BUILDIN_ROOT)) {
            tableName = TABLE_SDCARD;
        } else {
            tableName = TABLE_TF;
        }
        if (StringUtil.isNull(dirPath)) {
            return;
        }
        File dir = new File(dirPath);
        if (dir.exists() && dir.isDirectory()) {
            File[] files = dir.listFiles();
            // listFiles returns null when the folder cannot be read.
            if (files == null) {
                return;
            }
            for (File file : files) {
                if (file.isDirectory()) {
                    addFilesIntoSQLUnderThisDir(file.getPath());
                } else if (file.isFile() && filterFile(file)) {
                    // The stored time is the moment of the scan, not the file's own last-modified
                    // time.
                    SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
                    String time = sdf.format(new Date());
                    ContentValues value = new ContentValues();
                    value.put(FIELD_FILENAME, file.getPath());
                    value.put(FIELD_MODIFY_TIME, time);
                    // SQLiteDatabase.insert reports failure by returning -1 instead of throwing.
                    db.insert(tableName, null, value);
                }
            }
        }
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // Runs the same steps as onCreate on the upgraded database.
        this.db = db;
        // 删除以前存在的传送表
        db.execSQL("DROP TABLE IF EXISTS " + TABLE_NAME_TRANSFER + " ;");
        // 创建本体存储种类表
        db.execSQL("create table " + TABLE_SDCARD + "(id integer auto_increment ,filename varchar(100) not null , modifytime datatime not null ,primary key ('id'));");
        // 创建扩展存储种类表
        db.execSQL("create table " + TABLE_TF + "(id integer auto_increment ,filename varchar(100) not null , modifytime datatime not null ,primary key ('id'));");
        Log.i("db", "-----------------------数据库升级了----");
        // 根据资源目录中的文件填充数据表
        addAllFileInResourceDir();
    }

    private boolean filterFile(File file) {
        String filePath = file.getPath();
        // Only the end of the whole path is tested: ".../clip.md5" and ".../clipmd5" are skipped,
        // while ".../tp_clip.mp4" is kept.
        if (filePath.endsWith(EXT_MD5) || filePath.endsWith(EXT_TEMPFILE)) {
            return false;
        }
        return true;
    }

}

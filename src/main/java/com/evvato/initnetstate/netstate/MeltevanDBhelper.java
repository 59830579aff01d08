/*
 * Opens the SQLite database behind the preference provider and creates one table of name/value
 * strings keyed by name.
 */
package com.evvato.initnetstate.netstate;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

public class MeltevanDBhelper extends SQLiteOpenHelper {

	private static final String DATABASE_NAME = "preference.db";
	private static final int DATABASE_VERSION = 3;

	public MeltevanDBhelper(Context context, String name, SQLiteDatabase.CursorFactory factory,
			int version) {
		// The name, factory and version arguments are ignored: every instance opens preference.db
		// at version 3.
		super(context, DATABASE_NAME, null, DATABASE_VERSION);

	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		db.execSQL("CREATE TABLE preference (name varchar(20) primary key, value varchar(255));");
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {

	}

}

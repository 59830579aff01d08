/*
 * Serves the preference table to other apps: query, insert and update go straight to SQLite
 * through MeltevanDBhelper, and insert and update then notify observers of the calling URI. The
 * URI selects no table; every call works on preference.
 */
package com.evvato.initnetstate.netstate;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.UriMatcher;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.util.Log;

public class MeltevanProvider extends ContentProvider {

	private static final UriMatcher MATCHER = new UriMatcher(UriMatcher.NO_MATCH);
	private static final int PREFERENCE = 1;
	private MeltevanDBhelper meltevanDBhelper;
	static {
		MATCHER.addURI("com.evvato.netservice", "preference", PREFERENCE);
	}

	@Override
	public String getType(Uri uri) {
		return null;
	}

	@Override
	public boolean onCreate() {
		// SQLiteOpenHelper opens the database file lazily, on the first getReadableDatabase or
		// getWritableDatabase call.
		meltevanDBhelper = new MeltevanDBhelper(getContext(), null, null, 0);
		return false;
	}

	@Override
	public Cursor query(Uri uri, String[] projection, String selection,
			String[] selectionArgs, String sortOrder) {
		SQLiteDatabase db = meltevanDBhelper.getReadableDatabase();
		Cursor cursor = db.query("preference", projection, selection,
				selectionArgs, null, null, null);
		return cursor;
	}

	@Override
	public Uri insert(Uri uri, ContentValues values) {
		SQLiteDatabase db = meltevanDBhelper.getWritableDatabase();
		// A duplicate name breaks the primary key, so SQLiteDatabase.insert returns -1 and the
		// returned URI ends in /-1 rather than a row ID.
		long rowID = db.insert("preference", "name", values);
		Uri insertUri = ContentUris.withAppendedId(uri, rowID);
		getContext().getContentResolver().notifyChange(uri, null);
		return insertUri;
	}

	@Override
	public int delete(Uri uri, String selection, String[] selectionArgs) {
		return 0;
	}

	@Override
	public int update(Uri uri, ContentValues values, String selection,
			String[] selectionArgs) {
		Log.d("ContentValues", values.toString() + " " + selection);
		SQLiteDatabase db = meltevanDBhelper.getWritableDatabase();
		// A null selection updates every row; the result is the number of rows changed.
		int row = db.update("preference", values, selection, selectionArgs);
		getContext().getContentResolver().notifyChange(uri, null);
		return row;
	}

}

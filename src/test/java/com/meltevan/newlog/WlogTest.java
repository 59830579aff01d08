package com.meltevan.newlog;

import static com.evvato.TestHost.waitFor;
import static org.junit.Assert.*;

import android.app.Application;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.meltevan.preference.NiisPlayerFilePath;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;

import java.util.Arrays;
import java.util.concurrent.Callable;

@RunWith(RobolectricTestRunner.class)
public class WlogTest {
	private final Application app = RuntimeEnvironment.getApplication();

	@Before
	public void setUp() {
		NiisPlayerFilePath.init(app);
	}

	@After
	public void tearDown() {
		Wlog.close();
		Log4jLog.close();
	}

	@Test
	public void messagesGoToLogcatAndTheDayTable() throws Exception {
		Wlog.init(app);
		Log4jLog.init(app);
		assertTrue(waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return Wlog.get() != null && Log4jLog.get() != null;
			}
		}, 5000));
		Wlog.w("Net", "hello");
		Log4jLog.e("Player", "boom");
		assertEquals("hello", ShadowLog.getLogsForTag("Net").get(0).msg);
		assertEquals("boom", ShadowLog.getLogsForTag("Player").get(0).msg);
		final LogDbManager db = Wlog.get();
		assertTrue(waitFor(new Callable<Boolean>() {
			public Boolean call() {
				Cursor cursor = db.getLog(5, Log4jLog.ERROR, "Player");
				boolean found = cursor.getCount() == 1;
				cursor.close();
				return found;
			}
		}, 5000));
		assertTrue(Arrays.asList(db.getTypes()).containsAll(Arrays.asList("Net", "Player")));

		Cursor cursor = db.getLog(5, Wlog.WARN, "Net");
		assertEquals(1, cursor.getCount());
		TextView row = (TextView) new LogCursorAdaoter(app, cursor, false).getView(0, null, new FrameLayout(app));
		assertTrue(row.getText().toString().startsWith(LogCursorAdaoter.toString(System.currentTimeMillis()).substring(0, 10)));
		assertTrue(row.getText().toString().endsWith(" hello"));
		cursor.close();
	}

	@Test
	public void tablesOfDaysPastTheLimitAreDropped() {
		SQLiteDatabase db = new LogDbHelper(app).getWritableDatabase();
		db.execSQL("create table t_2020_01_01 (_id integer primary key, time long, level integer, tag varchar(50), message varchar(50))");
		String today = "t_" + LogDbManager.today();
		new LogDbManager(app).close();
		Cursor tables = db.rawQuery("select name from sqlite_master where type = 'table' and name like 't\\_2%' escape '\\'", null);
		assertEquals(1, tables.getCount());
		tables.moveToFirst();
		assertEquals(today, tables.getString(0));
		tables.close();
		db.close();
	}
}

/*
 * Stores per-screen usage counters in one SQLite table, analytics, and hands the rows to the
 * uploader. Each public method opens its own connection through the nested helper, runs its
 * statements and closes it again, so callers never call open() first. The counter methods ask
 * check() whether a row for the same uid, actname and today's yyyyMMdd date exists, then either
 * update it through execSQL() or add one through insert(). getAnalyticalData() reads every row
 * back as AnalyticalObject values.
 */
package com.selnelix.magstat;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.database.sqlite.SQLiteStatement;
import android.util.Log;

import java.util.ArrayList;

public class AnalyticalDatabase {
	
	/**
	 * Shared by all instances and read by OpenHelper on every open, so the file used is the one
	 * named by the most recently constructed instance.
	 */
	public static String DATABASE_NAME = "";
	public static final int DATABASE_VERSION = 1;
	
	private static final String TAG = "AnalyticalDatabase.java";
	
	/**
	 * Every data column is TEXT, so yyyyMMdd dates sort in calendar order, and arithmetic on count
	 * and timespent relies on SQLite turning the text into numbers.
	 */
	private static final String ANALYTICAL_TABLE
	= "CREATE TABLE IF NOT EXISTS analytics ("
	+ "id INTEGER PRIMARY KEY AUTOINCREMENT, "
	+ "uid TEXT, "
	+ "appname TEXT, "
	+ "actname TEXT, "
	+ "count TEXT, "
	+ "timespent TEXT, "
	+ "date TEXT)";
	
	private Context mContext = null;
	private SQLiteDatabase db = null;
	
	private static class OpenHelper extends SQLiteOpenHelper {
		
		OpenHelper(Context context) {
			super(context, DATABASE_NAME, null, DATABASE_VERSION);
		}
		
		@Override
		public void onCreate(SQLiteDatabase db) {
			try {
				db.execSQL(ANALYTICAL_TABLE);
			} catch (Exception e) {
				Log.e("Database onCreate", String.valueOf(e.getMessage()));
			}
		}
		
		@Override
		public void onUpgrade(SQLiteDatabase db, int old_version, int new_version) {
		}
	}
	
	/**
	 * Only names the file, package name plus .sqlite3; nothing is opened until a query method
	 * runs.
	 */
	public AnalyticalDatabase(Context ctx, String packageName) {
		mContext = ctx;
		DATABASE_NAME = packageName + ".sqlite3";
	}
	
	// Doubles single quotes so a value can be placed inside an SQL string literal
	private static String escape(String value) {
		// A null value stays null, and concatenating it into a query writes the word null inside
		// the quotes.
		return value == null ? null : value.replace("'", "''");
	}
	
	/**
	 * Errors are only logged, so after a failed open db keeps its previous value, null before the
	 * first success.
	 */
	public void open() {
		try {
			OpenHelper helper = new OpenHelper(mContext);
			db = helper.getWritableDatabase();
		} catch (Exception e) {
			Log.e("Database Open", String.valueOf(e.getMessage()));
		}
	}
	
	public void close() {
		try {
			if(db != null) {
				db.close();
			}
		} catch (Exception e) {
			Log.e(TAG, String.valueOf(e.getMessage()));
		}
	}
	
	/**
	 * Reports whether the SELECT returned at least one row, closing the cursor and the connection
	 * in both branches.
	 */
	public boolean check(String query) {
		boolean flag = false;
		
		open();
		
		Cursor cursor = db.rawQuery(query, null);
		if(cursor != null) {
			int row = cursor.getCount();
			if(row > 0) {
				cursor.close();
				close();
				flag = true;
			} else {
				cursor.close();
				close();
			}
		}
		
		return flag;
	}
	
	/**
	 * Returns the new row id from executeInsert, or 0 when an exception is caught, after closing
	 * the statement and the connection.
	 */
	public long insert(String query) {
		long index = 0;
		
		open();
		
		SQLiteStatement statement = null;
		try {
			statement = db.compileStatement(query);
			index = statement.executeInsert();
			statement.close();
			close();
		} catch (Exception e) {
			if (statement != null) {
				statement.close();
			}
			if (db != null) {
				close();
			}
		}
		
		return index;
	}
	
	/**
	 * Runs a statement that returns no rows, such as UPDATE or DELETE; a failure closes the
	 * connection and is not reported.
	 */
	public void execSQL(String query) {
		Log.i("UPDATE QUERY", query);
		open();
		
		try {
			db.execSQL(query);
			close();
		} catch (Exception e) {
			if (db != null) {
				close();
			}
		}
	}
	
	/**
	 * Descending text order on yyyyMMdd values puts the latest day first, so the first row is that
	 * day; an empty table gives an empty string.
	 */
	public String getMaxDate() {
		String maxdate = "";
		String query = "SELECT date FROM analytics ORDER BY date DESC";
		open();
		
		Cursor cursor = db.rawQuery(query, null);
		if(cursor != null) {
			int row = cursor.getCount();
			if(row > 0) {
				cursor.moveToPosition(0);
				maxdate = cursor.getString(0);
			}
			cursor.close();
		}
		close();
		return maxdate;
	}
	
	public String getMinDate() {
		String mindate = "";
		String query = "SELECT date FROM analytics ORDER BY date ASC";
		open();
		
		Cursor cursor = db.rawQuery(query, null);
		if(cursor != null) {
			int row = cursor.getCount();
			if(row > 0) {
				cursor.moveToPosition(0);
				mindate = cursor.getString(0);
			}
			cursor.close();
		}
		close();
		return mindate;
	}
	
	/**
	 * If today's row for this uid and screen exists, count text 3 becomes 4; otherwise a new row
	 * starts at count 1 and timespent 0. appname is written on insert but is not part of the
	 * lookup.
	 */
	public void countAnalytics(String uid, String appname, String actname) {
		String query = "SELECT * FROM analytics WHERE "
		+ "uid='" + escape(uid) + "' AND "
		+ "actname='" + escape(actname) + "' AND "
		+ "date='" + AnalyticalUtilities.getCurrentDate("yyyyMMdd") + "'";
		if(check(query)) {
			query = "UPDATE analytics SET count=count+1 WHERE "
			+ "uid='" + escape(uid) + "' AND "
			+ "actname='" + escape(actname) + "' AND "
			+ "date='" + AnalyticalUtilities.getCurrentDate("yyyyMMdd") + "'";
			execSQL(query);
		} else {
			query = "INSERT INTO analytics "
			+ "(uid, appname, actname, count, timespent, date) VALUES ('"
			+ escape(uid) + "', '" + escape(appname) + "', '" + escape(actname) + "', '1', '0', '"
			+ AnalyticalUtilities.getCurrentDate("yyyyMMdd") + "')";
			insert(query);
		}
	}
	
	/**
	 * Adds milliseconds without touching count: a stored '1500' plus '300' becomes 1800.
	 */
	public void timeSpentAnalytics(String uid, String appname, String actname, String timespent) {
		String query = "SELECT * FROM analytics WHERE "
		+ "uid='" + escape(uid) + "' AND "
		+ "actname='" + escape(actname) + "' AND "
		+ "date='" + AnalyticalUtilities.getCurrentDate("yyyyMMdd") + "'";
		if(check(query)) {
			query = "UPDATE analytics SET timespent=timespent+'" + escape(timespent) + "' WHERE "
			+ "uid='" + escape(uid) + "' AND "
			+ "actname='" + escape(actname) + "' AND "
			+ "date='" + AnalyticalUtilities.getCurrentDate("yyyyMMdd") + "'";
			execSQL(query);
		} else {
			query = "INSERT INTO analytics "
			+ "(uid, appname, actname, count, timespent, date) VALUES ('"
			+ escape(uid) + "', '" + escape(appname) + "', '" + escape(actname) + "', '1', '" + escape(timespent) + "', '"
			+ AnalyticalUtilities.getCurrentDate("yyyyMMdd") + "')";
			insert(query);
		}
	}
	
	/**
	 * Same lookup as timeSpentAnalytics, but a matching row gains one visit as well as the time.
	 */
	public void oneTimeAnalytics(String uid, String appname, String actname, String timespent) {
		String query = "SELECT * FROM analytics WHERE "
		+ "uid='" + escape(uid) + "' AND "
		+ "actname='" + escape(actname) + "' AND "
		+ "date='" + AnalyticalUtilities.getCurrentDate("yyyyMMdd") + "'";
		if(check(query)) {
			query = "UPDATE analytics SET count=count+1, timespent=timespent+'" + escape(timespent) + "' WHERE "
			+ "uid='" + escape(uid) + "' AND "
			+ "actname='" + escape(actname) + "' AND "
			+ "date='" + AnalyticalUtilities.getCurrentDate("yyyyMMdd") + "'";
			execSQL(query);
		} else {
			query = "INSERT INTO analytics "
			+ "(uid, appname, actname, count, timespent, date) VALUES ('"
			+ escape(uid) + "', '" + escape(appname) + "', '" + escape(actname) + "', '1', '" + escape(timespent) + "', '"
			+ AnalyticalUtilities.getCurrentDate("yyyyMMdd") + "')";
			insert(query);
		}
	}
	
	/**
	 * Skips the lookup, so several rows can share the same uid, screen and date, each with count
	 * 1.
	 */
	public void oneTimeAnalyticsEachTimeNewEntry(String uid, String appname, String actname, String timespent) {
		String query = "INSERT INTO analytics (uid, appname, actname, count, timespent, date) VALUES ('"
		+ escape(uid) + "', '" + escape(appname) + "', '" + escape(actname) + "', '1', '" + escape(timespent) + "', '"
		+ AnalyticalUtilities.getCurrentDate("yyyyMMdd") + "')";
		insert(query);
	}
	
	/**
	 * The indexes 0 to 6 follow the column order of the CREATE TABLE statement; an empty table
	 * gives an empty list.
	 */
	public ArrayList<AnalyticalObject> getAnalyticalData() {
		ArrayList<AnalyticalObject> temp = new ArrayList<AnalyticalObject>();
		
		String query = "SELECT * FROM analytics";
		open();
		
		Cursor cursor = db.rawQuery(query, null);
		if(cursor != null) {
			int row = cursor.getCount();
			if(row > 0) {
				cursor.moveToFirst();
				do {
					AnalyticalObject ao = new AnalyticalObject();
					
					ao.id = cursor.getInt(0);
					ao.uid = cursor.getString(1);
					ao.appname = cursor.getString(2);
					ao.actname = cursor.getString(3);
					ao.count = cursor.getString(4);
					ao.timespent = cursor.getString(5);
					ao.date = cursor.getString(6);
					
					temp.add(ao);
					
				} while(cursor.moveToNext());
			}
			cursor.close();
		}
		close();
		
		Log.i("Get Analytical Data", String.valueOf(temp.size()));
		
		return temp;
	}
	
}

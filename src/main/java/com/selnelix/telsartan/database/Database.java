/*
 * Stores conferences, journal articles, live updates and videos in a local SQLite file and reads
 * them back as lists of plain objects. Each public method opens the database through the nested
 * SQLiteOpenHelper, runs its query or statement, copies cursor columns into objects by column
 * position, and closes the connection before returning, so no connection is held between calls.
 * Reading a journal month first flags its two lowest-id articles as displayed, and fetching one
 * article also flags it displayed. The insert, update and check methods run complete SQL strings
 * built by their callers.
 */
package com.selnelix.telsartan.database;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.database.sqlite.SQLiteStatement;
import android.util.Log;

import com.selnelix.telsartan.object.Conference;
import com.selnelix.telsartan.object.Jrticle;
import com.selnelix.telsartan.object.LiveUpdate;
import com.selnelix.telsartan.object.Video;
import com.selnelix.telsartan.utils.Utils;

import java.util.ArrayList;

public class Database {

	private static final String TAG = "Database.java";
	
	public  static final String DATABASE_NAME 			= "Telsartan.sqlite3";
	public  static final int 	DATABASE_VERSION_OLD	= 0;
	/**
	 * Passed to the open helper as the schema version; onUpgrade has an empty body, so raising
	 * this number leaves existing tables and their columns unchanged.
	 */
	public  static final int 	DATABASE_VERSION_NEW 	= 1;
	
	/**
	 * TXT contains none of SQLite's text type names, so these columns get numeric affinity;
	 * numeric-looking strings may be stored as numbers but are still read back with getString.
	 */
	public static final String CONF_TABLE = "CREATE TABLE IF NOT EXISTS conf(" +
			"id INTEGER PRIMARY KEY AUTOINCREMENT, " +
			"event TXT, " +
			"startdate TXT, " +
			"enddate TXT, " +
			"venue TXT, " +
			"site TXT, " +
			"locality TXT, " +
			"starttimestamp TXT" +
			")";
	
	/**
	 * Readers fetch these columns by index 0 to 10, so column order matters; read and display hold
	 * the strings "true" or "false" and are parsed with Boolean.parseBoolean, while view, likes,
	 * mylike and updated are not read back by this class.
	 */
	public static final String JRTICLE_TABLE = "CREATE TABLE IF NOT EXISTS jrticle(" +
			"id INTEGER PRIMARY KEY AUTOINCREMENT, " +
			"jid TXT, " +
			"title TXT, " +
			"author TXT, " +
			"content TXT, " +
			"month TXT, " +
			"year TXT, " +
			"read TXT, " +
			"display TXT, " +
			"unlock_date TXT, " +
			"unlock_time TXT, " +
			"view TXT, " +
			"likes TXT, "+
			"mylike TXT, "+
			"updated TXT" +
			")";
	
	/**
	 * getLiveUpdates and getSingleLiveUpdate read columns 0 to 10 by position, in the order
	 * declared here.
	 */
	public static final String LIVE_TABLE = "CREATE TABLE IF NOT EXISTS liveupdates(" +
			"id INTEGER PRIMARY KEY AUTOINCREMENT, " +
			"ntitle TXT, " +
			"nsubtitle TXT, " +
			"ndate TXT, " +
			"ntime TXT, " +
			"title TXT, " +
			"subtitle TXT, " +
			"content TXT, " +
			"time TXT, " +
			"ltitle TXT, " +
			"lsubtitle TXT, " +
			"view TXT, " +
			"likes TXT, "+
			"mylike TXT, "+
			"updated TXT" +
			")";
	
	private static final String VIDEOS_TABLE = "CREATE TABLE IF NOT EXISTS videos(" +
			"id INTEGER PRIMARY KEY AUTOINCREMENT, " +
			"title TXT, " +
			"subtitle TXT, " +
			"length TXT, " +
			"thumbnail TXT, " +
			"video TXT, " +
			"view TXT, " +
			"likes TXT, " +
			"mylike TXT, "+
			"updated TXT" +
			")";

	private Context 			mContext 	= null;
	/**
	 * Replaced on every open() and closed by close(); each method uses it only between those two
	 * calls.
	 */
	private SQLiteDatabase		db			= null;
	
	public Database(Context ctx) {
		mContext = ctx;
	}
	
	/**
	 * Any exception is discarded and db keeps its previous value: null before the first successful
	 * open, otherwise the last instance, which close() has already closed.
	 */
	public void open() {
		try {
			OpenHelper helper = new OpenHelper(mContext);
			db = helper.getWritableDatabase();
		}
		catch (Exception e) {
		}
	}
	
	public void close() {
		try {
			if (db!=null)
				db.close();
		}
		catch (Exception e) {
			Log.e(TAG, String.valueOf(e.getMessage()));
		}
	}
	
	/**
	 * Creates all four tables when the database file is first made.
	 */
	private static class OpenHelper extends SQLiteOpenHelper {
		
		OpenHelper(Context context) {
			super(context, DATABASE_NAME, null, DATABASE_VERSION_NEW);
		}

		@Override
		public void onCreate(SQLiteDatabase db) {
			
			// All four statements share one try block, so a failure stops the remaining tables
			// from being created and is only logged; IF NOT EXISTS makes running a statement again
			// harmless.
			try {
				db.execSQL(CONF_TABLE);
				db.execSQL(JRTICLE_TABLE);
				db.execSQL(LIVE_TABLE);
				db.execSQL(VIDEOS_TABLE);
			}
			catch (Exception e) {
				Log.e("Database onCreate", String.valueOf(e.getMessage()));
			}
		}

		@Override
		public void onUpgrade(SQLiteDatabase db, int old_version, int new_version) {
		}
	}
	
	/*
	 * ========================================================================
	 * API methods for database tables
	 * ========================================================================
	 */
	
	public ArrayList<Conference> getConference(String locality) {
		String query = null;
		
		ArrayList<Conference> temp = new ArrayList<Conference>();
		// Results are ordered by starttimestamp, although that column is not copied into
		// Conference.
		query = "SELECT * FROM conf WHERE locality=? ORDER BY starttimestamp ASC";
		
		Conference conference = null;
		open();
		// String.valueOf turns a null locality into the text "null", which then matches only rows
		// storing that word.
		Cursor handle = db.rawQuery(query, new String[] { String.valueOf(locality) });
		if (handle != null) {
			final int row = handle.getCount();
			if (row > 0) {
				handle.moveToFirst();
				do {
					conference = new Conference();
					conference.id = String.valueOf(handle.getInt(0));
					conference.event = handle.getString(1);
					conference.startdate = handle.getString(2);
					conference.enddate = handle.getString(3);
					conference.venue = handle.getString(4);
					conference.site = handle.getString(5);
					conference.locality = handle.getString(6);
					temp.add(conference);
				} while (handle.moveToNext());
			}
			handle.close();
		}
		close();
		return temp;
	}
	
	/**
	 * Returns the displayed articles of one journal month in id order. Because
	 * checkAndOpen2Articles runs first, a month with any rows always yields at least its two
	 * lowest-id articles; for example five rows with none displayed give two results.
	 */
	public ArrayList<Jrticle> getJrticle(String id, String month, String year) {
		String query = null;
		
		ArrayList<Jrticle> temp = new ArrayList<Jrticle>();
		checkAndOpen2Articles(id, month, year);
		// Concatenating the boolean produces the literal display='true', matching the text written
		// by the UPDATE statements in this class.
		query = "SELECT * FROM jrticle WHERE jid=? AND month=? AND year=? AND display='" + true + "' ORDER BY id ASC";
		
		Log.e(getClass().getName() + " : " + "getJrticle", query);
		
		Jrticle ja = null;
		open();
		Cursor handle = db.rawQuery(query, new String[] { String.valueOf(id), String.valueOf(month), String.valueOf(year) });
		if (handle != null) {
			final int row = handle.getCount();
			if (row > 0) {
				handle.moveToFirst();
				do {
					ja = new Jrticle();
					ja.id = String.valueOf(handle.getInt(0));
					ja.jid = handle.getString(1);
					ja.title = handle.getString(2);
					ja.author = handle.getString(3);
					ja.content = handle.getString(4);
					ja.month = handle.getString(5);
					ja.year = handle.getString(6);
					ja.read = Boolean.parseBoolean(handle.getString(7));
					ja.display = Boolean.parseBoolean(handle.getString(8));
					ja.unlock_date = handle.getString(9);
					ja.unlock_time = handle.getString(10);
					
					Log.i("ID", ja.id);
					Log.i("JID", ja.jid);
					Log.i("TITLE", ja.title);
					Log.i("AUTHOR", ja.author);
					Log.i("CONTENT", ja.content);
					Log.i("MONTH", ja.month);
					Log.i("YEAR", ja.year);
					Log.i("READ", ja.read + "");
					Log.i("DISPLAY", ja.display + "");
					Log.i("Unlock Date", ja.unlock_date + "");
					Log.i("Unlock Time", ja.unlock_time + "");
					
					temp.add(ja);
				} while (handle.moveToNext());
			}
			handle.close();
		}
		close();
		return temp;
	}
	
	// Marks the first two articles of the given journal month as displayed.
	public void checkAndOpen2Articles(String id, String month, String year) {
		String query = "SELECT * FROM jrticle WHERE jid=? AND month=? AND year=? ORDER BY id ASC";
		
		Log.e(getClass().getName() + "checkAndOpen2Articles", query);
		
		open();
		Cursor handle = db.rawQuery(query, new String[] { String.valueOf(id), String.valueOf(month), String.valueOf(year) });
		if (handle != null) {
			final int row = handle.getCount();
			if (row > 0) {
				handle.moveToFirst();
				// Marks at most two rows and stops early on the last one; with a single matching
				// row, only that row is updated.
				for (int i = 0; i < 2; i++) {
					db.execSQL("UPDATE jrticle SET display='" + true + "' WHERE id=" + handle.getInt(0));
					if (handle.isLast())
						break;
					handle.moveToNext();
				}
			}
			handle.close();
		}
		close();
	}
	
	/**
	 * Runs the caller's raw SELECT and returns true when it yields at least one row.
	 */
	public boolean check(String query) {
		boolean temp = false;
		open();
		Cursor handle = db.rawQuery(query, null);
		if (handle != null) {
			final int row = handle.getCount();
			if (row > 0) {
				handle.close();
				close();
				temp = true;
			}
			else {
				handle.close();
				close();
				temp = false;
			}
		}
		
		return temp;
	}
	
	/**
	 * The first row of the descending order carries the largest id; for ids 3, 7 and 12 this
	 * returns 12, and an empty table returns 0.
	 */
	public int getConferenceMaxId() {
		String query = "SELECT * FROM conf ORDER BY id DESC";
		int count = 0;
		open();
		Cursor handle = db.rawQuery(query, null);
		if (handle != null) {
			count = handle.getCount();
			if (count > 0) {
				handle.moveToPosition(0);
				count = handle.getInt(0);
			}
			handle.close();
		}
		close();
		return count;
	}
	
	/**
	 * Counts every row by loading a full cursor rather than using COUNT.
	 */
	public int getArticleCount() {
		String query = "SELECT * FROM jrticle";
		int count = 0;
		open();
		Cursor handle = db.rawQuery(query, null);
		if (handle != null) {
			count = handle.getCount();
			handle.close();
		}
		close();
		return count;
	}
	
	/**
	 * executeInsert gives the new row id, or -1 if nothing was inserted; when an exception is
	 * thrown the statement and database are closed and 0 is returned.
	 */
	public long insert(String query) {
		Log.i(getClass().getName() + "insert", query);
		
		long count = 0;
		open();
		SQLiteStatement insertstmt = null;
		
		try {
			insertstmt = db.compileStatement(query);
			count = insertstmt.executeInsert();
			insertstmt.close();
			close();
		}
		catch (Exception e) {
			if (insertstmt!=null) {
				insertstmt.close();
			}
			if (db!=null) {
				close();
			}
			Log.e(getClass().getName(), String.valueOf(e.getMessage()));
		}
		
		return count;
	}
	
	/**
	 * Errors from execSQL are logged and not passed to the caller.
	 */
	public void update(String query) {
		Log.i(getClass().getName() + "update", query);
		
		open();
		
		try {
			db.execSQL(query);
			close();
		}
		catch (Exception e) {
			if (db!=null) {
				close();
			}
			Log.e(getClass().getName(), String.valueOf(e.getMessage()));
		}
	}


	public ArrayList<LiveUpdate> getLiveUpdates() {
		ArrayList<LiveUpdate> temp = new ArrayList<LiveUpdate>();
		String query = "SELECT * FROM liveupdates ORDER BY id ASC";
		LiveUpdate liveUpdate = null;
		
		open();
		Cursor handle = db.rawQuery(query, null);
		if (handle != null) {
			final int row = handle.getCount();
			if (row > 0) {
				handle.moveToFirst();
				do {
					liveUpdate = new LiveUpdate();
					liveUpdate.id = String.valueOf(handle.getInt(0));
					liveUpdate.ntitle = handle.getString(1);
					liveUpdate.nsubtitle = handle.getString(2);
					liveUpdate.ndate = handle.getString(3);
					liveUpdate.ntime = handle.getString(4);
					liveUpdate.title = handle.getString(5);
					liveUpdate.subtitle = handle.getString(6);
					liveUpdate.content = handle.getString(7);
					liveUpdate.time = handle.getString(8);
					liveUpdate.ltitle = handle.getString(9);
					liveUpdate.lsubtitle = handle.getString(10);
					temp.add(liveUpdate);
				} while (handle.moveToNext());
			}
			handle.close();
		}
		close();
		return temp;
	}
	
	/**
	 * Looks up an article by id when one is given; with an empty id it finds today's article by
	 * current month and unlock date. Only the first matching row is used, and it is flagged
	 * displayed both in the object and in the table. Any exception, including a null id, is
	 * swallowed, and whatever j holds at that point is returned.
	 */
	public Jrticle getImmediateArticle(String id) {
		Jrticle j = null;
		
		try {
			String query = null;
			String[] args = null;
			if (id.length() > 0) {
				query = "SELECT * FROM jrticle WHERE id=?";
				args = new String[] { id };
			}
			else {
				// Integer.parseInt drops a leading zero, so a month of "07" is compared as '7';
				// unlock_date is matched in yyyy-MM-dd form.
				query = "SELECT * FROM jrticle WHERE month='" + Integer.parseInt(Utils.getCurrentMonth()) + "' AND unlock_date='" + Utils.getCurrentDate("yyyy-MM-dd") + "'";
			}
			
			open();
			Cursor handle = db.rawQuery(query, args);
			if (handle != null) {
				final int row = handle.getCount();
				
				if (row > 0) {
					j = new Jrticle();
					
					handle.moveToFirst();
					j.id = String.valueOf(handle.getInt(0));
					j.jid = handle.getString(1);
					j.title = handle.getString(2);
					j.author = handle.getString(3);
					j.content = handle.getString(4);
					j.month = handle.getString(5);
					j.year = handle.getString(6);
					j.read = Boolean.parseBoolean(handle.getString(7));
					// Set directly instead of read from column 8, because the UPDATE below stores
					// the same value.
					j.display = true;
					j.unlock_date = handle.getString(9);
					j.unlock_time = handle.getString(10);
					
					db.execSQL("UPDATE jrticle SET display='" + true + "' WHERE id=" + j.id);
				}
				handle.close();
			}
		}
		catch (Exception e) {
			
		}
		
		close();
		return j;
	}


	/**
	 * Returns null when no row has this id; on an exception the cursor is closed and whatever lu
	 * holds is returned.
	 */
	public LiveUpdate getSingleLiveUpdate(String id) {
		LiveUpdate lu = null;
		String query = "SELECT * FROM liveupdates WHERE id=?";
		
		open();
		Cursor handle = db.rawQuery(query, new String[] { String.valueOf(id) });
		if (handle != null) {
			try {
				final int row = handle.getCount();
				if (row > 0) {
					lu = new LiveUpdate();
					
					handle.moveToFirst();
					
					lu.id = String.valueOf(handle.getInt(0));
					lu.ntitle = handle.getString(1);
					lu.nsubtitle = handle.getString(2);
					lu.ndate = handle.getString(3);
					lu.ntime = handle.getString(4);
					lu.title = handle.getString(5);
					lu.subtitle = handle.getString(6);
					lu.content = handle.getString(7);
					lu.time = handle.getString(8);
					lu.ltitle = handle.getString(9);
					lu.lsubtitle = handle.getString(10);
				}
				handle.close();
			}
			catch (Exception e) {
				if (!handle.isClosed()) {
					handle.close();
				}
			}
		}
		close();
		return lu;
	}

	/**
	 * Returns the journal id of the first displayed article unlocked on the given date, or 0 when
	 * there is none or when its jid text is not an integer.
	 */
	public int getJID(String date) {
		int jid = 0;
		String query = "SELECT jid FROM jrticle WHERE unlock_date=? AND display='" + true + "'";
		open();
		Cursor handle = db.rawQuery(query, new String[] { String.valueOf(date) });
		if (handle != null) {
			try {
				int rows = handle.getCount();
				if (rows > 0) {
					handle.moveToFirst();
					jid = Integer.parseInt(handle.getString(0));
				}
				handle.close();
			}
			catch (Exception e) {
				if (!handle.isClosed()) {
					handle.close();
				}
			}
		}
		close();
		return jid;
	}
	
	/**
	 * Live updates store ndate as dd/MM/yyyy, unlike the yyyy-MM-dd form used for article unlock
	 * dates.
	 */
	public boolean isTodayLiveConference() {
		boolean temp = false;
		
		try {
			String today = Utils.getCurrentDate("dd/MM/yyyy");
			String query = "SELECT * FROM liveupdates WHERE ndate='" + today + "'";
			
			open();
			Cursor handle = db.rawQuery(query, null);
			if (handle != null) {
				int rows = handle.getCount();
				if (rows > 0) {
					temp = true;
				}
				handle.close();
			}
		}
		catch (Exception e) {
			Log.e(getClass().getName(), String.valueOf(e.getMessage()));
		}
		close();
		return temp;
	}

	public ArrayList<Video> getVideos() {
		ArrayList<Video> temp = new ArrayList<Video>();
		// Newest videos come first, by descending id.
		String query = "SELECT * FROM videos ORDER BY id DESC";
		
		Video video = null;
		open();
		Cursor handle = db.rawQuery(query, null);
		if (handle != null) {
			final int row = handle.getCount();
			if (row > 0) {
				handle.moveToFirst();
				do {
					video = new Video();
					video.id = handle.getInt(0);
					video.title = handle.getString(1);
					video.subtitle = handle.getString(2);
					video.length = handle.getString(3);
					video.thumbnail = handle.getString(4);
					video.video = handle.getString(5);
					video.view = handle.getString(6);
					video.likes = handle.getString(7);
					video.mylike = handle.getString(8);
					temp.add(video);
				} while (handle.moveToNext());
			}
			handle.close();
		}
		close();
		return temp;
	}
	
	/**
	 * Reads the current view count and writes it back plus one, so a stored '41' becomes '42'; if
	 * no row has this id nothing changes. A non-integer view value makes Integer.parseInt throw,
	 * and that exception is not caught here.
	 */
	public void increaseVideoView(final int id) {
		String query = "SELECT view FROM videos WHERE id=" + id;
		
		open();
		Cursor handle = db.rawQuery(query, null);
		if (handle != null) {
			int count = handle.getCount();
			if (count > 0) {
				handle.moveToFirst();
				int myViews = Integer.parseInt(handle.getString(0));
				
				db.execSQL("UPDATE videos SET view='" + (myViews + 1) + "' WHERE id=" + id);
			}
			handle.close();
		}
		close();
	}

	public void increaseDailyArticleView(int id) {
		
	}

	public void increaseLiveArticleView(int id) {
		
	}
}

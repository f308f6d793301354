/*
 * Turns one server JSON reply into deletes, updates and inserts on the local database on a
 * background thread, then reports a status string to a listener on the main thread. The
 * three-argument constructor fixes which reply is parsed: type 0 is the full sync of conferences
 * and articles, 1 is live updates and 2 is videos. Each record is deleted when its "deleted" field
 * reads true; otherwise it is updated if a row with its id exists, or inserted if not. A listener
 * must be set before start, because completion calls it without a check.
 */
package com.selnelix.telsartan.server;

import android.content.Context;
import android.database.DatabaseUtils;
import android.os.AsyncTask;
import android.util.Log;

import com.selnelix.telsartan.database.Database;
import com.selnelix.telsartan.preference.Preferences;
import com.selnelix.telsartan.utils.Utils;

import org.json.JSONArray;
import org.json.JSONObject;

public class JsonParser extends AsyncTask<String, Void, String>  {
	public OnParsingCompletionListener listener;
	
	Context ctx;
	/**
	 * Selects the parse routine in doInBackground; any value other than 0, 1 or 2 leaves the reply
	 * unparsed and yields an empty result.
	 */
	private int parseType = 0;
	private String json = "";
	private Database db;
	private Preferences gp;
	
	public JsonParser() { }
	public JsonParser(Context context) { this.ctx = context; }
	/**
	 * Only this constructor creates the database and preferences helpers that the parse routines
	 * use.
	 */
	public JsonParser(Context context, int parseType, String json) {
		this.ctx = context;
		this.parseType = parseType;
		this.json = json;
		this.db = new Database(ctx);
		this.gp = new Preferences(ctx);
	}
	
	/**
	 * An AsyncTask can be executed only once, so each reply needs a new parser.
	 */
	public void start() { execute(); }
	public void stop() { cancel(true); }
	public void setOnParsingCompletionListener(OnParsingCompletionListener listener) { this.listener = listener; }
	
	/**
	 * Quotes a value as an SQL string literal with inner quotes doubled, for example it's becomes
	 * 'it''s', so text fields can be joined into the statements below; ids go in unquoted from
	 * getLong.
	 */
	private static String sql(String value) {
		return DatabaseUtils.sqlEscapeString(value);
	}
	
	protected void onPreExecute() { 
		super.onPreExecute(); 
	}

	@Override
	protected String doInBackground(String... params) {
		// params are never read; all input comes from the constructor.
		String response = "";

		try {
			switch (parseType) {
				case 0: response = parseGetall(); break;
				case 1: response = parseLiveUpdates(); break;
				case 2: response = parseVideos(); break;
			}
		} catch (Exception e) {
			Log.e("JSON PARSER", String.valueOf(e.getMessage()));
		}
		
		return response;
	}
	
	protected void onPostExecute(String result) {
		super.onPostExecute(result);
		// Runs on the main thread with the value that doInBackground returned.
		listener.onParsingCompletion(result); 
	}
	
	private String parseGetall() throws Exception {
		JSONObject jobj = new JSONObject(json);
		JSONArray ja = null;
		JSONObject jo = null;
		String response, qCheck, qInsert, qUpdate;
		
		// Any code other than 200 skips all storage and returns "Parsing Failed", but
		// displayPassed still runs below.
		if(jobj.getInt("code") == 200) {
			if(jobj.has("access_key")) {
				gp.setString("access_key", jobj.getString("access_key"));
			}
			
			if(jobj.has("new_version")) {
				// The version arrives as a string; a non-numeric value throws here, which aborts
				// the parse before any record or the sync time is stored.
				gp.setInt("new_version", Integer.parseInt(jobj.getString("new_version")));
			}
			
			ja = jobj.getJSONArray("conferences");
			
			if(ja.length() > 0) {
				for(int i = 0; i < ja.length(); i++) {
					jo = ja.getJSONObject(i);
					
					// Boolean.parseBoolean is true only for "true" in any letter case; any other
					// value, including "1", counts as not deleted.
					if(Boolean.parseBoolean(jo.getString("deleted"))) {
						db.update("DELETE FROM conf WHERE id=" + jo.getLong("id"));
					} else {
						// The existence check on the server id decides between UPDATE and INSERT.
						qCheck = "SELECT * FROM conf WHERE id=" + jo.getLong("id");
						
						if(db.check(qCheck)) {
							// starttimestamp is recomputed by Utils from startdate using the
							// pattern "dd MMMM yyyy" and stored as a quoted string.
							qUpdate = "UPDATE conf SET event=" + sql(jo.getString("event")) + ", startdate=" + sql(jo.getString("startdate")) + ", enddate=" + sql(jo.getString("enddate")) + ", venue=" + sql(jo.getString("venue")) + ", site=" + sql(jo.getString("site")) + ", locality=" + sql(jo.getString("locality")) + ", starttimestamp=" + sql(String.valueOf(Utils.convertDateInToTimestamp(jo.getString("startdate"), "dd MMMM yyyy"))) + " WHERE id=" + jo.getLong("id"); 
							db.update(qUpdate);
						} else {
							qInsert = "INSERT INTO conf(id, event, startdate, enddate, venue, site, locality, starttimestamp) VALUES(" + jo.getLong("id") + ", " + sql(jo.getString("event")) + ", " + sql(jo.getString("startdate")) + ", " + sql(jo.getString("enddate")) + ", " + sql(jo.getString("venue")) + ", " + sql(jo.getString("site")) + ", " + sql(jo.getString("locality")) + ", " + sql(String.valueOf(Utils.convertDateInToTimestamp(jo.getString("startdate"), "dd MMMM yyyy"))) + ")";
							db.insert(qInsert);
						}
					}
				}
			}
			
			ja = jobj.getJSONArray("articles");
			
			if(ja.length() > 0) {
				for(int i = 0; i < ja.length(); i++) {
					jo = ja.getJSONObject(i);
					
					if(Boolean.parseBoolean(jo.getString("deleted"))) {
						db.update("DELETE FROM jrticle WHERE id=" + jo.getLong("id"));
					} else {
						qCheck = "SELECT * FROM jrticle WHERE id=" + jo.getLong("id");
						
						if(db.check(qCheck)) {
							// An updated article is marked unread again while its display flag
							// keeps its value; jid is trimmed of surrounding whitespace in both
							// branches.
							qUpdate = "UPDATE jrticle SET jid=" + sql(jo.getString("jid").trim()) + ", title=" + sql(jo.getString("title")) + ", author=" + sql(jo.getString("author")) + ", content=" + sql(jo.getString("content")) + ", month=" + sql(jo.getString("month")) + ", year=" + sql(jo.getString("year")) + ", read='false', unlock_date=" + sql(jo.getString("unlock_date")) + ", unlock_time=" + sql(jo.getString("unlock_time")) + " WHERE id=" + jo.getLong("id"); 
							db.update(qUpdate);
						} else {
							// New articles start unread and hidden; displayPassed reveals them
							// once their unlock date is reached.
							qInsert = "INSERT INTO jrticle(id, jid, title, author, content, month, year, read, display, unlock_date, unlock_time) VALUES(" + jo.getLong("id") + ", " + sql(jo.getString("jid").trim()) + ", " + sql(jo.getString("title")) + ", " + sql(jo.getString("author")) + ", " + sql(jo.getString("content")) + ", " + sql(jo.getString("month")) + ", " + sql(jo.getString("year")) + ", 'false', 'false', " + sql(jo.getString("unlock_date")) + ", " + sql(jo.getString("unlock_time")) + ")";
							db.insert(qInsert);
						}
					}
				}
			}
			
			// The server's "message" field is stored as the last sync time and sent back as "lut"
			// on the next sync; only once every record is stored, so a failed run is fetched again.
			gp.setString("last_sync_time", jobj.getString("message"));
			
			response = "Parsing Success";
		} else {
			response = "Parsing Failed";
		}
		
		// Runs even when the code was not 200, so articles unlock by date on every full sync.
		displayPassed();
		
		
		return response;
	}
	
	private void displayPassed() throws Exception {
		// Compares unlock_date with today as text: a zero-padded yyyy-MM-dd value sorts like the
		// date it names, so hidden rows dated today or earlier become visible. This holds only
		// when stored unlock_date values use the same format.
		String updateString = "UPDATE jrticle SET display='true' WHERE display='false' AND unlock_date<='" + Utils.getCurrentDate("yyyy-MM-dd") + "'";
		db.update(updateString);
	}
	
	private String parseLiveUpdates() throws Exception {
		JSONObject jobj = new JSONObject(json);
		JSONArray ja = null;
		JSONObject jo = null;
		String response, qCheck, qInsert, qUpdate;
		
		if(jobj.getInt("code") == 200) {
			ja = jobj.getJSONArray("updates");
			
			if(ja.length() > 0) {
				for(int i = 0; i < ja.length(); i++) {
					jo = ja.getJSONObject(i);
					
					if(Boolean.parseBoolean(jo.getString("deleted"))) {
						// Deleting an update also cancels its scheduled live notification through
						// Utils, by the same id.
						db.update("DELETE FROM liveupdates WHERE id=" + jo.getLong("id"));
						new Utils(ctx).cancelLiveNotification(jo.getString("id"));
					} else {
						qCheck = "SELECT * FROM liveupdates WHERE id=" + jo.getLong("id");
						
						if(db.check(qCheck)) {
							qUpdate = "UPDATE liveupdates SET ntitle=" + sql(jo.getString("ntitle")) + ", nsubtitle=" + sql(jo.getString("nsubtitle")) + ", ndate=" + sql(jo.getString("ndate")) + ", ntime=" + sql(jo.getString("ntime")) + ", title=" + sql(jo.getString("title")) + ", subtitle=" + sql(jo.getString("subtitle")) + ", content=" + sql(jo.getString("content")) + ", time=" + sql(jo.getString("time")) + ", ltitle=" + sql(jo.getString("ltitle")) + ", lsubtitle=" + sql(jo.getString("lsubtitle")) + " WHERE id=" + jo.getLong("id"); 
							db.update(qUpdate);
						} else {
							qInsert = "INSERT INTO liveupdates(id, ntitle, nsubtitle, ndate, ntime, title, subtitle, content, time, ltitle, lsubtitle) VALUES(" + jo.getLong("id") + ", " + sql(jo.getString("ntitle")) + ", " + sql(jo.getString("nsubtitle")) + ", " + sql(jo.getString("ndate")) + ", " + sql(jo.getString("ntime")) + ", " + sql(jo.getString("title")) + ", " + sql(jo.getString("subtitle")) + ", " + sql(jo.getString("content")) + ", " + sql(jo.getString("time")) + ", " + sql(jo.getString("ltitle")) + ", " + sql(jo.getString("lsubtitle")) + ")";
							db.insert(qInsert);
						}
						
						// On both insert and update, the record's ndate, ntime and id go to Utils
						// to schedule its live notification.
						new Utils(ctx).setLiveNotification(jo.getString("ndate"), jo.getString("ntime"), jo.getString("id"));
					}
				}
			}
			
			response = "Parsing Success";
		} else {
			response = "Parsing Failed";
		}
		
		return response;
	}
	
	private String parseVideos() throws Exception {
		JSONObject jobj = new JSONObject(json);
		JSONArray ja = null;
		JSONObject jo = null;
		String response, qCheck, qInsert, qUpdate;
		
		if(jobj.getInt("code") == 200) {
			// Unlike the full sync, the video sync time is stored before any record, so it is kept
			// even if a later record fails to parse.
			gp.setString("video_sync_time", jobj.getString("message"));
			
			ja = jobj.getJSONArray("videos");
			
			if(ja.length() > 0) {
				for(int i = 0; i < ja.length(); i++) {
					jo = ja.getJSONObject(i);
					
					if(Boolean.parseBoolean(jo.getString("deleted"))) {
						db.update("DELETE FROM videos WHERE id=" + jo.getLong("id"));
					} else {
						qCheck = "SELECT * FROM videos WHERE id=" + jo.getLong("id");
						
						if(db.check(qCheck)) {
							// Every video field, counts and the user's own like included, is
							// stored as a quoted string taken from the reply.
							qUpdate = "UPDATE videos SET title=" + sql(jo.getString("title")) + ", subtitle=" + sql(jo.getString("subtitle")) + ", length=" + sql(jo.getString("length")) + ", thumbnail=" + sql(jo.getString("thumbnail")) + ", video=" + sql(jo.getString("video")) + ", view=" + sql(jo.getString("view")) + ", likes=" + sql(jo.getString("likes")) + ", mylike=" + sql(jo.getString("mylike")) + " WHERE id=" + jo.getLong("id"); 
							db.update(qUpdate);
						} else {
							qInsert = "INSERT INTO videos(id, title, subtitle, length, thumbnail, video, view, likes, mylike) VALUES(" + jo.getLong("id") + ", " + sql(jo.getString("title")) + ", " + sql(jo.getString("subtitle")) + ", " + sql(jo.getString("length")) + ", " + sql(jo.getString("thumbnail")) + ", " + sql(jo.getString("video")) + ", " + sql(jo.getString("view")) + ", " + sql(jo.getString("likes")) + ", " + sql(jo.getString("mylike")) + ")";
							db.insert(qInsert);
						}
					}
				}
			}
			
			response = "Parsing Success";
		} else {
			response = "Parsing Failed";
		}
		
		return response;
	}
}

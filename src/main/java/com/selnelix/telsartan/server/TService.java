/*
 * Keeps a sticky background loop that performs the full data sync every hour. Each start schedules
 * the daily notification through Utils and runs the loop at once. Each pass sends getAllData with
 * the last sync time, registration id and app version, starts LiveService and reposts itself an
 * hour later. JsonParser parses the reply as type 0, and its result is only logged. Removing the
 * pending run in onDestroy ends the loop.
 */
package com.selnelix.telsartan.server;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.IBinder;
import android.util.Log;

import com.selnelix.telsartan.preference.Preferences;
import com.selnelix.telsartan.utils.Utils;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.message.BasicNameValuePair;

public class TService extends Service implements OnServerTaskCompletionListener, OnParsingCompletionListener {
	private final String TAG = "TService.java";
	private Context ctx;
	private Handler handler;
	/**
	 * Supplies last_sync_time, which JsonParser rewrites after a successful sync, so the next
	 * request carries the newer value.
	 */
	private Preferences gp;
	
	private Runnable runnable = new Runnable() {
		@Override
		public void run() {
			try {
				if(!InternetStatus.getInstance().isConnectedToInternet(ctx)) {
					Log.e(TAG, "No internet connection");
				} else {

					List<NameValuePair> values = new ArrayList<NameValuePair>();
					values.add(new BasicNameValuePair("method", ServerMethod.METHOD_GET_ALL_DATA));
					// lut is the stored last sync time; register_id is sent as its decimal string.
					values.add(new BasicNameValuePair("lut", gp.getString("last_sync_time")));
					values.add(new BasicNameValuePair("user_id", gp.getInt("register_id")+""));
					values.add(new BasicNameValuePair("version", Utils.getVersionCode(ctx)));

					Log.v("method", ServerMethod.METHOD_GET_ALL_DATA);
					Log.v("lut", gp.getString("last_sync_time"));
					Log.v("user_id", gp.getInt("register_id")+"");
					Log.v("version", Utils.getVersionCode(ctx));

					ServerTask st = new ServerTask(ctx, ServerMethod.ROOT_URL + ServerMethod.WEB_API, new UrlEncodedFormEntity(values));
					st.setOnServerTaskCompletionListener((TService) ctx);
					st.start();
				}
			} catch(Exception e) { 
				Log.e(TAG, String.valueOf(e.getMessage()));
			}
			
			// LiveService is started and the next pass scheduled on every pass, even with no
			// connection or after an exception.
			startService(new Intent(ctx, LiveService.class));
			
			// Repeat every hour
			handler.postDelayed(runnable, 3600000L);
		}
	};

	@Override
	public IBinder onBind(Intent intent) {
		Log.i(TAG, "onBind");
		return null;
	}
	
	@Override
	public void onCreate() {
        super.onCreate();
        Log.i(TAG, "onCreate");
        
        ctx = this;
        handler = new Handler();
        gp = new Preferences(ctx);
	}

	@Override
    public int onStartCommand(Intent intent, int flags, int startId) {
		Log.i(TAG, "onStart");
		
		ctx = this;
		// A repeated start replaces the pending hourly run instead of adding a second loop.
		handler.removeCallbacks(runnable);
		gp = new Preferences(ctx);
		new Utils(ctx).setDaily10AMNotification();
			
        handler.postDelayed(runnable, 0);
        
        // START_STICKY has the system recreate the service after it is killed, and that new
        // onStartCommand restarts the hourly loop.
        return START_STICKY;
    }
	
	@Override
	public void onDestroy() { 
		super.onDestroy();
		handler.removeCallbacks(runnable);
		Log.i(TAG, "onDestroy");
	}
	
	@Override
	public void onServerTaskCompletion(String json) {
		try {
			Log.i("Response String", json);
			// Type 0 selects the full sync of conferences and articles.
			JsonParser jp = new JsonParser(this, 0, json);
			jp.setOnParsingCompletionListener(this);
			jp.start();
		} catch(Exception e) {
			Log.e(TAG, String.valueOf(e.getMessage()));
		}
	}
	
	@Override
	public void onParsingCompletion(String text) {
		Log.i(TAG, text);
	}
}

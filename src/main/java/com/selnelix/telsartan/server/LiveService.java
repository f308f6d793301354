/*
 * Fetches live updates once per start. The runnable checks connectivity, posts a getLiveUpdates
 * request, hands the reply to JsonParser as type 1, and stops the service when parsing completes.
 * Without a connection it stops at once. START_NOT_STICKY keeps the system from recreating it
 * after it is killed; TService starts it again every hour.
 */
package com.selnelix.telsartan.server;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.IBinder;
import android.util.Log;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.message.BasicNameValuePair;

public class LiveService extends Service implements OnServerTaskCompletionListener, OnParsingCompletionListener {
	private final static String TAG = "LiveService.java";
	/**
	 * Set to this in onCreate and onStartCommand; the runnable casts it to LiveService to register
	 * as the request listener.
	 */
	private static Context ctx;
	private Handler handler;
	
	private Runnable runnable = new Runnable() {
		@Override
		public void run() {
			try {
				if(!InternetStatus.getInstance().isConnectedToInternet(ctx)) {
					Log.e(TAG, "No internet connection");
					stopSelf();
				} else {
					List<NameValuePair> values = new ArrayList<NameValuePair>();
					values.add(new BasicNameValuePair("method", ServerMethod.METHOD_GET_LIVEUPDATES));
					
					ServerTask st = new ServerTask(ctx, ServerMethod.ROOT_URL + ServerMethod.WEB_API, new UrlEncodedFormEntity(values));
					st.setOnServerTaskCompletionListener((LiveService) ctx);
					st.start();
				}
			} catch(Exception e) { 
				Log.e(TAG, String.valueOf(e.getMessage()));
			}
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
                
        ctx = this;
        handler = new Handler();
        
        Log.i(TAG, "onCreate");
	}

	@Override
    public int onStartCommand (Intent intent, int flags, int startId) {
		Log.i(TAG, "onStart");
		
		ctx = this;
		handler = new Handler();
        // With zero delay the request still runs later from the main thread's queue, after
        // onStartCommand returns.
        handler.postDelayed(runnable, 0);
        
        return START_NOT_STICKY;
    }
	
	@Override
	public void onDestroy() { 
		super.onDestroy();
		Log.i(TAG, "onDestroy");
	}
	
	@Override
	public void onServerTaskCompletion(String json) {
		try {
			Log.i("Response String", json);
			JsonParser jp = new JsonParser(this, 1, json);
			jp.setOnParsingCompletionListener(this);
			jp.start();
		} catch(Exception e) {
			Log.e("Error", String.valueOf(e.getMessage()));
		}
	}
	
	@Override
	public void onParsingCompletion(String text) {
		Log.i(TAG, text);
		// Stopping only after the parse result keeps the service alive through both the request
		// and the background parse.
		this.stopSelf();
	}
}

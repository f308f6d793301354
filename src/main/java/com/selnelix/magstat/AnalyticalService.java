/*
 * Pushes stored usage rows to a remote tracker from the background, once an hour. Each start
 * builds a new AnalyticalDatabase for the package and reschedules the runnable on the Handler; the
 * runnable checks connectivity and, when online, starts a SyncTask whose worker thread uploads the
 * rows one POST at a time. A row is deleted only when the server's JSON reply carries code 200, so
 * rows that fail are sent again on a later run. onDestroy removes the pending runnable, which ends
 * the cycle.
 */
package com.selnelix.magstat;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Handler;
import android.os.IBinder;
import android.util.Log;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;
import org.apache.http.util.EntityUtils;
import org.json.JSONObject;

public class AnalyticalService extends Service {
	
	private final String TAG = "AnalyticalService.java";
	
	/**
	 * ctx and adb are set on each start and read later by the upload thread.
	 */
	private Context ctx;
	private AnalyticalDatabase adb;
	/**
	 * Created in onCreate on the main thread, so the runnable runs there and only the network work
	 * moves to SyncTask.
	 */
	private Handler handler;
	
	@Override
	public IBinder onBind(final Intent intent) {
		Log.i(TAG, "onBind");
		return null;
	}
	
	@Override
	public void onCreate() {
		super.onCreate();
		ctx = this;
		handler = new Handler();
		Log.i(TAG, "onCreate - " + ctx.getPackageName());
	}
	
	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		ctx = this;
		
		Log.i(TAG, "onStart - " + ctx.getPackageName());
		
		adb = new AnalyticalDatabase(ctx, ctx.getPackageName());
		
		// Every screen starts this service: a repeated start replaces the pending hourly run
		// instead of adding a second loop.
		handler.removeCallbacks(runnable);
		handler.postDelayed(runnable, 0);
		
		// START_STICKY asks the system to restart the service after it is killed, which starts the
		// hourly loop again.
		return START_STICKY;
	}
	
	private Runnable runnable = new Runnable() {
		@Override
		public void run() {
			try {
				// Offline, this run uploads nothing and the rows wait for the next hour.
				if(!AnalyticalInternetStatus.getInstance().isConnectedToInternet(ctx)){
					Log.e(TAG, "No internet connection");
				} else {
					SyncTask st = new SyncTask();
					st.execute();
				}
			} catch (Exception e) {
				Log.e(TAG, String.valueOf(e.getMessage()));
			}

			// Repeat the sync every hour
			handler.postDelayed(runnable, 3600000);
		}
	};
	
	@Override
	public void onDestroy() {
		super.onDestroy();
		handler.removeCallbacks(runnable);
		Log.i(TAG, "onDestroy");
	}
	
	private class SyncTask extends AsyncTask<String, Void, String> {
		@Override
		protected String doInBackground(String... url) {
			analyticalDataUpload();
			return "";
		}
	}
	
	/**
	 * Each row carries the device fields and app version code and goes through a new client with
	 * 60-second connect and read timeouts; an exception on one row is logged and the loop moves on
	 * to the next.
	 */
	private void analyticalDataUpload() {
		ArrayList<AnalyticalObject> analyticsArrayList = adb.getAnalyticalData();
		if(analyticsArrayList.size() > 0) {
			for(int i = 0; i < analyticsArrayList.size(); i++) {
				AnalyticalObject ao = analyticsArrayList.get(i);
				try {
					List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();
					nameValuePairs.add(new BasicNameValuePair("method", "syncStats"));
					nameValuePairs.add(new BasicNameValuePair("imei", AnalyticalUtilities.getDeviceId(ctx)));
					nameValuePairs.add(new BasicNameValuePair("release", AnalyticalUtilities.getVersionRelease()));
					nameValuePairs.add(new BasicNameValuePair("model", AnalyticalUtilities.getModel()));
					nameValuePairs.add(new BasicNameValuePair("brand", AnalyticalUtilities.getBrand()));
					nameValuePairs.add(new BasicNameValuePair("manufacturer", AnalyticalUtilities.getManufacturer()));
					nameValuePairs.add(new BasicNameValuePair("uid", ao.uid));
					nameValuePairs.add(new BasicNameValuePair("appname", ao.appname));
					nameValuePairs.add(new BasicNameValuePair("actname", ao.actname));
					nameValuePairs.add(new BasicNameValuePair("count", ao.count));
					nameValuePairs.add(new BasicNameValuePair("timespent", ao.timespent));
					nameValuePairs.add(new BasicNameValuePair("date", ao.date));
					nameValuePairs.add(new BasicNameValuePair("appversion", AnalyticalUtilities.getVersionCode(ctx)));
					
					HttpParams httpParameters = new BasicHttpParams();
					HttpConnectionParams.setConnectionTimeout(httpParameters, AnalyticalUtilities.CONNECTION_TIMEOUT);
					HttpConnectionParams.setSoTimeout(httpParameters, AnalyticalUtilities.SOCKET_TIMEOUT);
					
					HttpClient httpClient = new DefaultHttpClient(httpParameters);
					HttpPost httpPost = new HttpPost("https://analytics.example/tracker/api/v1/");
					httpPost.setHeader("Content-Type", "application/x-www-form-urlencoded");
					httpPost.setEntity(new UrlEncodedFormEntity(nameValuePairs));
					
					HttpResponse httpResponse = httpClient.execute(httpPost);
					// A 400 reply is parsed as well, because deletion depends on the code field
					// inside the JSON body, not on the HTTP status.
					if(httpResponse != null && (httpResponse.getStatusLine().getStatusCode() == 200 || httpResponse.getStatusLine().getStatusCode() == 400)) {
						HttpEntity httpEntity = httpResponse.getEntity();
						if(httpEntity != null) {
							
							String response = EntityUtils.toString(httpEntity);
							Log.i(TAG, response);

							JSONObject jobject = new JSONObject(response);
							int code = jobject.getInt("code");
							// Remove the row once the server has accepted it, unless its count or time
							// grew while it was being sent
							if(code == 200) {
								// count and timespent are compared as the text read before
								// sending, so a row whose count went from '3' to '4' meanwhile
								// stays in the table.
								String query = "DELETE FROM analytics WHERE id=" + ao.id + " AND count='" + ao.count + "' AND timespent='" + ao.timespent + "'";
								adb.execSQL(query);
							}
						}
					}
				} catch(Exception e) {
					Log.e("analyticalDataUpload", String.valueOf(e.getMessage()));
				}
			}
		}
	}
	
}

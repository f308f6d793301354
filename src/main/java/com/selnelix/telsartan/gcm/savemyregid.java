/*
 * Sends the device's registration ID to a remote endpoint on the IntentService worker thread. The
 * ID comes from the "regid" extra, while the uid is read from stored Preferences under
 * "register_id". Each response line is logged, and any exception inside the try is logged without
 * detail and dropped.
 */
package com.selnelix.telsartan.gcm;

import android.app.IntentService;
import android.content.Intent;
import android.os.Build;
import android.util.Log;

import com.selnelix.telsartan.preference.Preferences;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.net.URLEncoder;

import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;

public class savemyregid extends IntentService {

	public savemyregid() { 
		super("savemyregidclass");
	}
	@Override
	protected void onHandleIntent(Intent intent) {


		String RegID = intent.getStringExtra("regid");

		Log.d("RegId",RegID);
		try {
			Preferences pref = new Preferences(this);
			int uid = pref.getInt("register_id");

			HttpClient httpClient =new DefaultHttpClient();
			// The ID is URL-encoded as UTF-8 and the int uid goes in as digits; both travel in the
			// query string of a POST with no body.
			HttpPost httpPost = new HttpPost("https://api.app-server.example/telsartan/gcm/register_gcm.php?uid="+uid+"&gcmid="+URLEncoder.encode(RegID, "UTF-8"));
			HttpResponse response = httpClient.execute(httpPost);
			BufferedReader rd =new BufferedReader(new InputStreamReader(response.getEntity().getContent()));
			String line="";
			while ((line = rd.readLine()) != null) { 
				Log.i("Service", line); 
			}
			rd.close();
			// Shutdown releases the client's connections; it is skipped when an exception is
			// thrown earlier.
			httpClient.getConnectionManager().shutdown();
		} catch (Exception e) {
			Log.d("sendhttp","Exception ");
		} 
	}

	/**
	 * Example: manufacturer "samsung" and model "SM-G900" give "Samsung SM-G900"; a model that
	 * already starts with the manufacturer, case-sensitively, is returned alone.
	 */
	public String getDeviceName() {
		String manufacturer = Build.MANUFACTURER;
		String model = Build.MODEL;
		if (model.startsWith(manufacturer)) {
			return capitalize(model);
		} else {
			return capitalize(manufacturer) + " " + model;
		} 
	} 
	/**
	 * Returns "" for null or empty input and changes only the first character, leaving the rest as
	 * is.
	 */
	private String capitalize(String s) {
		if (s == null || s.length() == 0) {
			return "";
		}
		char first = s.charAt(0); 
		if (Character.isUpperCase(first)) {
			return s;
		} else {
			return Character.toUpperCase(first) + s.substring(1);
		}
	} 
}

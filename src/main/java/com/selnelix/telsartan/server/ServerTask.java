/*
 * Posts a prepared form entity to one URL on a background thread, with magstat's connection and
 * socket timeouts. The response body goes to the listener from onPostExecute on the main thread.
 * Any exception is logged and leaves the empty string, so the listener cannot tell a failure from
 * an empty body. start calls execute, so set the listener first; an AsyncTask runs only once, so
 * each request needs a new ServerTask.
 */
package com.selnelix.telsartan.server;

import android.content.Context;
import android.os.AsyncTask;
import android.util.Log;

import com.selnelix.magstat.AnalyticalUtilities;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;
import org.apache.http.util.EntityUtils;

/**
 * Background task that posts one form to the server and hands the response body to the listener
 * on the main thread; a failed request hands on an empty string.
 */
public class ServerTask extends AsyncTask<String, Void, String> {
	private OnServerTaskCompletionListener listener;
	
	Context ctx;
	private String url;
	private HttpEntity entity;
	
	public ServerTask(Context context, String url, HttpEntity entity) {
		this.ctx = context;
		this.url = url;
		this.entity = entity;
	}
	
	public void start() { execute(); }
	public void setOnServerTaskCompletionListener(OnServerTaskCompletionListener listener) { this.listener = listener; }
	
	@Override
	protected String doInBackground(String... params) {
		String response = "";
		try {
			HttpParams httpParameters = new BasicHttpParams();
			HttpConnectionParams.setConnectionTimeout(httpParameters, AnalyticalUtilities.CONNECTION_TIMEOUT);
			HttpConnectionParams.setSoTimeout(httpParameters, AnalyticalUtilities.SOCKET_TIMEOUT);
			
			HttpPost httpPost = new HttpPost(url);
			// The header declares the form encoding the entity is expected to hold.
			httpPost.setHeader("Content-Type", "application/x-www-form-urlencoded");
			httpPost.setEntity(entity);
			
			HttpResponse httpResponse = new DefaultHttpClient(httpParameters).execute(httpPost);
			response = EntityUtils.toString(httpResponse.getEntity());
		} catch (Exception e) {
			Log.e("ServerTask", "Request to " + url + " failed", e);
		}
		return response;
	}
	
	@Override
	protected void onPostExecute(String result) {
		super.onPostExecute(result);
		listener.onServerTaskCompletion(result);
	}
}

/*
 * Shows the splash screen over a radial blue gradient, then routes to the next screen. A
 * register_id of -1 sends the user to Registration after 3 s. Otherwise it starts TService and
 * posts a "getAllData" request with ServerTask. The reply goes to JsonParser, and when parsing
 * completes the app moves to Telsartan at once. If there is no connection, it moves on after 3 s
 * without syncing. init() chooses intent, and the shared runnable opens it, so onDestroy can
 * cancel any pending move by removing that one runnable.
 */
package com.selnelix.telsartan;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Point;
import android.graphics.drawable.GradientDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.text.Html;
import android.util.Log;
import android.view.Display;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.selnelix.magstat.Statistics;
import com.selnelix.telsartan.preference.Preferences;
import com.selnelix.telsartan.server.InternetStatus;
import com.selnelix.telsartan.server.JsonParser;
import com.selnelix.telsartan.server.OnParsingCompletionListener;
import com.selnelix.telsartan.server.OnServerTaskCompletionListener;
import com.selnelix.telsartan.server.ServerTask;
import com.selnelix.telsartan.server.TService;
import com.selnelix.telsartan.utils.DialogUtils;
import com.selnelix.telsartan.utils.Utils;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.message.BasicNameValuePair;

public class Splash extends Activity implements OnServerTaskCompletionListener, OnParsingCompletionListener{
	
	private Statistics	statistics;
	private Handler    	handler;
	private Preferences preferences;
	/**
	 * Shown through Html.fromHtml, so the strong tag renders as bold.
	 */
	private final String ddText = "Designed & Developed By - <strong>Acme Studio</strong>";
	private TextView designedDeveloped;
	/**
	 * Chosen once in init() and opened by runnable.
	 */
	private Intent   intent;
	private DialogUtils dialogUtils;
	private RelativeLayout rl;
	/**
	 * Opens the chosen screen with a slide, then finish() keeps the splash screen off the back
	 * stack.
	 */
	private Runnable runnable = new Runnable() {
		@Override
		public void run() {
			startActivity(intent);
 			overridePendingTransition(R.anim.in_from_right,R.anim.out_to_left);
			finish();
		}
	};
	
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.splash);
		this.init();
	}
	
	private void init(){
		this.preferences       = new Preferences(this);
		this.handler           = new Handler();
		this.designedDeveloped = (TextView)findViewById(R.id.designed_and_developed);
		this.designedDeveloped .setText(Html.fromHtml(this.ddText), TextView.BufferType.SPANNABLE);
		this.rl                = (RelativeLayout)findViewById(R.id.main_rl);
		this.rl                .setBackground(this.getBlueGradient());
		// -1 marks a user who has not registered, so no sync is attempted.
		if(this.preferences.getInt("register_id") == -1){
			this.intent        = new Intent(this,Registration.class);
			this.handler       . postDelayed(this.runnable, 3000);
		}
		else{
			this.intent        = new Intent(this,Telsartan.class);
			// The service starts before the sync request.
			this.startService  (new Intent(this,TService.class));
			this.downloadData  ();
		}
		
		
	}
	
	private void downloadData(){
		try{
			// When offline, the user proceeds after 3 s with whatever data is already stored.
			if(InternetStatus.getInstance().isConnectedToInternet(this) == false){
				Toast.makeText(this, "No internet connection", Toast.LENGTH_LONG).show();
				this.handler.postDelayed(this.runnable, 3000);
			}
			else{
				this.dialogUtils = new DialogUtils(this);
				this.dialogUtils  .show();
				List<NameValuePair> values = new ArrayList<NameValuePair>();
				values.add(new BasicNameValuePair("method", 	"getAllData"));
				// "lut" sends the stored last sync time along with the user's register_id.
				values.add(new BasicNameValuePair("lut", 		this.preferences.getString("last_sync_time")));
				values.add(new BasicNameValuePair("user_id", 	this.preferences.getInt("register_id")+""));
				values.add(new BasicNameValuePair("version", 	Utils.getVersionCode(this)));
				Log.v("method", 	"getAllData");
				Log.v("lut", 		this.preferences.getString("last_sync_time"));
				Log.v("user_id", 	this.preferences.getInt("register_id")+"");
				Log.v("version", 	Utils.getVersionCode(this));
				ServerTask st = new ServerTask(this, "https://secure.api.example/telsartan/api/v1/", new UrlEncodedFormEntity(values));
				st.setOnServerTaskCompletionListener(this);
				st.start();
			}
		}catch(Exception e){
			Log.e(getClass().getName(), String.valueOf(e.getMessage()));
		}
	}

	/**
	 * The whole response goes to JsonParser. If creating the parser fails, the error is logged and
	 * the splash screen moves on as after a failed parse.
	 */
	@Override
	public void onServerTaskCompletion(String result) {
		try{
			Log.i("Response String", result);
			JsonParser jp = new JsonParser(this,0,result);
			jp.setOnParsingCompletionListener(this);
			jp.start();
		}catch(Exception e){
			Log.e("Error", String.valueOf(e.getMessage()));
			// Passing an empty result still dismisses the dialog and moves on, so the splash
			// screen never stalls after a reply.
			this.onParsingCompletion("");
		}
	}

	@Override
	public void onParsingCompletion(String result) {
		if(this.dialogUtils.isShowing()==true)
			this.dialogUtils.dismiss();
		Log.i("Splash", result);
		// A zero delay still goes through the handler, so navigation uses the same runnable that
		// onDestroy removes.
		this.handler.postDelayed(this.runnable, 0);
	}
	
	private GradientDrawable getBlueGradient(){
		Display display = getWindowManager().getDefaultDisplay();
		Point size 		= new Point();
		display	.getSize(size);
		// Uses the longer screen side. For example, 1080x1920 gives 1920, so the radius is 960.
		int screenSize 		= size.x > size.y ? size.x : size.y;
		
		GradientDrawable gd = new GradientDrawable();
		// The first color sits at the gradient's center and the second at its edge.
		gd.setColors(new int[] {0xFF00AFEF, 0xFF1B5590});
		gd.setGradientRadius(screenSize/2);
		gd.setGradientType(GradientDrawable.RADIAL_GRADIENT);
		return gd;
	}
	
	@Override
	protected void onResume() {
		// Each resume opens a session tagged with the current register_id, and onPause ends it.
		this.statistics = new Statistics(this,this.preferences.getInt("register_id"));
		this   .statistics.startSession();
		super.onResume();
	}

	@Override
	protected void onPause() {
		this.statistics.endSession();
		super.onPause();
	}

	/**
	 * A screen left during its delay opens no next screen.
	 */
	@Override
	protected void onDestroy() {
		this.handler.removeCallbacks(this.runnable);
		super.onDestroy();
	}
	
}

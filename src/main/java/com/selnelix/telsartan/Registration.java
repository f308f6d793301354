/*
 * Registers a user, then fetches the initial data before opening the main screen. register()
 * checks six trimmed fields, the e-mail pattern, the MR code format and connectivity, then posts a
 * "register" form request through ServerTask. Both the registration reply and the later download
 * reply arrive in onServerTaskCompletion, and API_CALL_FLAG picks how each is handled. A 200 reply
 * saves the returned id and the sent details in Preferences, then downloadData posts "getAllData".
 * That reply goes through JsonParser, whose completion opens Telsartan, starts TService and closes
 * this screen. A Handler flips the logo every 3 s until onDestroy.
 */
package com.selnelix.telsartan;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;
import android.widget.ViewFlipper;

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
import org.json.JSONObject;

public class Registration extends Activity implements View.OnClickListener, OnServerTaskCompletionListener, 
														OnParsingCompletionListener {
	
	private	Statistics	statistics;
	private Preferences preferences;
	private EditText 	nameEdit, phoneEdit, emailEdit, cityEdit, stateEdit, mrEdit;
	/**
	 * Trimmed copies of the inputs, kept so a successful registration reply can save exactly the
	 * values that were sent.
	 */
	private String 		name = "", phone = "", email = "", city = "", state = "", mr_code = "";
	private Button 		register;
	/**
	 * 0 while the registration request is pending and 1 for the data download; both requests
	 * report to the same listener, so this flag decides how a response is read.
	 */
	private int 		API_CALL_FLAG = 0;
	private ViewFlipper brand_logo;
	private Handler handler;
	/**
	 * Re-posts itself every 3000 ms, so the logo flipper keeps cycling until onDestroy removes it.
	 */
	private Runnable changeFlipper = new Runnable() {
		@Override
		public void run() {
			runOnUiThread(new Runnable() {
				@Override
				public void run() {
					brand_logo.showNext();
					handler.postDelayed(changeFlipper, 3000);
				}
			});
		}
	};
	private DialogUtils dialogUtils;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.registration);
		this.init();
	}
	
	private void init(){
		
		this.preferences  	  = new Preferences(this); 
		  this.handler 		  = new Handler();
		  this.brand_logo 	  = (ViewFlipper) findViewById(R.id.brand_logo);
		  this.brand_logo     .setInAnimation(this, R.anim.in_from_right);
		  this.brand_logo     .setOutAnimation(this, R.anim.out_to_left);
		  // Starts the logo loop; the first flip comes after 3000 ms and changeFlipper re-posts
		  // itself after each flip.
		  this.handler        .postDelayed(changeFlipper, 3000);
		  this.nameEdit       = (EditText)findViewById(R.id.name);
		  this.phoneEdit      = (EditText)findViewById(R.id.phone);
		  this.emailEdit      = (EditText)findViewById(R.id.email);
		  this.cityEdit       = (EditText)findViewById(R.id.region);
		  this.stateEdit      = (EditText)findViewById(R.id.state);	 
		  this.mrEdit     	  = (EditText)findViewById(R.id.mr_code);
		  // The state is picked from a list dialog on click rather than typed.
		  this.stateEdit      .setOnClickListener(this);
		  this.register       = (Button) findViewById(R.id.register);
	      this.register       .setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch(v.getId()){
			case R.id.state:{
				this.showStates();
				break;
			}

			case R.id.register:{
				this.register();
				break;
			}
		}
	}
	
	private void showStates(){
		// Final so the item listener can index it; choice is the tapped position in this same
		// array.
		final String states[] = this.getResources().getStringArray(R.array.states);
		AlertDialog.Builder ab = new AlertDialog.Builder(this);
		ab.setTitle("Select state");
		ab.setCancelable(true);
		ab.setItems(states, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface d, int choice) {
				stateEdit.setText(states[choice]);
			}
		});
		ab.show();
	}
	
	private void register(){
		// Reset so the coming response is read as a registration reply, even if an earlier
		// download set the flag to 1.
		this.API_CALL_FLAG = 0;
		this.name  = nameEdit .getText().toString().trim();
		this.phone = phoneEdit.getText().toString().trim();
		this.email = emailEdit.getText().toString().trim();
		this.city  = cityEdit .getText().toString().trim();
		this.state = stateEdit.getText().toString().trim();
		this.mr_code = mrEdit.getText().toString().trim();
		// Any field that is empty after trimming stops here with one toast, and nothing is sent.
		if(name .length() <= 0 ||
		   phone.length() <= 0 ||
		   email.length() <= 0 ||
		   city .length() <= 0 ||
		   state.length() <= 0 ||
		   mr_code.length() <= 0){
			Toast.makeText(getApplicationContext(), "Please fill all details", Toast.LENGTH_LONG).show();
		}
		else{
			// Validate Email Address
			if(Utils.checkPattern(this.email) == false){
				Toast.makeText(this, "Invalid e-mail address", Toast.LENGTH_LONG).show();
			}
			else{
				// Validate MR Code
				int digits = 0;
				try{
					// Takes the text after the first '#'. For "P#00012345" that is "00012345",
					// which parses to 12345. Without a '#', or with nothing after it, index 1 or
					// parseInt throws, and digits stays 0, which the range check rejects.
					digits = Integer.parseInt(mr_code.split("#")[1]);
				}catch(Exception e){}
				
				// The code needs at least 10 characters, a "P#" prefix and a number from 1 to
				// 99999. "P#00012345" passes. "P#12345" fails on length even though its number is
				// in range. "P#123456789" fails because 123456789 is over 99999.
				if(mr_code.length()<10 ||
					mr_code.startsWith("P#") == false ||
					( digits < 1 || digits > 99999 )){
					Toast.makeText(this, "Invalid MR code", Toast.LENGTH_LONG).show();
				}
				else{
					try{
						if(InternetStatus.getInstance().isConnectedToInternet(this) == false)
							Toast.makeText(this, "No internet connection", Toast.LENGTH_LONG).show();
						else{
							// The progress dialog is dismissed when the registration reply arrives
							// in onServerTaskCompletion.
							this.dialogUtils = new DialogUtils(this);
							this.dialogUtils  .show();
							List<NameValuePair> values = new ArrayList<NameValuePair>();
							values.add(new BasicNameValuePair("method", 	"register"));
							values.add(new BasicNameValuePair("name", 		name));
							values.add(new BasicNameValuePair("phone", 		phone));
							values.add(new BasicNameValuePair("email", 		email));
							values.add(new BasicNameValuePair("city", 		city));
							values.add(new BasicNameValuePair("state", 		state));
							values.add(new BasicNameValuePair("mr", 		mr_code));
							values.add(new BasicNameValuePair("version",    Utils.getVersionCode(this)));
							// The device id is sent with an "android-" prefix.
							values.add(new BasicNameValuePair("device",     "android-"+Utils.getDeviceId(this)));
							ServerTask st = new ServerTask(this, "https://secure.api.example/telsartan/api/v1/", new UrlEncodedFormEntity(values));
							// The reply is delivered to onServerTaskCompletion with API_CALL_FLAG
							// still 0.
							st.setOnServerTaskCompletionListener(this);
							st.start();
						}
					}catch(Exception e){}
				}
			}
		}
	}
	
	private void downloadData(){
		// Set before the request starts, so its reply is routed to the parsing branch.
		this.API_CALL_FLAG = 1;
		try{
			this.dialogUtils = new DialogUtils(this);
			this.dialogUtils  .show();
			List<NameValuePair> values = new ArrayList<NameValuePair>();
			values.add(new BasicNameValuePair("method", 	"getAllData"));
			// "lut" is the stored last sync time, and "user_id" is the register_id saved just
			// before this call.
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
		}catch(Exception e){
			Log.e(getClass().getName(), String.valueOf(e.getMessage()));
		}
	}

	@Override
	public void onServerTaskCompletion(String result) {
		try{
			Log.i("Response String", result);
			switch(this.API_CALL_FLAG){
				case 0:{	// SAVE DOCTOR INFO
					// The registration dialog is closed here; downloadData shows a new one on
					// success.
					if(this.dialogUtils.isShowing() == true)
						this.dialogUtils.dismiss();
					JSONObject jobj = new JSONObject(result);
					// On code 200, "message" holds the new registration id as a string, which is
					// parsed to an int. Any other code shows "message" as a toast and leaves the
					// screen open for another try.
					if(jobj.getInt("code") == 200){
						this.preferences.setInt   ("register_id", 	Integer.parseInt(jobj.getString("message")));
						this.preferences.setString("doc_name", 		this.name  );
						this.preferences.setString("doc_phone", 	this.phone );
						this.preferences.setString("doc_email", 	this.email );
						this.preferences.setString("doc_city", 		this.city  );
						this.preferences.setString("doc_state", 	this.state );
						this.preferences.setString("mr_code", 		this.mr_code);
						// Runs only after the id is saved, because downloadData reads register_id
						// from Preferences.
						this.downloadData();		// DOWNLOAD DATA
					}
					else
						Toast.makeText(getApplicationContext(), jobj.getString("message"), Toast.LENGTH_LONG).show();
					break;
				}
				
				case 1:{	// DOWNLOAD DATA
					// The whole download reply goes to JsonParser, which calls onParsingCompletion
					// when it is done.
					JsonParser jp = new JsonParser(this,0,result);
					jp.setOnParsingCompletionListener(this);
					jp.start();
					break;
				}
			}
		}catch(Exception e){
			Log.e(getClass().getName(), String.valueOf(e.getMessage()));
		}
	}

	@Override
	public void onParsingCompletion(String result) {
		Log.i("Registration.Java", result);
		if(this.dialogUtils.isShowing() == true)
			this.dialogUtils.dismiss();
		// Opens the main screen and starts TService, then finish() removes this screen so Back
		// does not return to it.
		Intent intent = new Intent(this,Telsartan.class);
		startActivity(intent);
		startService(new Intent(this,TService.class));
		this.finish();
	}
	
	@Override
	protected void onResume() {
		// A new session is created on each resume with the register_id stored at that moment, and
		// it is ended in onPause.
		statistics = new Statistics(this,preferences.getInt("register_id"));
		this   .statistics.startSession();
		super.onResume();
	}
 
	@Override
	protected void onPause() {
		this.statistics.endSession();
		super.onPause();
	}

	@Override
	protected void onDestroy() {
		// Removes the pending flip, so the self-reposting loop stops with this screen.
		this.handler.removeCallbacks(changeFlipper);
		super.onDestroy();
	}
}

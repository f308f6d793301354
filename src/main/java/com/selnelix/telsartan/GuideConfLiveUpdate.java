/*
 * Lists live conference updates. Rows cached in the local database are shown at once, then a
 * background request refreshes them. A ServerTask posts method=getLiveUpdates, its response goes
 * to a JsonParser created with type 1, and when parsing completes the list is rebuilt from the
 * database and the progress dialog is closed. Tapping a row opens HtmlViewer in LIVE_UPDATES mode
 * with that row's id. A brand logo flipper advances every three seconds while the activity exists.
 */
package com.selnelix.telsartan;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.ViewFlipper;

import com.selnelix.magstat.Statistics;
import com.selnelix.telsartan.adapter.LiveUpdateAdapter;
import com.selnelix.telsartan.database.Database;
import com.selnelix.telsartan.object.LiveUpdate;
import com.selnelix.telsartan.preference.Preferences;
import com.selnelix.telsartan.server.InternetStatus;
import com.selnelix.telsartan.server.JsonParser;
import com.selnelix.telsartan.server.OnParsingCompletionListener;
import com.selnelix.telsartan.server.OnServerTaskCompletionListener;
import com.selnelix.telsartan.server.ServerTask;
import com.selnelix.telsartan.utils.DialogUtils;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.message.BasicNameValuePair;

public class GuideConfLiveUpdate extends Activity implements OnServerTaskCompletionListener, OnParsingCompletionListener{
	
	private ListView listView;
	private TextView tv;
	private Database database;
	/**
	 * This field holds the rows last loaded by updateView, and the item click indexes into it by
	 * position. It is replaced together with the adapter, so both show the same data.
	 */
	private ArrayList<LiveUpdate> list;
	private Handler hand;
	private ViewFlipper brand_logo;
	private DialogUtils du;
	private Statistics statistics; 
	private Preferences preferences;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.guide_conf_live_update);
		init();
	}
	
	private void init() {
		database = new Database(this);
		hand  = new Handler();
		preferences = new Preferences(this);
		
		brand_logo = (ViewFlipper)findViewById(R.id.brand_logo);
		brand_logo.setInAnimation(this, R.anim.in_from_right);
		brand_logo.setOutAnimation(this,R.anim.out_to_left);
		// Starts the logo rotation; changeFlipper reposts itself every 3000 ms until onDestroy
		// removes it.
		hand.postDelayed(changeFlipper, 3000);
		
		listView = (ListView)findViewById(R.id.listView);
		tv = (TextView)findViewById(R.id.center_text);
		
		listView.setOnItemClickListener(listener);
		
		// The cached rows are shown before the download starts, so the list is populated while the
		// request is in flight.
		updateView();
		
		downloadData();
	}
	
	/**
	 * Updates the view with information from the database.
	 */
	private void updateView(){
		// When the database has no rows, no adapter is set and centerData(0) shows the center text
		// in place of the list.
		list = database.getLiveUpdates();
		if(list.size() > 0){
			listView.setAdapter(new LiveUpdateAdapter(this, list));
			centerData(1);
		} else {
			centerData(0);
		}
	}
	
	/**
	 * Download data from the server.
	 */
	private void downloadData(){
		// Any exception while checking connectivity, encoding the form entity or starting the task
		// is caught and ignored, leaving the cached list on screen.
		try {
			// When offline, only a toast is shown: no dialog opens and no request is made.
			if(!InternetStatus.getInstance().isConnectedToInternet(this)){
				Toast.makeText(this, "No internet connection", Toast.LENGTH_LONG).show();
			} else {
				du = new DialogUtils(this);
				du.show();
				
				// The request body is a single form-encoded pair, method=getLiveUpdates.
				List<NameValuePair> values = new ArrayList<NameValuePair>();
				values.add(new BasicNameValuePair("method", "getLiveUpdates"));
				
				ServerTask st = new ServerTask(this,"https://secure.backend.example/telsartan/api/v1/",new UrlEncodedFormEntity(values));
				st.setOnServerTaskCompletionListener(this);
				st.start();
			}
			
		}catch (Exception e) {
			
		}
	}
	
	@Override
	public void onServerTaskCompletion(String result) {
		// If creating or starting the parser throws, the error is logged and
		// onParsingCompletion("") is called directly. The list is then refreshed from the database
		// and the dialog closed, just as after a successful parse.
		try {
			Log.i("Response String",result);
			JsonParser jp = new JsonParser(this,1,result);
			jp.setOnParsingCompletionListener(this);
			jp.start();
		}catch (Exception e) {
			Log.e("Error",String.valueOf(e.getMessage()));
			onParsingCompletion("");
		}
	}
	
	/**
	 * A value of 0 shows the center text and hides the list, and 1 does the reverse. Any other
	 * value changes nothing.
	 */
	private void centerData(int i){
		switch(i){
			case 0 : 
					listView.setVisibility(View.INVISIBLE);
					tv.setVisibility(View.VISIBLE);
					break;
			case 1 : 
					tv.setVisibility(View.INVISIBLE);
					listView.setVisibility(View.VISIBLE);
					break;
		}
	}
	
	private AdapterView.OnItemClickListener listener = new AdapterView.OnItemClickListener() {
		
		@Override
		public void onItemClick(AdapterView<?> adapterView, View view, int position, long l) {
			Intent intent = new Intent(GuideConfLiveUpdate.this,HtmlViewer.class);
			intent.putExtra("htmlType", HtmlViewer.LIVE_UPDATES);
			intent.putExtra("id", list.get(position).id);
			startActivity(intent);
			overridePendingTransition(R.anim.in_from_right, R.anim.out_to_left);
		}
	};
	
	@Override
	public void onBackPressed() {
		super.onBackPressed();
		overridePendingTransition(R.anim.in_from_left, R.anim.out_to_right);
	}
	
	/*
	 *  Listener method executed when the parsing is completed.
	 */
	@Override
	public void onParsingCompletion(String result) {
		// The result string is not used. The view is rebuilt from whatever the database now holds.
		updateView();
		if(du.isShowing())
			du.dismiss();
	}
	
	private Runnable changeFlipper = new Runnable() {
		
		@Override
		public void run() {
			// The Handler was created on the main thread in init, so this outer run already
			// executes there, and runOnUiThread runs the inner block immediately.
			runOnUiThread(new Runnable() {
				@Override
				public void run() {
					brand_logo.showNext();
					hand.postDelayed(changeFlipper,3000);
				}
			});
			
		}
	};
	
	@Override
	protected void onResume() {
		statistics = new Statistics(this, preferences.getInt("register_id"));
		statistics.startSession();
		super.onResume();
	}
	
	@Override
	protected void onPause() {
		statistics.endSession();
		super.onPause();
	}

	@Override
	protected void onDestroy() {
		// Removing the pending callback ends the repost chain, so no flip runs after the activity
		// is destroyed.
		hand.removeCallbacks(changeFlipper);
		super.onDestroy();
	}
}

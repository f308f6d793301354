/*
 * Lists videos cached in the local database, then asks the server for changes since the stored
 * video sync time. The server reply goes to JsonParser, and when parsing completes the list
 * reloads from the database and the progress dialog closes. Tapping a row bumps that video's view
 * count and opens a player chooser. Each resume opens a Statistics session that onPause ends.
 */
package com.selnelix.telsartan;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.selnelix.magstat.Statistics;
import com.selnelix.telsartan.adapter.VideoAdapter;
import com.selnelix.telsartan.database.Database;
import com.selnelix.telsartan.object.Video;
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

public class Youtube extends Activity implements OnServerTaskCompletionListener, OnParsingCompletionListener
{
	private ListView listView;
	private DialogUtils progressDialog;
	private TextView emptyText;
	private ArrayList<Video> list;
	private Database database;
	private Preferences preferences;
	private Statistics statistics;
	
	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.youtube);
		init();
	}

	private void init()
	{
		database = new Database(this);
		preferences = new Preferences(this);
		listView = (ListView) findViewById(R.id.listView);
		emptyText = (TextView) findViewById(R.id.center_text);
		listView.setOnItemClickListener(listener);
		updateView();
		downloadData();
	}

	private void updateView()
	{
		// Reloads from the database each time, so rows saved by the parser appear after a
		// download.
		list = database.getVideos();

		if(list.size() > 0)
		{
			listView.setAdapter(new VideoAdapter(Youtube.this, list));
			centerData(1);
		}
		else
			centerData(0);
	}

	private void downloadData()
	{
		try
		{
			// Offline, only a toast shows: no progress dialog or request is created, and the
			// cached list stays.
			if(!InternetStatus.getInstance().isConnectedToInternet(this))
				Toast.makeText(Youtube.this, "No internet connection", Toast.LENGTH_LONG).show();
			else
			{
				progressDialog = new DialogUtils(this);
				progressDialog.show();

				List<NameValuePair> values = new ArrayList<NameValuePair>();
				values.add(new BasicNameValuePair("method", "getvideo"));
				values.add(new BasicNameValuePair("user_id", preferences.getInt("register_id")+""));
				// Sends the last sync time so the server can limit the reply to newer videos.
				values.add(new BasicNameValuePair("lut", preferences.getString("video_sync_time")));

				ServerTask st = new ServerTask(this, "https://secure.appserver.example/telsartan/api/v1/", new UrlEncodedFormEntity(values));
				st.setOnServerTaskCompletionListener(this);
				st.start();
			}
		}
		catch(Exception e){  }
	}

	@Override
	public void onServerTaskCompletion(String result)
	{
		try
		{
			Log.i("Response String", result);
			JsonParser jp = new JsonParser(Youtube.this, 2, result);
			jp.setOnParsingCompletionListener(Youtube.this);
			jp.start();
		}
		catch(Exception e)
		{
			Log.e("Error", String.valueOf(e.getMessage()));
			// A failed parser start still reaches onParsingCompletion, so the view refreshes and
			// the progress dialog closes.
			onParsingCompletion("");
		}
	}

	private void centerData(int mode)
	{
		// Mode 0 shows the empty text, mode 1 shows the list, and any other value changes nothing.
		switch(mode)
		{
			case 0:
				listView.setVisibility(View.INVISIBLE);
				emptyText.setVisibility(View.VISIBLE);
			break;

			case 1:
				emptyText.setVisibility(View.INVISIBLE);
				listView.setVisibility(View.VISIBLE);
			break;
		}
	}

	private AdapterView.OnItemClickListener listener = new AdapterView.OnItemClickListener()
	{
		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position, long id)
		{
			// position indexes list, which is the same list passed to the current adapter, so rows
			// and items match.
			database.increaseVideoView(list.get(position).id);
			
			Intent intent = new Intent(Intent.ACTION_VIEW);
			intent.setDataAndType(Uri.parse("https://secure.appserver.example/telsartan/api/v1/" + list.get(position).video), "video/*");
			startActivity(Intent.createChooser(intent, "Play using"));
			overridePendingTransition(R.anim.in_from_right, R.anim.out_to_left);
		}
	};
	
	@Override
	public void onBackPressed() 
	{
		super.onBackPressed();
		overridePendingTransition(R.anim.in_from_left, R.anim.out_to_right);
	}

	@Override
	public void onParsingCompletion(String result)
	{
		updateView();
		// Reached only after downloadData created and showed the dialog; the result string is not
		// used.
		if (progressDialog.isShowing())
			progressDialog.dismiss();
	}
	
	@Override
	protected void onResume()
	{
		statistics = new Statistics(this, preferences.getInt("register_id"));
		statistics.startSession();
		super.onResume();
	}
	
	@Override
	protected void onPause() 
	{
		statistics.endSession();
		super.onPause();
	}
}

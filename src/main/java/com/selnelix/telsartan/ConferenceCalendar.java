/*
 * Lists the conferences for one locality as horizontally flipping pages. init copies the locality
 * id from the launching intent into the static Conference.locality_id and sets the national or
 * international heading. It then loads the matching conferences from Database and, when any exist,
 * attaches a ConfCallAdapter to a FlipViewController inside the conference layout. centerData
 * shows either that layout or the empty-state text. onResume and onPause open and close a
 * Statistics session keyed by the stored register id.
 */
package com.selnelix.telsartan;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.aphidmobile.flip.FlipViewController;
import com.selnelix.magstat.Statistics;
import com.selnelix.telsartan.adapter.ConfCallAdapter;
import com.selnelix.telsartan.database.Database;
import com.selnelix.telsartan.object.Conference;
import com.selnelix.telsartan.preference.Preferences;

import java.util.ArrayList;

public class ConferenceCalendar extends Activity
{
	private FlipViewController fvc;
	private LinearLayout conf_layout;
	private Database db;
	private ArrayList<Conference> list;
	private TextView tv, heading;
	private ImageView heading_logo;
	private Statistics s;
	private Preferences gp;

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.conference_calendar);
		init();
	}

	private void init()
	{
		db = new Database(this);
		gp = new Preferences(this);
		conf_layout = (LinearLayout) findViewById(R.id.conference_layout);
		heading_logo = (ImageView) findViewById(R.id.heading_logo);
		heading = (TextView) findViewById(R.id.heading);
		tv = (TextView) findViewById(R.id.center_text);

		// ConfNationality sets locality_id and hands it on in the intent.
		Conference.locality_id = getIntent().getStringExtra("locality_id");
		// The intent must carry the extra. Only "1", compared without regard to case, gives the
		// national heading; any other value shows the international one.
		if (Conference.locality_id.equalsIgnoreCase("1"))
		{
			heading_logo.setImageResource(R.drawable.national_conference_bar_logo);
			heading.setText(R.string.national);
		}
		else
		{
			heading_logo.setImageResource(R.drawable.international_conference_bar_logo);
			heading.setText(R.string.inter_national);
		}

		fvc = new FlipViewController(this, FlipViewController.HORIZONTAL);
		// The conferences are filtered by the same id that chose the heading, so the title and the
		// list always agree.
		list = db.getConference(Conference.locality_id);
		// The flip view is attached only when there is data; otherwise it stays detached and the
		// centre text is shown instead.
		if (list.size() > 0)
		{
			fvc.setAdapter(new ConfCallAdapter(this, list));
			conf_layout.addView(fvc);
			centerData(1);
		}
		else
			centerData(0);
	}

	/**
	 * 0 shows the empty-state text, and 1 shows the conference layout; any other value changes
	 * nothing.
	 */
	private void centerData(int i)
	{
		switch (i)
		{
			case 0:
				conf_layout.setVisibility(View.INVISIBLE);
				tv.setVisibility(View.VISIBLE);
				break;
			case 1:
				tv.setVisibility(View.INVISIBLE);
				conf_layout.setVisibility(View.VISIBLE);
		}
	}

	@Override
	public void onBackPressed()
	{
		super.onBackPressed();
		overridePendingTransition(R.anim.in_from_left, R.anim.out_to_right);
	}

	@Override
	protected void onResume()
	{
		s = new Statistics(this, gp.getInt("register_id"));
		s.startSession();
		super.onResume();
	}

	@Override
	protected void onPause()
	{
		s.endSession();
		super.onPause();
	}
}

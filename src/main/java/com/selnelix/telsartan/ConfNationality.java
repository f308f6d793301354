package com.selnelix.telsartan;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;

import com.selnelix.magstat.Statistics;
import com.selnelix.telsartan.object.Conference;
import com.selnelix.telsartan.preference.Preferences;

/**
 * Lets the user pick national or international conferences by setting a shared static filter, then
 * opens the calendar.
 */
public class ConfNationality extends Activity implements View.OnClickListener
{
	private ImageView national, inter_national;
	private Statistics s;
	private Preferences gp;

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.conf_nationality);
		init();
	}

	private void init()
	{
		gp = new Preferences(this);
		national = (ImageView) findViewById(R.id.national);
		national.setOnClickListener(this);
		inter_national = (ImageView) findViewById(R.id.inter_national);
		inter_national.setOnClickListener(this);
	}

	@Override
	public void onClick(View v)
	{
		switch (v.getId())
		{
			case R.id.national:
				// ConferenceCalendar reads this static field in its init and treats "1" as
				// national and anything else as international.
				Conference.locality_id = "1";
				break;
			case R.id.inter_national:
				Conference.locality_id = "2";
				break;
		}
		// The calendar opens for any click; an id not covered by the switch keeps the previous
		// locality_id. It travels in the intent too, so a calendar restored after the process was
		// killed shows the same list.
		startActivity(new Intent(this, ConferenceCalendar.class).putExtra("locality_id", Conference.locality_id));
		overridePendingTransition(R.anim.in_from_right, R.anim.out_to_left);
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

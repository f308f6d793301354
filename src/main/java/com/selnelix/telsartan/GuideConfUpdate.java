/*
 * Acts as a two-item menu. One image opens the guideline updates screen and the other opens the
 * live conference updates screen, each sliding in from the right. Pressing back plays the reverse
 * slide. Visible time is recorded as a statistics session keyed by the stored register id.
 */
package com.selnelix.telsartan;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;

import com.selnelix.magstat.Statistics;
import com.selnelix.telsartan.preference.Preferences;

public class GuideConfUpdate extends Activity implements View.OnClickListener{
	
	private ImageView guidline_updates,live_conference_update;
	private Statistics statistics; 
	private Preferences preferences;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.guide_conf_update);
		init();
	}
	
	private void init() {
		preferences = new Preferences(this);
		guidline_updates = (ImageView)findViewById(R.id.guideline_updates);
		live_conference_update = (ImageView)findViewById(R.id.live_conference_updates);
		
		guidline_updates.setOnClickListener(this);
		live_conference_update.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		// Clicks are routed by view id to the matching screen, and each case sets the forward
		// transition right after startActivity so the animation applies to that launch.
		switch(v.getId()){
			case R.id.guideline_updates:	
				startActivity(new Intent(this,GuideConfGuideUpdate.class));
				overridePendingTransition(R.anim.in_from_right, R.anim.out_to_left);
				break;
				
			case R.id.live_conference_updates :
				startActivity(new Intent(this,GuideConfLiveUpdate.class));
				overridePendingTransition(R.anim.in_from_right, R.anim.out_to_left);
				break;
		}
	}
	
	@Override
	public void onBackPressed() {
		super.onBackPressed();
		overridePendingTransition(R.anim.in_from_left, R.anim.out_to_right);
	}
	
	@Override
	protected void onResume() {
		// A session is opened per resume and closed in onPause, and preferences is already set by
		// init in onCreate.
		statistics = new Statistics(this, preferences.getInt("register_id"));
		statistics.startSession();
		super.onResume();
	}
	
	@Override
	protected void onPause() {
		statistics.endSession();
		super.onPause();
	}
}

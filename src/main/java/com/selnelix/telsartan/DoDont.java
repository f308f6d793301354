/*
 * Shows twelve hypertension advice images in a horizontal flip view built in code. The first seven
 * pages are "do" pages and the last five are "don't" pages. Each completed flip updates the
 * heading text and the heading logo to match the page. A statistics session tied to the stored
 * register id starts in onResume and ends in onPause.
 */
package com.selnelix.telsartan;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.aphidmobile.flip.FlipViewController;
import com.selnelix.magstat.Statistics;
import com.selnelix.telsartan.adapter.DoDontAdapter;
import com.selnelix.telsartan.preference.Preferences;

import java.util.ArrayList;

public class DoDont extends Activity implements FlipViewController.ViewFlipListener{
	
	private FlipViewController fvc;
	private RelativeLayout rl;
	private TextView heading;
	private Preferences preferences;
	private Statistics statistics; 
	private ImageView heading_logo;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.do_donts);
		init();
	}

	private void init() {
		preferences = new Preferences(this);
		
		rl = (RelativeLayout)findViewById(R.id.flip_view);
		heading = (TextView)findViewById(R.id.heading);
		heading_logo = (ImageView)findViewById(R.id.heading_logo);
		
		// The adapter receives the resource ids in getImageList order, and onViewFlipped relies on
		// that order when it maps positions to headings.
		fvc = new FlipViewController(this, FlipViewController.HORIZONTAL);
		fvc.setAdapter(new DoDontAdapter(this,getImageList()));
		fvc.setOnViewFlipListener(this);
		
		rl.addView(fvc);
	}
	
	/**
	 * Get all image resources.
	 */
	private ArrayList<Integer> getImageList(){
		// The order matters. Indexes 0 to 6 hold the do images and 7 to 11 hold the don't images,
		// and those are exactly the position ranges onViewFlipped switches on.
		ArrayList<Integer> temp = new ArrayList<Integer>();
		temp.add(R.drawable.do1);
		temp.add(R.drawable.do2);
		temp.add(R.drawable.do3);
		temp.add(R.drawable.do4);
		temp.add(R.drawable.do5);
		temp.add(R.drawable.do6);
		temp.add(R.drawable.do7);
		temp.add(R.drawable.dont1);
		temp.add(R.drawable.dont2);
		temp.add(R.drawable.dont3);
		temp.add(R.drawable.dont4);
		temp.add(R.drawable.dont5);
		
		return temp;
	}
	
	@Override
	public void onBackPressed() {
		super.onBackPressed();
		overridePendingTransition(R.anim.in_from_left, R.anim.out_to_right);
	}

	@Override
	public void onViewFlipped(View view, int position) {
		// Positions are numbered per group. For example, position 3 gives "Do's for Hypertension :
		// 4", and position 9 gives 9 - 6 = 3, the third don't. Any position outside 0 to 11 leaves
		// the heading and logo unchanged.
		switch(position){
			case 0 : 
			case 1 :
			case 2 :
			case 3 :
			case 4 :
			case 5 :
			case 6 : heading.setText("Do's for Hypertension : " + String.valueOf(position+1));
					 heading_logo.setImageResource(R.drawable.dos);
					 break;
			case 7 :
			case 8 :
			case 9 :
			case 10 :
			case 11 : heading.setText("Don'ts for Hypertension : " + String.valueOf(position-6));
					 heading_logo.setImageResource(R.drawable.dont);
					 break;
		}
	}
	
	@Override
	protected void onResume() {
		// Each resume creates a new session object, and the following onPause ends it. The
		// preferences field is already set because onCreate runs init before the first onResume.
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

/*
 * Shows an eleven-page picture guide in a horizontal flip view and keeps a heading text in step
 * with the page on screen. init builds the FlipViewController over the drawable list from
 * getImageList, registers the activity as its flip listener and adds the controller into the
 * flip_view container. onViewFlipped maps each page index to a title. A Statistics session opens
 * in onResume and closes in onPause, so each visible period gets one session.
 */
package com.selnelix.telsartan;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.aphidmobile.flip.FlipViewController;
import com.selnelix.magstat.Statistics;
import com.selnelix.telsartan.adapter.HypertensionAdapter;
import com.selnelix.telsartan.preference.Preferences;

import java.util.ArrayList;

public class Hypertension extends Activity implements FlipViewController.ViewFlipListener {
	private FlipViewController fvc;
	private Preferences gp;
	private TextView heading;
	private RelativeLayout rl;
	private Statistics s;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.hypertension);
		init();
	}

	private void init() {
		gp = new Preferences(this);
		heading = (TextView) findViewById(R.id.heading);
		rl = (RelativeLayout) findViewById(R.id.flip_view);
		fvc = new FlipViewController(this, FlipViewController.HORIZONTAL);
		fvc.setAdapter(new HypertensionAdapter(this, getImageList()));
		fvc.setOnViewFlipListener(this);
		rl.addView(fvc);
	}

	/**
	 * Order matters: position n in onViewFlipped titles the n-th entry here, so hyper1 is page 0
	 * and hyper11 is page 10.
	 */
	private ArrayList<Integer> getImageList() {
		ArrayList<Integer> temp = new ArrayList<Integer>();
		temp.add(R.drawable.hyper1);
		temp.add(R.drawable.hyper2);
		temp.add(R.drawable.hyper3);
		temp.add(R.drawable.hyper4);
		temp.add(R.drawable.hyper5);
		temp.add(R.drawable.hyper6);
		temp.add(R.drawable.hyper7);
		temp.add(R.drawable.hyper8);
		temp.add(R.drawable.hyper9);
		temp.add(R.drawable.hyper10);
		temp.add(R.drawable.hyper11);

		return temp;
	}

	@Override
	public void onBackPressed() {
		super.onBackPressed();
		overridePendingTransition(R.anim.in_from_left, R.anim.out_to_right);
	}

	@Override
	public void onViewFlipped(View view, int position) {
		// Positions 1 and 2 share a title, as do 4 and 5; a position outside 0 to 10 leaves the
		// previous heading in place.
		switch (position) {
		case 0:
			heading.setText("What is Hypertension?");
			break;
		case 1:
			heading.setText("BP Measurements");
			break;
		case 2:
			heading.setText("BP Measurements");
			break;
		case 3:
			heading.setText("Measuring your BP");
			break;
		case 4:
			heading.setText("Cause of Hypertension");
			break;
		case 5:
			heading.setText("Cause of Hypertension");
			break;
		case 6:
			heading.setText("Risk Factors");
			break;
		case 7:
			heading.setText("Symptoms & Signs");
			break;
		case 8:
			heading.setText("Health Risk");
			break;
		case 9:
			heading.setText("How is it Treated?");
			break;
		case 10:
			heading.setText("Contacting Medical Professional");
			break;
		}
	}

	@Override
	protected void onResume() {
		// A new Statistics is built on every resume with the register_id read from Preferences;
		// onPause ends the session on this same instance, so onPause relies on onResume having run
		// first.
		s = new Statistics(this, gp.getInt("register_id"));
		s.startSession();
		super.onResume();
	}

	@Override
	protected void onPause() {
		s.endSession();
		super.onPause();
	}
}

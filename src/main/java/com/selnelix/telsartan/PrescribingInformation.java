/*
 * Shows four image tiles that each open HtmlViewer on one prescribing information page, passing
 * the page as the int extra htmlType from the matching HtmlViewer constant. The activity is the
 * single listener for all four, so onClick tells them apart by view id. onResume starts a
 * Statistics session under register_id and onPause ends that same object's session.
 */
package com.selnelix.telsartan;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;

import com.selnelix.magstat.Statistics;
import com.selnelix.telsartan.preference.Preferences;

/**
 * Four items, each opening one prescribing information page in HtmlViewer.
 */
public class PrescribingInformation extends Activity implements View.OnClickListener {
	private ImageView pi1, pi2, pi3, pi4;
	private Preferences gp;
	private Statistics s;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.prescribing_information);
		init();
	}

	private void init() {
		gp = new Preferences(this);
		pi1 = (ImageView) findViewById(R.id.pi_iv_1);
		pi2 = (ImageView) findViewById(R.id.pi_iv_2);
		pi3 = (ImageView) findViewById(R.id.pi_iv_3);
		pi4 = (ImageView) findViewById(R.id.pi_iv_4);

		pi1.setOnClickListener(this);
		pi2.setOnClickListener(this);
		pi3.setOnClickListener(this);
		pi4.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		Intent intent = new Intent(this, HtmlViewer.class);
		// The view id picks the page; for example, a tap on pi_iv_3 sends PRESCRIBING_INFO_3.
		switch (v.getId()) {
		case R.id.pi_iv_1:
			intent.putExtra("htmlType", HtmlViewer.PRESCRIBING_INFO_1);
			break;
		case R.id.pi_iv_2:
			intent.putExtra("htmlType", HtmlViewer.PRESCRIBING_INFO_2);
			break;
		case R.id.pi_iv_3:
			intent.putExtra("htmlType", HtmlViewer.PRESCRIBING_INFO_3);
			break;
		case R.id.pi_iv_4:
			intent.putExtra("htmlType", HtmlViewer.PRESCRIBING_INFO_4);
			break;
		}
		startActivity(intent);
		// The new page slides in from the right; onBackPressed plays the reverse pair, so
		// returning slides back the other way.
		overridePendingTransition(R.anim.in_from_right, R.anim.out_to_left);
	}

	@Override
	public void onBackPressed() {
		super.onBackPressed();
		overridePendingTransition(R.anim.in_from_left, R.anim.out_to_right);
	}

	@Override
	protected void onResume() {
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

/*
 * Menu screen with four image tiles, each opening one patient screen: pc1 starts CVRiskCalculator,
 * pc2 Diagrams, pc3 Hypertension and pc4 DoDont. Forward navigation slides in from the right and
 * back slides out to the right, matching the other screens. As elsewhere, a Statistics session is
 * opened in onResume and closed in onPause using the register_id read from Preferences.
 */
package com.selnelix.telsartan;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;

import com.selnelix.magstat.Statistics;
import com.selnelix.telsartan.preference.Preferences;

public class PatientKiosk extends Activity implements View.OnClickListener {
	private ImageView cv_risk, lineDiagram, hypertension,doDont;
	private Preferences gp;
	private Statistics s;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.patient_kiosk);
		init();
	}

	private void init() {
		gp = new Preferences(this);
		cv_risk = (ImageView) findViewById(R.id.pc1);
		lineDiagram = (ImageView) findViewById(R.id.pc2);
		hypertension = (ImageView) findViewById(R.id.pc3);
		doDont = (ImageView) findViewById(R.id.pc4);

		cv_risk.setOnClickListener(this);
		lineDiagram.setOnClickListener(this);
		hypertension.setOnClickListener(this);
		doDont.setOnClickListener(this);
	}
	@Override
	public void onClick(View v) {
		// Clicks from views other than the four tiles fall through the switch and do nothing.
		switch (v.getId()) {

		case R.id.pc1:
			startActivity(new Intent(this, CVRiskCalculator.class));
			overridePendingTransition(R.anim.in_from_right, R.anim.out_to_left);
			break;
		case R.id.pc2:
			startActivity(new Intent(this, Diagrams.class));
			overridePendingTransition(R.anim.in_from_right, R.anim.out_to_left);
			break;
		case R.id.pc3:
			startActivity(new Intent(this, Hypertension.class));
			overridePendingTransition(R.anim.in_from_right, R.anim.out_to_left);
			break;
		case R.id.pc4:
			startActivity(new Intent(this, DoDont.class));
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
		// Created before super.onResume and ended in onPause on the same instance, so each visible
		// period gets its own session.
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

/*
 * Offers six image buttons, each opening a matching bundled PDF through the Pdf helper. The
 * mapping is fixed by view id: gu1 opens "gu1.pdf", and so on through gu6. The activity is the
 * single click listener for all six, and it wraps its visible time in a statistics session keyed
 * by the stored register id.
 */
package com.selnelix.telsartan;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;

import com.selnelix.magstat.Statistics;
import com.selnelix.telsartan.preference.Preferences;
import com.selnelix.telsartan.utils.Pdf;

public class GuideConfGuideUpdate extends Activity implements View.OnClickListener{
	private ImageView gu1,gu2,gu3,gu4,gu5,gu6;
	private Pdf pdf;
	private Preferences preferences;
	private Statistics statistics; 
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.guide_conf_guide_update);
		init();
	}
	
	/**
	 * Both helpers are created here, in onCreate, before any click or onResume can use them.
	 */
	private void init() {
		pdf = new Pdf(this);
		preferences = new Preferences(this);
		
		gu1 = (ImageView) findViewById(R.id.gu1);
		gu2 = (ImageView) findViewById(R.id.gu2);
		gu3 = (ImageView) findViewById(R.id.gu3);
		gu4 = (ImageView) findViewById(R.id.gu4);
		gu5 = (ImageView) findViewById(R.id.gu5);
		gu6 = (ImageView) findViewById(R.id.gu6);
		
		gu1.setOnClickListener(this);
		gu2.setOnClickListener(this);
		gu3.setOnClickListener(this);
		gu4.setOnClickListener(this);
		gu5.setOnClickListener(this);
		gu6.setOnClickListener(this);
	}
	
	@Override
	public void onClick(View v) {
		// Only the six gu ids are handled. A click from any other view falls through the switch
		// and does nothing.
		switch(v.getId()){
			case R.id.gu1 : pdf.openPdf("gu1.pdf");
							break;
			case R.id.gu2 : pdf.openPdf("gu2.pdf");
							break;
			case R.id.gu3 : pdf.openPdf("gu3.pdf");
							break;
			case R.id.gu4 : pdf.openPdf("gu4.pdf");
							break;
			case R.id.gu5 : pdf.openPdf("gu5.pdf");
							break;
			case R.id.gu6 : pdf.openPdf("gu6.pdf");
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
		// The session started here is ended in onPause, so every resume/pause pair records exactly
		// one session.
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

package com.selnelix.telsartan;

import android.app.Activity;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.selnelix.magstat.Statistics;
import com.selnelix.telsartan.preference.Preferences;
import com.polites.android.GestureImageView;

/**
 * Displays a full-screen image with zoom functionality.
 * 
 * The content view is a GestureImageView created programmatically.
 */
public class FullScreenImageView extends Activity {

    //onCreate variables declaration
    private Preferences preferences;
    private Statistics statistics; 
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		preferences = new Preferences(this);
		// Create the GestureImageView
		GestureImageView imageView = new GestureImageView(this);
		imageView.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,ViewGroup.LayoutParams.MATCH_PARENT));
		imageView.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
		
		// Black background
		imageView.setBackgroundColor(Color.BLACK);
		
		// Set the image from the URI passed in the intent
		imageView.setImageURI(Uri.parse(getIntent().getStringExtra("URI")));
		// The GestureImageView becomes the whole content view, so this activity uses no layout
		// resource.
		setContentView(imageView);
	}
	
	@Override
	public void onBackPressed() {
		super.onBackPressed();
		overridePendingTransition(R.anim.in_from_left, R.anim.out_to_right);
	}
	
	@Override
	protected void onResume() {
		// Preferences is created in onCreate, which always runs before onResume, so it is set
		// here.
		statistics = new Statistics(this, preferences.getInt("register_id"));
		statistics.startSession();
		super.onResume();
	}
	
	@Override
	protected void onPause() {
		// Closes the session opened in the matching onResume.
		statistics.endSession();
		super.onPause();
	}
}

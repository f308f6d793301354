/*
 * Shows ten journal tiles and opens the article screen for whichever tile is tapped. Because the
 * choice is passed through the static Journal.jId, it is set to the tile's number before JArticle
 * starts. indication() asks the database for the journal id for today's date. When
 * Utils.isRightTime(10,0) returns 1, it puts the new-icon on the matching badge. It runs at
 * creation and again on each resume. A Statistics session is opened on resume and closed on pause.
 */
package com.selnelix.telsartan;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;

import com.selnelix.magstat.Statistics;
import com.selnelix.telsartan.database.Database;
import com.selnelix.telsartan.object.Journal;
import com.selnelix.telsartan.preference.Preferences;
import com.selnelix.telsartan.utils.Utils;

public class ResearchUpdate extends Activity implements View.OnClickListener {
	
	/**
	 * ju1 to ju10 are the tappable tiles; newIcon holds the badge view chosen by indication().
	 */
	private ImageView ju1,ju2,ju3,ju4,ju5,ju6,ju7,ju8,ju9,ju10,newIcon;
	private Database   mDb;
	private Statistics statistics;
	private Preferences preferences;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.research_update_static);
		this.init();
	}
	
	private void init(){
		this.mDb           	= new Database(this);
		this.preferences    = new Preferences(this);
		this.ju1            =(ImageView)findViewById(R.id.ju1);
		this.ju2            =(ImageView)findViewById(R.id.ju2);
		this.ju3            =(ImageView)findViewById(R.id.ju3);
		this.ju4            =(ImageView)findViewById(R.id.ju4);
		this.ju5            =(ImageView)findViewById(R.id.ju5);
		this.ju6            =(ImageView)findViewById(R.id.ju6);
		this.ju7            =(ImageView)findViewById(R.id.ju7);
		this.ju8            =(ImageView)findViewById(R.id.ju8);
		this.ju9            =(ImageView)findViewById(R.id.ju9);
		this.ju10           =(ImageView)findViewById(R.id.ju10);
		this.ju1            .setOnClickListener(this);
		this.ju2            .setOnClickListener(this);
		this.ju3            .setOnClickListener(this);
		this.ju4            .setOnClickListener(this);
		this.ju5            .setOnClickListener(this);
		this.ju6            .setOnClickListener(this);
		this.ju7            .setOnClickListener(this);
		this.ju8            .setOnClickListener(this);
		this.ju9            .setOnClickListener(this);
		this.ju10           .setOnClickListener(this);
		this.indication     ();
	}
	
	private void indication(){
		try{
			// Looks up the journal id for today, using the date formatted as yyyy-MM-dd.
			int jid = this.mDb.getJID(Utils.getCurrentDate("yyyy-MM-dd"));
			// Unless isRightTime(10,0) returns exactly 1, jid is forced to 0, which selects no
			// badge.
			if(Utils.isRightTime(10,0) != 1)
				jid = 0;
			// Ids 1 to 10 map to badges newb1 to newb10, and any other value leaves newIcon null.
			// For example, jid 3 with the time check returning 1 puts the icon on newb3.
			switch(jid){
				case 1:	{this.newIcon = (ImageView)findViewById(R.id.newb1);break;}
				case 2:	{this.newIcon = (ImageView)findViewById(R.id.newb2);break;}
				case 3:	{this.newIcon = (ImageView)findViewById(R.id.newb3);break;}
				case 4:	{this.newIcon = (ImageView)findViewById(R.id.newb4);break;}
				case 5:	{this.newIcon = (ImageView)findViewById(R.id.newb5);break;}
				case 6:	{this.newIcon = (ImageView)findViewById(R.id.newb6);break;}
				case 7:	{this.newIcon = (ImageView)findViewById(R.id.newb7);break;}
				case 8:	{this.newIcon = (ImageView)findViewById(R.id.newb8);break;}
				case 9:	{this.newIcon = (ImageView)findViewById(R.id.newb9);break;}
				case 10:{this.newIcon = (ImageView)findViewById(R.id.newb10);break;}
				default:this.newIcon=null;
			}
			// Only the selected badge is given the image from Utils.getNewIcon().
			if(newIcon != null)
				this.newIcon.setImageResource(Utils.getNewIcon());
		}catch(Exception e){
			// A failing database or view lookup is only logged, and the tiles still work.
			Log.e("Research Update : Indication", String.valueOf(e.getMessage()));
		}
	}
	
	@Override
	public void onClick(View view) {
		// Every tile follows the same steps: it stores its number as a string in Journal.jId,
		// opens JArticle, then slides in from the right. The order matters, because the static
		// field must hold the value before the new screen starts.
		switch(view.getId()){
			
			case R.id.ju1:{
				Journal.jId ="1";
				startActivity(new Intent(this,JArticle.class));
				overridePendingTransition(R.anim.in_from_right,R.anim.out_to_left);
				break;
			}
			
			case R.id.ju2:{
				Journal.jId ="2";
				startActivity(new Intent(this,JArticle.class));
				overridePendingTransition(R.anim.in_from_right,R.anim.out_to_left);
				break;
			}
			
			case R.id.ju3:{
				Journal.jId ="3";
				startActivity(new Intent(this,JArticle.class));
				overridePendingTransition(R.anim.in_from_right,R.anim.out_to_left);
				break;
			}
			
			case R.id.ju4:{
				Journal.jId ="4";
				startActivity(new Intent(this,JArticle.class));
				overridePendingTransition(R.anim.in_from_right,R.anim.out_to_left);
				break;
			}
			
			case R.id.ju5:{
				Journal.jId ="5";
				startActivity(new Intent(this,JArticle.class));
				overridePendingTransition(R.anim.in_from_right,R.anim.out_to_left);
				break;
			}
			
			case R.id.ju6:{
				Journal.jId ="6";
				startActivity(new Intent(this,JArticle.class));
				overridePendingTransition(R.anim.in_from_right,R.anim.out_to_left);
				break;
			}
			
			case R.id.ju7:{
				Journal.jId ="7";
				startActivity(new Intent(this,JArticle.class));
				overridePendingTransition(R.anim.in_from_right,R.anim.out_to_left);
				break;
			}
			
			case R.id.ju8:{
				Journal.jId ="8";
				startActivity(new Intent(this,JArticle.class));
				overridePendingTransition(R.anim.in_from_right,R.anim.out_to_left);
				break;
			}
			
			case R.id.ju9:{
				Journal.jId ="9";
				startActivity(new Intent(this,JArticle.class));
				overridePendingTransition(R.anim.in_from_right,R.anim.out_to_left);
				break;
			}
			
			case R.id.ju10:{
				Journal.jId ="10";
				startActivity(new Intent(this,JArticle.class));
				overridePendingTransition(R.anim.in_from_right,R.anim.out_to_left);
				break;
			}
		}
	}
	
	@Override
	public void onBackPressed() {
		super.onBackPressed();
		// Plays the reverse slide, so going back mirrors the forward transition.
		overridePendingTransition(R.anim.in_from_left,R.anim.out_to_right);
	}
	
	@Override
	protected void onResume() {
		this.statistics = new Statistics(this,preferences.getInt("register_id"));
		this   .statistics.startSession();
		// Re-running indication() on each return lets the badge follow the current date and time
		// check.
		this   .indication();
		super.onResume();
	}
 
	@Override
	protected void onPause() {
		this.statistics.endSession();
		super.onPause();
	}

}

/*
 * Renders HTML in a WebView, with the source chosen by the "htmlType" intent extra. The four
 * prescribing-info types load bundled asset pages. Live and research updates load base64 content
 * from the database by the "id" extra. setLargeTopBar sets the heading and lays out the WebView,
 * and for the two database types it shows the bottom button strip and starts the logo rotation.
 * Research articles are also marked read and counted, and they enable a plain-text share and an
 * email request built from the article's fields.
 */
package com.selnelix.telsartan;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.text.Html;
import android.util.Log;
import android.view.View;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.ViewFlipper;

import com.selnelix.magstat.Statistics;
import com.selnelix.telsartan.database.Database;
import com.selnelix.telsartan.object.Jrticle;
import com.selnelix.telsartan.object.LiveUpdate;
import com.selnelix.telsartan.preference.Preferences;
import com.selnelix.telsartan.utils.Utils;

import org.jsoup.Jsoup;
import org.jsoup.nodes.Document;

@SuppressLint("SetJavaScriptEnabled")
public class HtmlViewer extends Activity implements View.OnClickListener{
	
	//onCreate variables declaration
	private WebView webView;
	private TextView heading;
	/**
	 * The default is 0, and intentBaseDisplay overwrites it before calling setLargeTopBar, which
	 * reads it to pick the layout.
	 */
	private int dataType = 0;
	private Intent dataIntent;
	private Button rfa,share;
	/**
	 * This stays empty except for research updates, where it holds the decoded article HTML that
	 * share() converts to plain text.
	 */
	private String textToShare = "";
	private LinearLayout rfa_rl,rfa_share_ll;
	private Jrticle j = null;
	private Handler hand;
	private ImageView heading_logo;
	private ViewFlipper brand_logo;
	private Preferences preferences;
	private Statistics statistics; 
	
	//HTML final variables
	public static final int PRESCRIBING_INFO_1 = 0,
							PRESCRIBING_INFO_2 = 1,
							PRESCRIBING_INFO_3 = 2,
							PRESCRIBING_INFO_4 = 3,
							
							LIVE_UPDATES = 4,
							RESEARCH_UPDATES = 5;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.html_viewer);
		init();
		// Order matters here: init must run first, because intentBaseDisplay uses dataIntent and
		// the views that init looks up.
		intentBaseDisplay();
	}
	
	private void init() {
		//Initialize all the variables.
		hand = new Handler();
		dataIntent = getIntent();
		preferences = new Preferences(this);
		
		heading_logo = (ImageView)findViewById(R.id.heading_logo);
		heading = (TextView)findViewById(R.id.heading);
		rfa_rl = (LinearLayout)findViewById(R.id.rfa_rl);
		rfa_share_ll = (LinearLayout)findViewById(R.id.rfa_share_ll);
		
		rfa = (Button)findViewById(R.id.rfa);
		share = (Button)findViewById(R.id.share);

		webView = (WebView)findViewById(R.id.webView);
		// JavaScript is on for the bundled asset pages. Both database-backed cases switch it off
		// before loading their content.
		webView.getSettings().setJavaScriptEnabled(true);
		webView.getSettings().setAllowFileAccess(false);
		webView.setBackgroundColor(Color.TRANSPARENT);
		
		
		// Action events added to the button.
		rfa.setOnClickListener(this);
		share.setOnClickListener(this);
		
		brand_logo = (ViewFlipper)findViewById(R.id.brand_logo);
		brand_logo.setInAnimation(this, R.anim.in_from_right);
		brand_logo.setOutAnimation(this,R.anim.out_to_left);
	}
	
	private void intentBaseDisplay(){
		// Without an htmlType extra nothing is loaded, and the heading keeps its layout default. A
		// value matching no case also loads nothing.
		if(dataIntent.hasExtra("htmlType")){
			dataType = dataIntent.getIntExtra("htmlType", 0);
			switch(dataType){
				case PRESCRIBING_INFO_1 : 
											setLargeTopBar("Telsartan");
											webView.loadUrl("file:///android_asset/pi1.html");
											break;
				
				case PRESCRIBING_INFO_2 :
											setLargeTopBar("Telsartan Trio");
											// Asset names do not follow the constant order: type 1
											// loads pi4.html, type 2 loads pi2.html and type 3
											// loads pi3.html.
											webView.loadUrl("file:///android_asset/pi4.html");
											break;
				
				case PRESCRIBING_INFO_3 :
											setLargeTopBar("Telsartan-H");
											webView.loadUrl("file:///android_asset/pi2.html");
											break;
				
				case PRESCRIBING_INFO_4 :
											setLargeTopBar("Telsartan-AM");
											webView.loadUrl("file:///android_asset/pi3.html");
											break;
				
				case LIVE_UPDATES :
									if(dataIntent.hasExtra("id")){
										String id = dataIntent.getStringExtra("id");
										
										Database db = new Database(this);
										
										LiveUpdate lu = db.getSingleLiveUpdate(id);
										
										// The "<br/>" is parsed by Html.fromHtml in
										// setLargeTopBar, so the title and subtitle appear on two
										// lines.
										setLargeTopBar(lu.title + "<br/>" + lu.subtitle);
										
										webView.getSettings().setJavaScriptEnabled(false);
										
										// The stored content is base64. It is decoded to HTML and
										// loaded with an empty base URL.
										webView.loadDataWithBaseURL("", Utils.base64ToString(lu.content), "text/html", 
												   "UTF-8", "");
										
										// The view counter takes the id as an int, so it is parsed
										// from the stored string.
										db.increaseLiveArticleView(Integer.parseInt(lu.id));
									} else {
										Toast.makeText(this, "No Data", Toast.LENGTH_LONG).show();
									}
									break;
									
				case RESEARCH_UPDATES :
										if(dataIntent.hasExtra("id")){
											String id = dataIntent.getStringExtra("id");
											
											Database db = new Database(this);
											
											j = db.getImmediateArticle(id);
											// A reminder can name an article that a later sync
											// withdrew.
											if(j == null){
												Toast.makeText(this, "No Data", Toast.LENGTH_LONG).show();
												break;
											}
											
											setLargeTopBar(Utils.getJournalHeading(Integer.parseInt(j.jid)));
											
											// The decoded HTML is kept for both loading and
											// sharing, so the shared text matches what is
											// displayed.
											textToShare = Utils.base64ToString(j.content);
											
											webView.getSettings().setJavaScriptEnabled(false);
											
											webView.loadDataWithBaseURL("", textToShare, "text/html", "UTF-8", "");

											// The article is marked read in the jrticle table by
											// its id, and then its daily view count is increased.
											String setRead = "UPDATE jrticle SET read='true' WHERE id=" + j.id;
											
											db.update(setRead);
											
											db.increaseDailyArticleView(Integer.parseInt(j.id));
										} else {
											Toast.makeText(this, "No Data", Toast.LENGTH_LONG).show();
										}
										break;
			}
		}
	}
	
	private void share(){
		Intent sendIntent = new Intent();
		sendIntent.setAction(Intent.ACTION_SEND);
		sendIntent.putExtra(Intent.EXTRA_TEXT, html2text(textToShare));
		sendIntent.setType("text/plain");
		startActivity(Intent.createChooser(sendIntent, "Share using"));
	}
	
	/**
	 * Wraps h3 and h4 text in the placeholder token G_N_L before Jsoup flattens the document,
	 * because doc.text() collapses all whitespace. The tokens then become blank lines. For
	 * example, "<h3>Title</h3><p>Body</p>" becomes "G_N_LTitleG_N_L Body", which becomes
	 * "\n\nTitle\n\n Body". The first occurrence of the app name is replaced by a quoted
	 * promotional line.
	 */
	private String html2text(String html) {
		html = html.replaceFirst("Telsartan","\"Telsartan now brings daily updates of cardiovascular journals directly on your phone\"");
		html = html.replaceAll("<h3>", "<h3>G_N_L");
		// The "<h3 >" form with a space is normalised to the same tagged opening, so both
		// spellings get the leading token.
		html = html.replaceAll("<h3 >", "<h3>G_N_L");
		html = html.replaceAll("</h3>", "G_N_L</h3>");
		
		html = html.replaceAll("<h4>", "<h4>G_N_L");
		html = html.replaceAll("<h4 >", "<h4>G_N_L");
		html = html.replaceAll("</h4>", "G_N_L</h4>");
	    Document doc = Jsoup.parse(html);
	    String str = doc.text();
	    str = str.replaceAll("G_N_L", "\n\n");
	    // The separator line and attribution footer are appended after the flattened article text.
	    String temp = "\n\n";
	    temp += "-------------------------\n";
	    temp += "\nBrought to you by Northwind Pharma, the makers of Telsartan \n";
	    temp += "\n*Reference\n**For the reference of a registered medical practitioner\n";
	    return str + temp;
	}
	
	private void setLargeTopBar(String headingText){
		// Html.fromHtml lets callers pass markup such as <br/> in the heading.
		heading.setText(Html.fromHtml(headingText),TextView.BufferType.SPANNABLE);
		RelativeLayout.LayoutParams webParam  = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, 
				                                                                   RelativeLayout.LayoutParams.WRAP_CONTENT);
		// The WebView always starts below the title bar. Database types also pin its bottom above
		// the button strip, while every other type extends it to the parent bottom with the strip
		// removed.
		webParam.addRule(RelativeLayout.BELOW, R.id.title_bar);
		if(dataType == RESEARCH_UPDATES){
			rfa_rl.setVisibility(View.VISIBLE);
			rfa_share_ll.setVisibility(View.VISIBLE);
			// Only the two database-backed types post the logo rotation, so the other types never
			// start it.
			hand.postDelayed(changeFlipper, 3000);
			webParam.addRule(RelativeLayout.ABOVE,rfa_rl.getId());
		} else if(dataType == LIVE_UPDATES){
			rfa_rl.setVisibility(View.VISIBLE);
			// Live updates show the strip but hide the share row inside it.
			rfa_share_ll.setVisibility(View.GONE);
			hand.postDelayed(changeFlipper, 3000);
			webParam.addRule(RelativeLayout.ABOVE,rfa_rl.getId());
		} else {
			rfa_rl.setVisibility(View.GONE);
			webParam.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
		}
		webView.setLayoutParams(webParam);
		webView.invalidate();
	}
	
	@Override
	public void onClick(View view) {
		switch(view.getId()){
			case R.id.share : share();
							  break;
			case R.id.rfa :
							  sendMail();
							  break;
		}
	}
	
	@Override
	public void onBackPressed() {
		super.onBackPressed();
		overridePendingTransition(R.anim.in_from_left, R.anim.out_to_right);
	}
	
	private void sendMail(){
		// Any exception while building the request, such as a month value that fails to parse, is
		// logged, and no chooser is shown.
		try {
			Intent emailIntent = new Intent(android.content.Intent.ACTION_SEND);
			emailIntent.setType("text/plain");
			emailIntent.putExtra(android.content.Intent.EXTRA_EMAIL,new String[] { "updates@mail.example"});
			emailIntent.putExtra(android.content.Intent.EXTRA_BCC, new String[] { "requests@mail.example" });
			// The subject combines the month name from the article's numeric month with its year.
			emailIntent.putExtra(android.content.Intent.EXTRA_SUBJECT,"Abridged Version Article Request - "+ 
					Utils.getMonthName(Integer.parseInt(j.month)) + " " + j.year);
			// The body is an h3 heading with the journal and title, followed by the decoded author
			// in bold, converted by Html.fromHtml to styled text.
			emailIntent.putExtra(android.content.Intent.EXTRA_TEXT, Html.fromHtml("<h3>"+Utils.getJournalHeading(Integer.parseInt(j.jid)) + " : " + j.title+"</h3>" +
																				  "<b>Author : "+Utils.base64ToString(j.author)+"</b>"));
			startActivity(Intent.createChooser(emailIntent,"Send mail..."));
		} catch (Exception e){
			Log.e("HtmlViewer", String.valueOf(e.getMessage()));
		}
	}
	
	private Runnable changeFlipper = new Runnable() {
		
		@Override
		public void run() {
			runOnUiThread(new Runnable() {
				@Override
				public void run() {
					// Runs on the UI thread, then queues the next flip in 3000 ms, until onDestroy
					// removes it.
					brand_logo.showNext();
					hand.postDelayed(changeFlipper,3000);
				}
			});
			
		}
	};
	
	@Override
	protected void onResume() {
		// Each resume opens a new session, and onPause closes it.
		statistics = new Statistics(this, preferences.getInt("register_id"));
		statistics.startSession();
		super.onResume();
	}
	
	@Override
	protected void onPause() {
		statistics.endSession();
		super.onPause();
	}

	@Override
	protected void onDestroy() {
		// This drops any pending flip so the repost chain stops when the activity is destroyed.
		hand.removeCallbacks(changeFlipper);
		super.onDestroy();
	}
}

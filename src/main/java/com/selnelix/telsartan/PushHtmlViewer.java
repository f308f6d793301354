/*
 * Shows a notification page in a web view, chosen by the integer "htmlType" intent extra: the
 * information page loads straight from a URL, while research and live updates are fetched by a
 * background server request. onCreate binds views in init, then dispatches in intentBaseDisplay;
 * the server reply comes back through onServerTaskCompletion, which picks a parser by the stored
 * dataType. The parsers fill the title bar and load decoded HTML into the web view; for research
 * updates they also keep the article and its text for the share and request-by-mail buttons. A
 * handler cycles the brand logo while the bottom bar is shown, and statistics sessions bracket
 * each resume and pause.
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
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.ViewFlipper;

import com.selnelix.magstat.Statistics;
import com.selnelix.telsartan.object.Jrticle;
import com.selnelix.telsartan.preference.Preferences;
import com.selnelix.telsartan.server.InternetStatus;
import com.selnelix.telsartan.server.OnServerTaskCompletionListener;
import com.selnelix.telsartan.server.ServerTask;
import com.selnelix.telsartan.utils.DialogUtils;
import com.selnelix.telsartan.utils.Utils;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONObject;
import org.jsoup.Jsoup;

@SuppressLint("SetJavaScriptEnabled")
public class PushHtmlViewer extends Activity implements View.OnClickListener, OnServerTaskCompletionListener {

	private Statistics statistics;
	private Preferences preferences;

	private ViewFlipper brand_logo;

	/**
	 * Values of the "htmlType" extra; an absent extra or any other value leaves the page empty,
	 * since intentBaseDisplay has no matching case.
	 */
	public static final int INFORMATION = 0;
	public static final int RESEARCH_UPDATES = 1;
	public static final int LIVE_UPDATES = 2;

	private Intent dataIntent;
	private ImageView heading_logo;
	private TextView heading;

	private LinearLayout rfa_share_ll, rfa_rl;

	private Button rfa, share;

	private WebView webView;

	private DialogUtils dialogUtils;
	/**
	 * Set from the intent before any request starts and read again when the reply arrives, so the
	 * reply is parsed by the type that asked for it.
	 */
	private int dataType = 0;

	/**
	 * Decoded article HTML, filled only by a successful research-update reply; share() converts it
	 * to plain text.
	 */
	private String textToShare = "";

	private Handler hand;

	// Cycles the brand logo every three seconds
	private Runnable changeFlipper = new Runnable() {

		@Override
		public void run() {
			// Each run shows the next logo and posts itself again, so one post keeps the loop
			// going until onDestroy removes it.
			runOnUiThread(new Runnable() {

				@Override
				public void run() {
					brand_logo.showNext();
					hand.postDelayed(changeFlipper, 3000);
				}
			});
		}
	};

	/**
	 * Stays null until parseAndSetArticle succeeds; sendMail reads it for the mail subject and
	 * body.
	 */
	private Jrticle article = null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.push_html_viewer);
		// init must run first because intentBaseDisplay uses the intent, web view and handler it
		// sets up.
		init();
		intentBaseDisplay();
	}

	private void init() {
		// Created on the main thread, so runnables posted to it run on the UI thread.
		hand = new Handler();

		dataIntent = getIntent();

		preferences = new Preferences(this);

		heading_logo = (ImageView) findViewById(R.id.heading_logo);

		heading = (TextView) findViewById(R.id.heading);

		rfa_rl = (LinearLayout) findViewById(R.id.rfa_rl);

		rfa_share_ll = (LinearLayout) findViewById(R.id.rfa_share_ll);

		rfa = (Button) findViewById(R.id.rfa);

		share = (Button) findViewById(R.id.share);

		webView = (WebView) findViewById(R.id.webView);

		// JavaScript and file access let the loaded page run its scripts; the transparent
		// background lets the layout behind show through.
		webView.getSettings().setJavaScriptEnabled(true);
		webView.getSettings().setAllowFileAccess(true);
		webView.setBackgroundColor(Color.TRANSPARENT);
		rfa.setOnClickListener(this);
		share.setOnClickListener(this);

		brand_logo = (ViewFlipper) findViewById(R.id.brand_logo);
		brand_logo.setInAnimation(this, R.anim.in_from_right);
		brand_logo.setOutAnimation(this, R.anim.out_to_left);
	}

	private void intentBaseDisplay() {
		if (dataIntent.hasExtra("htmlType")) {
			dataType = dataIntent.getIntExtra("htmlType", 0);
			switch (dataType) {
			case INFORMATION:
				setLargeTopBar("Information");
				// Load errors on the information page are shown as a toast with the WebView's
				// error description.
				webView.setWebViewClient(new WebViewClient() {
					@Override
					public void onReceivedError(WebView view, int errorCode,
							String description, String failingUrl) {
						Toast.makeText(PushHtmlViewer.this, description,
								Toast.LENGTH_LONG).show();
					}
				});
				webView.loadUrl("https://secure.sampleapi.example/telsartan/api/v1/information.php");
				break;
			case RESEARCH_UPDATES:
			case LIVE_UPDATES:
				// Both update types send the same request, and only the reply parser differs. Any
				// exception while building or starting the request is swallowed, leaving the page
				// blank.
				try {
					if (InternetStatus.getInstance()
							.isConnectedToInternet(PushHtmlViewer.this)) {
						// The progress dialog stays up until onServerTaskCompletion dismisses it.
						dialogUtils = new DialogUtils(PushHtmlViewer.this);
						dialogUtils.show();
						List<NameValuePair> values = new ArrayList<NameValuePair>();
						values.add(new BasicNameValuePair("method",
								"getLivePushData"));
						if (dataIntent.hasExtra("id")) {
							values.add(new BasicNameValuePair("id", dataIntent
									.getStringExtra("id")));
						}

						if (dataIntent.hasExtra("table")) {
							values.add(new BasicNameValuePair("table",
									dataIntent.getStringExtra("table")));
						}
						// The form entity posts method=getLivePushData, plus id and table when the
						// intent carries them.
						ServerTask st = new ServerTask(
								PushHtmlViewer.this,
								"https://secure.sampleapi.example/telsartan/api/v1/",
								new UrlEncodedFormEntity(values));
						st.setOnServerTaskCompletionListener(this);
						st.start();
					} else {
						Toast.makeText(PushHtmlViewer.this,
								"No internet connection", Toast.LENGTH_LONG)
								.show();
					}
				} catch (Exception e) {
				}
				break;
			}
		}
	}

	private void share() {
		Intent sendIntent = new Intent();
		sendIntent.setAction(Intent.ACTION_SEND);
		sendIntent.putExtra(Intent.EXTRA_TEXT,
				html2text(textToShare));
		sendIntent.setType("text/plain");
		startActivity(Intent.createChooser(sendIntent, "Share using"));
	}

	/**
	 * Jsoup's text() collapses whitespace, so literal newlines would be lost; markers placed just
	 * inside each h3 and h4 become blank lines after extraction. Example: "<h3>Dose</h3><p>Once
	 * daily</p>" becomes "<h3>G_N_LDoseG_N_L</h3>…", whose text "G_N_LDoseG_N_L Once daily" turns
	 * into "\n\nDose\n\n Once daily". Only the first occurrence of the product name is swapped for
	 * the quoted tagline, and "<h3 >" with a space is treated like "<h3>".
	 */
	private String html2text(String html) {
		// G_N_L marks heading boundaries so they turn into blank lines after text extraction
		String data=Jsoup
				.parse(html
						.replaceFirst(
								"Telsartan",
								"\"Telsartan now brings daily updates of cardiovascular journals directly on your phone\"")
						.replaceAll("<h3>", "<h3>G_N_L")
						.replaceAll("<h3 >", "<h3>G_N_L")
						.replaceAll("</h3>", "G_N_L</h3>")
						.replaceAll("<h4>", "<h4>G_N_L")
						.replaceAll("<h4 >", "<h4>G_N_L")
						.replaceAll("</h4>", "G_N_L</h4>")).text().replaceAll("G_N_L", "\n\n");
		// A fixed footer, a divider and three notes, is appended after the extracted text.
		String temp="\n\n-------------------------\n";
		temp+="\nBrought to you by Northwind Pharma, the makers of Telsartan \n";
		temp+="\n*Reference\n";
		temp+="\n**For the reference of a registered medical practitioner\n";
		return data+temp;
	}

	private void setLargeTopBar(String headingText) {
		// Html.fromHtml lets callers pass markup, so the live "title<br/>subtitle" shows on two
		// lines.
		heading.setText(Html.fromHtml(headingText), TextView.BufferType.SPANNABLE);
		RelativeLayout.LayoutParams webParam = new RelativeLayout.LayoutParams(
				RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
		// The web view always sits below the title bar; its bottom edge depends on whether the
		// action bar is shown.
		webParam.addRule(RelativeLayout.BELOW, R.id.title_bar);
		// Research updates show both the bar and the request/share row; live updates show the bar
		// but hide that row; any other type hides the bar and stretches the web view to the
		// bottom. Both update types start the logo cycle after three seconds.
		if (dataType == RESEARCH_UPDATES) {
			rfa_rl.setVisibility(View.VISIBLE);
			rfa_share_ll.setVisibility(View.VISIBLE);
			hand.postDelayed(changeFlipper, 3000);
			webParam.addRule(RelativeLayout.ABOVE, rfa_rl.getId());
		} else if (dataType == LIVE_UPDATES) {
			rfa_rl.setVisibility(View.VISIBLE);
			rfa_share_ll.setVisibility(View.GONE);
			hand.postDelayed(changeFlipper, 3000);
			webParam.addRule(RelativeLayout.ABOVE, rfa_rl.getId());
		} else {
			rfa_rl.setVisibility(View.GONE);
			webParam.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
		}
		webView.setLayoutParams(webParam);
		webView.invalidate();
	}

	@Override
	public void onClick(View view) {
		switch (view.getId()) {
		case R.id.share:
			share();
			break;
		case R.id.rfa:
			sendMail();
			break;
		default:
			break;
		}
	}

	@Override
	public void onBackPressed() {
		super.onBackPressed();
		// Plays the reverse slide animation when leaving.
		overridePendingTransition(R.anim.in_from_left, R.anim.out_to_right);
	}

	private void sendMail() {
		try {
			// Recipients are wrapped in arrays because EXTRA_EMAIL and EXTRA_BCC take string
			// arrays.
			String to = "updates@mailbox.example";
			String cc = "requests@pharma.example";

			Intent emailIntent = new Intent(android.content.Intent.ACTION_SEND);
			emailIntent.setType("text/plain");
			emailIntent.putExtra(android.content.Intent.EXTRA_EMAIL,
					new String[] { to });
			emailIntent.putExtra(android.content.Intent.EXTRA_BCC,
					new String[] { cc });
			// The subject is the month name from the article's numeric month plus its year; the
			// body joins the journal heading for jid, the title and the base64-decoded author.
			emailIntent
					.putExtra(
							android.content.Intent.EXTRA_SUBJECT,
							"Abridged Version Article Request - "
									+ Utils.getMonthName(Integer.parseInt(article.month)) + " " + article.year);
			emailIntent
					.putExtra(
							android.content.Intent.EXTRA_TEXT,
							Html.fromHtml("<h3>"
									+ Utils.getJournalHeading(Integer
											.parseInt(article.jid))
									+ " : "
									+ article.title
									+ "</h3>"
									+ "<b>Author : "
									+ Utils.base64ToString(article.author)
									+ "</b>"));
			startActivity(Intent.createChooser(emailIntent, "Send mail..."));
		} catch (Exception e) {
			Log.e("HtmlViewer", String.valueOf(e.getMessage()));
		}
	}

	@Override
	public void onServerTaskCompletion(String result) {
		if (dialogUtils.isShowing()) {
			dialogUtils.dismiss();
		}
		try {
			Log.i("Response String", result);
			// The information page never starts a request, so only the two update types are
			// handled here.
			switch (dataType) {
			case RESEARCH_UPDATES:
				parseAndSetArticle(result);
				break;
			case LIVE_UPDATES:
				parseAndSetLiveConference(result);
				break;
			}
		} catch (Exception e) {
			Log.e("Error", String.valueOf(e.getMessage()));
		}
	}

	private void parseAndSetArticle(String json) {
		try {
			JSONObject jo = new JSONObject(json);
			// Only code 200 counts as success; any other code shows the server's message field. A
			// missing key throws JSONException, which is only logged.
			if (jo.getInt("code") == 200) {
				article = new Jrticle();
				article.id = jo.getString("id");
				article.jid = jo.getString("jid");
				article.title = jo.getString("title");
				article.author = jo.getString("author");
				article.content = jo.getString("content");
				article.month = jo.getString("month");
				article.year = jo.getString("year");
				article.unlock_date = jo.getString("unlock_date");
				article.unlock_time = jo.getString("unlock_time");
				// The journal heading for jid becomes the title, and the bottom bar is set up for
				// this type.
				setLargeTopBar(Utils.getJournalHeading(Integer
						.parseInt(article.jid)));
				textToShare = Utils.base64ToString(article.content);
				// An empty base URL is passed, so the decoded HTML loads as inline data.
				webView.loadDataWithBaseURL("", textToShare, "text/html", "UTF-8", "");

			} else {
				Toast.makeText(PushHtmlViewer.this, jo.getString("message"),
						Toast.LENGTH_LONG).show();
			}
		} catch (Exception e) {
			Log.e("Parse And Set Article", String.valueOf(e.getMessage()));
		}
	}

	private void parseAndSetLiveConference(String json) {
		try {
			JSONObject jo = new JSONObject(json);
			if (jo.getInt("code") == 200) {
				setLargeTopBar(jo.getString("title") + "<br/>"
						+ jo.getString("subtitle"));
				webView.loadDataWithBaseURL("",
						Utils.base64ToString(jo.getString("content")),
						"text/html", "UTF-8", "");

			} else {
				Toast.makeText(PushHtmlViewer.this, jo.getString("message"),
						Toast.LENGTH_LONG).show();
			}
		} catch (Exception e) {
			Log.e("Parse And Set Live Conference", String.valueOf(e.getMessage()));
		}
	}

	@Override
	protected void onResume() {
		// A fresh Statistics object is built on every resume from the stored "register_id", and
		// onPause ends the session it starts.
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
		// Removing the pending logo callback stops the loop from posting itself again after the
		// activity is gone.
		hand.removeCallbacks(changeFlipper);
		super.onDestroy();
	}
}

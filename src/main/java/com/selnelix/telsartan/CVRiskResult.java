/*
 * Shows the outcome sent by CVRiskCalculator. init reads the "result" and "result_stmt" extras and
 * renders both as HTML. For the two highest categories it paints the result panel red and swaps
 * the tick image for a cross. onResume and onPause run the same Statistics session pattern as the
 * calculator, using the register id from Preferences.
 */
package com.selnelix.telsartan;

import android.app.Activity;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Bundle;
import android.text.Html;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.selnelix.magstat.Statistics;
import com.selnelix.telsartan.preference.Preferences;

public class CVRiskResult extends Activity
{
	private TextView final_result, result_desc;
	private String risk_category;
	private ImageView iv_tick;
	private LinearLayout linear;
	private Statistics s;
	private Preferences gp;

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.cvrisk_result);
		init();
	}

	private void init()
	{
		gp = new Preferences(this);
		final_result = (TextView) findViewById(R.id.textView1);
		result_desc = (TextView) findViewById(R.id.textView2);
		iv_tick = (ImageView) findViewById(R.id.iv_tick);
		linear = (LinearLayout) findViewById(R.id.linearLayout2);
		Typeface tf = Typeface.createFromAsset(getAssets(), "TT1020M.TTF");
		final_result.setTypeface(tf, Typeface.BOLD);
		risk_category = getIntent().getExtras().getString("result_stmt");
		// Both strings must match the calculator's labels exactly, including the tab after NEXT
		// HIGHEST RISK. Other categories keep the layout's own colour and image.
		if (risk_category.equals("NEXT HIGHEST RISK\t") || risk_category.equals("HIGH RISK"))
		{
			linear.setBackgroundColor(Color.RED);
			iv_tick.setImageDrawable(getResources().getDrawable(R.drawable.cross));
		}
		// Html.fromHtml turns the bold tag and the &lt; or &gt; entities in the percentage into
		// formatted text.
		final_result.setText(Html.fromHtml(getIntent().getExtras().getString("result")));
		result_desc.setText(Html.fromHtml("Risk category is  <b>" + getIntent().getExtras().getString("result_stmt") + "</b>"));

	}

	@Override
	public void onBackPressed()
	{
		super.onBackPressed();
		overridePendingTransition(R.anim.in_from_left, R.anim.out_to_right);
	}

	@Override
	protected void onResume()
	{
		s = new Statistics(this, gp.getInt("register_id"));
		s.startSession();
		super.onResume();
	}

	@Override
	protected void onPause()
	{
		s.endSession();
		super.onPause();
	}
}

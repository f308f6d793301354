/*
 * Browses research articles for the current journal one month at a time. mMonth and mYear hold the
 * shown month, with mMonth 1-based; every change to them goes through updateDate, which reloads
 * the list from Database, rebuilds the adapter, sets the heading and shows or hides the month
 * buttons. Changes come from the previous and next buttons, from a month-and-year picker opened by
 * tapping the sub heading, and from onResume, which reloads so the list is current on return.
 * Tapping a row opens HtmlViewer with that article's id.
 */
package com.selnelix.telsartan;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.ListView;
import android.widget.TextView;

import com.selnelix.magstat.Statistics;
import com.selnelix.telsartan.adapter.ArticleAdapter;
import com.selnelix.telsartan.database.Database;
import com.selnelix.telsartan.object.Journal;
import com.selnelix.telsartan.object.Jrticle;
import com.selnelix.telsartan.preference.Preferences;
import com.selnelix.telsartan.utils.Utils;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Calendar;

public class JArticle extends Activity implements View.OnClickListener {
	private Database db;
	private Preferences gp;
	private TextView heading;
	private Statistics s;
	private ListView listView;
	/**
	 * Computed once when the activity is constructed; updateDate compares against it to decide
	 * whether the next button shows.
	 */
	private final int CURRENT_MONTH = Calendar.getInstance().get(Calendar.MONTH) + 1;
	private final int CURRENT_YEAR = Calendar.getInstance().get(Calendar.YEAR);
	private int mDay;
	private int mMonth;
	private int mYear;
	private Button next_month, previous_month;
	private static final int DATE_DIALOG_ID = 1;
	private ArrayList<Jrticle> list;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.jarticle);
		init();
	}

	private void init() {
		db = new Database(this);
		gp = new Preferences(this);
		heading = (TextView) findViewById(R.id.heading);
		listView = (ListView) findViewById(R.id.listView);
		listView.setOnItemClickListener(listener);

		previous_month = (Button) findViewById(R.id.previous_month);
		previous_month.setOnClickListener(this);
		next_month = (Button) findViewById(R.id.next_month);
		next_month.setOnClickListener(this);
		findViewById(R.id.sub_heading).setOnClickListener(this);
		final Calendar c=Calendar.getInstance();
	    mYear=c.get(Calendar.YEAR);
	    mMonth=c.get(Calendar.MONTH)+1;
	    mDay=1;
	    updateDate();

		
	}

	@Override
	protected Dialog onCreateDialog(int id) {
		DatePickerDialog dialog=null;
		switch (id) {
		case DATE_DIALOG_ID:
			 dialog = customDatePicker();
			break;
			
		}
		return dialog;
	}

	protected void updateDate() {
		list = db.getJrticle(Journal.jId, String.valueOf(mMonth),
				String.valueOf(mYear));
		listView.setAdapter(new ArticleAdapter(this, list));
		heading.setText(
				new StringBuilder().append(Utils.getMonthName(mMonth)).append(", ")
				.append(Integer.toString(mYear)));
		// Next is hidden only at exactly the current month, so the buttons cannot move the list
		// past it.
		if (CURRENT_MONTH == mMonth && CURRENT_YEAR == mYear) {
			next_month.setVisibility(View.INVISIBLE);
		} else {
			next_month.setVisibility(View.VISIBLE);
		}
		// Previous hides only at December of 2014 or earlier; for example, stepping back from
		// January 2015 gives month 12 of 2014 and the button disappears.
		if (mMonth == 12 && mYear <= 2014) {
			previous_month.setVisibility(View.INVISIBLE);
		} else {
			previous_month.setVisibility(View.VISIBLE);
		}

	}
	private AdapterView.OnItemClickListener listener = new AdapterView.OnItemClickListener() {

		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position,
				long id) {
			Intent intent = new Intent(JArticle.this, HtmlViewer.class);
			intent.putExtra("htmlType", HtmlViewer.RESEARCH_UPDATES);
			// list is replaced together with the adapter in updateDate, so position indexes the
			// same rows the user sees.
			intent.putExtra("id", list.get(position).id);
			startActivity(intent);
			overridePendingTransition(R.anim.in_from_right, R.anim.out_to_left);

		}
	};
	DatePickerDialog.OnDateSetListener mDateSetListner=new DatePickerDialog.OnDateSetListener(){

		@Override
		public void onDateSet(DatePicker view, int year, int monthOfYear,
				int dayOfMonth) {
			mYear=year;
			// The picker reports a 0-based month; choosing March gives 2, stored as 3. mDay is
			// kept only to seed the picker.
			mMonth=monthOfYear + 1;
			mDay=dayOfMonth;
			updateDate();
		}
		
	};
	
	// Date picker with the day column hidden, so only month and year can be chosen.
	private DatePickerDialog customDatePicker(){
		// The dialog takes a 0-based month, while mMonth is 1-based.
		DatePickerDialog dpd = new DatePickerDialog(this, mDateSetListner, mYear, mMonth - 1, mDay);

		dpd.setTitle("");
		try {
			// Looks up the dialog's private DatePicker and its day column by field name; if any
			// step throws, the error is swallowed and the full picker is shown.
			Field[] datePickerDialogFields = dpd.getClass().getDeclaredFields();
		    for (Field datePickerDialogField : datePickerDialogFields) {
		        if (datePickerDialogField.getName().equals("mDatePicker")) {
		            datePickerDialogField.setAccessible(true);
		            DatePicker datePicker = (DatePicker) datePickerDialogField.get(dpd);
		            Field[] datePickerFields = datePickerDialogField.getType().getDeclaredFields();
		            for (Field datePickerField : datePickerFields) {
		                if ("mDayPicker".equals(datePickerField.getName())|| "mDaySpinner".equals(datePickerField.getName())) {
		                	 datePickerField.setAccessible(true);
		                	 Object dayPicker = datePickerField.get(datePicker);
		                	 ((View) dayPicker).setVisibility(View.GONE);
		                }
		            }
		        }
		    }
		}catch(Exception ex){
		}
		return dpd;
	}
	@Override
	public void onClick(View v) {
		switch (v.getId()) {

		case R.id.sub_heading:
			// As a managed dialog it is built through onCreateDialog on first use and reused
			// afterwards, so its starting date is the month shown when it was first opened.
			showDialog(DATE_DIALOG_ID);
			break;
		case R.id.previous_month:
			// Wraps across years: from January, month 0 becomes December of the previous year;
			// next does the reverse, turning month 13 into January of the following year.
			mMonth--;
			if (mMonth < 1) {
				mYear--;
				mMonth = 12;
			}
			updateDate();
			break;
		case R.id.next_month:
			mMonth++;
			if (mMonth > 12) {
				mYear++;
				mMonth = 1;
			}
			updateDate();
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
		updateDate();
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

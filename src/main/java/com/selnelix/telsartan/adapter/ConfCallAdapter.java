/*
 * Shows each Conference as a card built in code inside the flip_view layout. The card stacks the
 * event name, a date badge, a venue badge, a linkified site line and a fixed hint at the bottom.
 * Tapping the date badge turns the conference's start and end dates into milliseconds and opens
 * the system calendar's new-event screen, prefilled with the event, venue and site. getView builds
 * a fresh card on every call, so nothing carries over between positions.
 */
package com.selnelix.telsartan.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Build;
import android.provider.CalendarContract;
import android.provider.CalendarContract.Events;
import android.text.util.Linkify;
import android.util.Log;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.selnelix.telsartan.R;
import com.selnelix.telsartan.object.Conference;
import com.selnelix.telsartan.utils.Utils;

import java.util.ArrayList;

public class ConfCallAdapter extends BaseAdapter {

	private ArrayList<Conference> list;
	private LayoutInflater flater;
	private Context ctx;
	

	public ConfCallAdapter(Context context, ArrayList<Conference> list) {
		this.ctx = context;
		this.list = list;
		flater = LayoutInflater.from(ctx);

	}

	@Override
	public int getCount() {
		return list.size();
	}

	@Override
	public Object getItem(int position) {
		return list.get(position);
	}

	@Override
	public long getItemId(int position) {
		// Ids are just positions and are not stable if the list changes.
		return position;
	}
	
	static class ViewHolder {
		public TextView textView1;
		public TextView textView2;
		public Button button1,button2;
		public RelativeLayout relativeLayout;
		public ImageView imageView;
	}

		@SuppressLint("SetJavaScriptEnabled")
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		try {
			ViewHolder holder=new ViewHolder();
			flater = (LayoutInflater) ctx.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			convertView = flater.inflate(R.layout.flip_view, parent, false);
			
			holder.relativeLayout=(RelativeLayout)convertView.findViewById(R.id.flip_view);
			
			// Declared final so the date click listener can still read this conference after
			// getView returns.
			final Conference c=list.get(position);
			
			holder.relativeLayout.setBackgroundResource(R.color.background);
			TextView event=new TextView(ctx);
			TextView date = new TextView(ctx);
			TextView venue = new TextView(ctx);
			TextView site = new TextView(ctx);
			TextView redtext = new TextView(ctx);
			// Padding and margins in this method are raw pixel values, while text sizes use sp and
			// follow the user's font scale.
			event.setPadding(20, 10, 20, 10);
			// Ids 1 to 5 give the RelativeLayout rules below something to point at.
			event.setId(1);
			event.setTextColor(Color.parseColor("#183965"));
			event.setGravity(Gravity.CENTER);
			event.setTextSize(TypedValue.COMPLEX_UNIT_SP,20);
			
			date.setPadding(20, 10, 20, 10);
			date.setId(2);
			date.setTextColor(Color.parseColor("#FFFFFF"));
			date.setBackgroundResource(R.drawable.rect_back);
			date.setGravity(Gravity.CENTER);
			date.setTextSize(TypedValue.COMPLEX_UNIT_SP,18);
			date.setTypeface(null, Typeface.BOLD);
			
			venue.setPadding(20, 10, 20, 10);
			venue.setId(3);
			venue.setTextColor(Color.parseColor("#FFFFFF"));
			venue.setBackgroundResource(R.drawable.purple_rounded);
			venue.setGravity(Gravity.CENTER);
			venue.setTextSize(TypedValue.COMPLEX_UNIT_SP,18);
			venue.setTypeface(null, Typeface.BOLD);
			
			site.setPadding(20, 10, 20, 10);
			site.setId(4);
			site.setTextColor(Color.parseColor("#183965"));
			site.setGravity(Gravity.CENTER);
			
			
			redtext.setPadding(20, 10, 20, 10);
			redtext.setTextColor(Color.parseColor("#B51414"));
			redtext.setGravity(Gravity.CENTER);
			redtext.setTextSize(TypedValue.COMPLEX_UNIT_SP,14);
			redtext.setId(5);

			RelativeLayout.LayoutParams eventParam = new RelativeLayout.LayoutParams(
					RelativeLayout.LayoutParams.FILL_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
			
			RelativeLayout.LayoutParams dateParam = new RelativeLayout.LayoutParams(
					RelativeLayout.LayoutParams.FILL_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
			
			// Only the venue wraps its width, so its rounded background hugs the text and
			// CENTER_HORIZONTAL can centre the badge.
			RelativeLayout.LayoutParams venueParam = new RelativeLayout.LayoutParams(
					RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
			
			RelativeLayout.LayoutParams siteParam = new RelativeLayout.LayoutParams(
					RelativeLayout.LayoutParams.FILL_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
			
			RelativeLayout.LayoutParams redtextparam = new RelativeLayout.LayoutParams(
					RelativeLayout.LayoutParams.FILL_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
			
			// Chains the card vertically: date under event, venue under date, site under venue.
			// Each rule reads getId() at this moment, which is why the ids are assigned first.
			dateParam.addRule(RelativeLayout.BELOW, event.getId());
			venueParam.addRule(RelativeLayout.BELOW, date.getId());
			venueParam.addRule(RelativeLayout.CENTER_HORIZONTAL);
			siteParam.addRule(RelativeLayout.BELOW, venue.getId());
			// The hint is pinned to the card's bottom instead of joining the vertical chain.
			redtextparam.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
			
			redtext.setText("Click on the date to incorporate it in your phone calendar");
			
			eventParam.setMargins(0, 10, 0, 0);
		 	dateParam.setMargins(0,10,0,10);
		 	venueParam.setMargins(20,10,20,10);
			
			
			event.setText(c.event);
			venue.setText(c.venue);
			site.setText(c.site);
			// When the start and end strings match, ignoring case, only one date is shown;
			// otherwise both are joined with " - ".
			if(c.startdate.equalsIgnoreCase(c.enddate))
			{
				date.setText(c.startdate);
			}
			else
			{
				date.setText(c.startdate+" - "+c.enddate);
			}
			
			// Linkify only adds link spans to web addresses in the site text. setLinkTextColor
			// then gives those links the same colour as the surrounding text.
			Linkify.addLinks(site, Linkify.WEB_URLS);
			site.setLinkTextColor(Color.parseColor("#183965"));
			
			holder.relativeLayout.addView(event, eventParam);
			holder.relativeLayout.addView(date, dateParam);
			holder.relativeLayout.addView(venue, venueParam);
			holder.relativeLayout.addView(site, siteParam);
			holder.relativeLayout.addView(redtext, redtextparam);
			
			// tapping the date adds the conference to the phone calendar
			date.setOnClickListener(new OnClickListener()
			{

				@SuppressLint("NewApi")
				@Override
				public void onClick(View v) {
					
					try
					{
						// Both dates are parsed with the pattern "dd MMMM yyyy HH:mm", so
						// startdate and enddate must be day, full month name and year. The
						// calendar event then runs from 08:00 on the first day to 20:00 on the
						// last.
						long startMillis = Utils.convertDateInToTimestamp(c.startdate+" 08:00", "dd MMMM yyyy HH:mm");
					    long endMillis = Utils.convertDateInToTimestamp(c.enddate+" 20:00", "dd MMMM yyyy HH:mm");
						
					 Intent intent = null;
					 
					 // API 14 and up use CalendarContract's insert action and its extra keys.
					 // Older devices get an ACTION_EDIT intent on the event item type with plain
					 // string keys.
					 if (Build.VERSION.SDK_INT >= 14) {
						    intent = new Intent(Intent.ACTION_INSERT)
						    .setData(Events.CONTENT_URI)
						    .putExtra(CalendarContract.EXTRA_EVENT_BEGIN_TIME, startMillis)
						    .putExtra(CalendarContract.EXTRA_EVENT_END_TIME, endMillis)
						    
						    .putExtra(Events.TITLE, c.event)
						    .putExtra(Events.DESCRIPTION, c.site)
						    .putExtra(Events.EVENT_LOCATION, c.venue)
						    .putExtra(Events.AVAILABILITY, Events.AVAILABILITY_BUSY);
						    
							
							
							ctx.startActivity(intent);
						}
						else
						{
							intent = new Intent(Intent.ACTION_EDIT);
							intent.setType("vnd.android.cursor.item/event");
							intent.putExtra("beginTime", startMillis);
			            	intent.putExtra("endTime", endMillis);
			            	intent.putExtra("title", c.event);
			            	intent.putExtra("description", c.site);
			            	intent.putExtra("eventLocation", c.venue);
							ctx.startActivity(intent);
						}
					}
					catch(Exception e)
					{
						// Any failure in the handler, such as an unparseable date or no app to
						// take the intent, is only logged and the user sees nothing.
						Log.e("Exception ", String.valueOf(e.getMessage()));
					}
				}
				
			});

			}

		catch (Exception e) {

			Log.e("Error in Inflating", String.valueOf(e.getMessage()));
			e.printStackTrace();
		}

		// If inflation throws, the caller's convertView, which may be null, is returned. A later
		// failure returns the partly built card.
		return convertView;
	}

}

/*
 * Builds the rows of a list or flip view whose look depends on the LIST_TYPE fixed at
 * construction. getView switches on that type, casts the element at the position to the model that
 * branch expects (Conference, Jrticle, Image, LiveUpdate, Diagram, or an Integer drawable id) and
 * inflates a fresh row on every call. Conference rows open the phone calendar when the date is
 * tapped. Image rows can open a full-screen view, share the file or delete it and ask the hosting
 * ImageList to reload. Any exception while building a row is logged, and whatever view holds at
 * that moment is returned.
 */
package com.selnelix.telsartan.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.Build;
import android.provider.CalendarContract;
import android.provider.CalendarContract.Events;
import android.text.Html;
import android.text.util.Linkify;
import android.util.Log;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.AbsListView.LayoutParams;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.TextView.BufferType;
import android.widget.Toast;

import com.selnelix.telsartan.FullScreenImageView;
import com.selnelix.telsartan.ImageList;
import com.selnelix.telsartan.R;
import com.selnelix.telsartan.object.Conference;
import com.selnelix.telsartan.object.Diagram;
import com.selnelix.telsartan.object.Image;
import com.selnelix.telsartan.object.Jrticle;
import com.selnelix.telsartan.object.LiveUpdate;
import com.selnelix.telsartan.utils.Utils;

import java.io.File;
import java.util.ArrayList;

public class TAdapter extends BaseAdapter {

	/**
	 * Raw list whose elements must match the type, e.g. Conference objects for CONF_CAL; a
	 * mismatch throws ClassCastException inside getView, where it is only logged.
	 */
	private ArrayList list;
	/**
	 * Set once here but replaced by the system inflater service on each getView call.
	 */
	private LayoutInflater flater;
	/**
	 * Used to build views and start activities; for IMAGES the delete button also casts it to
	 * ImageList.
	 */
	private Context ctx;
	/**
	 * Each adapter keeps its own type, so differently typed adapters can be alive at once.
	 */
	public LIST_TYPE type;

	/**
	 * Each constant picks one branch of getView; JARTICLE and LIVE_UPDATES share the jarticle_item
	 * layout, while HYPERTENSION and DOS_DONTS both stretch a drawable id across a flip_view.
	 */
	public enum LIST_TYPE {
		IMAGES, HYPERTENSION, LIVE_UPDATES, CONF_CAL, DOS_DONTS, GRID_LD, JARTICLE
	}

	public TAdapter(Context ctx, ArrayList list, LIST_TYPE type) {
		this.ctx = ctx;
		this.list = list;
		this.type = type;
		this.flater = LayoutInflater.from(this.ctx);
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
		// The position doubles as the id, so ids follow list order and change when items are
		// inserted or removed.
		return position;
	}

	/**
	 * Each call inflates a new row for the current type, fills it from the list element at
	 * position and wires its click listeners; an unknown type leaves the incoming view untouched.
	 */
	@SuppressLint("SetJavaScriptEnabled")
	@Override
	public View getView(final int position, View view, ViewGroup viewGroup) {
		try {
			// Only groups the views found during this call; it is never attached to the row.
			final ViewHolder holder = new ViewHolder();
			flater = (LayoutInflater) ctx
					.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			switch (type) {
			case CONF_CAL:
				view = flater.inflate(R.layout.flip_view, viewGroup, false);
				holder.relativeLayout = (RelativeLayout) view
						.findViewById(R.id.flip_view);
				final Conference c = (Conference) list.get(position);
				holder.relativeLayout
						.setBackgroundResource(R.color.background);

				// Programmatically defining the rules and styles of the
				// elements on the RelativeLayout
				TextView event = new TextView(ctx);
				final TextView date = new TextView(ctx);
				TextView venue = new TextView(ctx);
				TextView site = new TextView(ctx);
				TextView redtext = new TextView(ctx);

				event.setPadding(20, 10, 20, 10);
				// Ids 1 to 5 let the RelativeLayout rules below point at each sibling; the addRule
				// calls read them through getId.
				event.setId(1);
				event.setTextColor(Color.parseColor("#183965"));
				event.setGravity(Gravity.CENTER);
				event.setTextSize(TypedValue.COMPLEX_UNIT_SP, 20);

				date.setPadding(20, 10, 20, 10);
				date.setId(2);
				date.setTextColor(Color.parseColor("#FFFFFF"));
				date.setBackgroundResource(R.drawable.rect_back);
				date.setGravity(Gravity.CENTER);
				date.setTextSize(TypedValue.COMPLEX_UNIT_SP, 18);
				date.setTypeface(null, Typeface.BOLD);

				venue.setPadding(20, 10, 20, 10);
				venue.setId(3);
				venue.setTextColor(Color.parseColor("#FFFFFF"));
				venue.setBackgroundResource(R.drawable.purple_rounded);
				venue.setGravity(Gravity.CENTER);
				venue.setTextSize(TypedValue.COMPLEX_UNIT_SP, 18);
				venue.setTypeface(null, Typeface.BOLD);

				site.setPadding(20, 10, 20, 10);
				site.setId(4);
				site.setTextColor(Color.parseColor("#183965"));
				site.setGravity(Gravity.CENTER);

				redtext.setPadding(20, 10, 20, 10);
				redtext.setTextColor(Color.parseColor("#B51414"));
				redtext.setGravity(Gravity.CENTER);
				redtext.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
				redtext.setId(5);

				RelativeLayout.LayoutParams eventParam = new RelativeLayout.LayoutParams(
						RelativeLayout.LayoutParams.MATCH_PARENT,
						RelativeLayout.LayoutParams.WRAP_CONTENT);

				RelativeLayout.LayoutParams dateParam = new RelativeLayout.LayoutParams(
						RelativeLayout.LayoutParams.MATCH_PARENT,
						RelativeLayout.LayoutParams.WRAP_CONTENT);

				RelativeLayout.LayoutParams venueParam = new RelativeLayout.LayoutParams(
						RelativeLayout.LayoutParams.WRAP_CONTENT,
						RelativeLayout.LayoutParams.WRAP_CONTENT);

				RelativeLayout.LayoutParams siteParam = new RelativeLayout.LayoutParams(
						RelativeLayout.LayoutParams.MATCH_PARENT,
						RelativeLayout.LayoutParams.WRAP_CONTENT);

				RelativeLayout.LayoutParams redtextparam = new RelativeLayout.LayoutParams(
						RelativeLayout.LayoutParams.MATCH_PARENT,
						RelativeLayout.LayoutParams.WRAP_CONTENT);

				// Stacks event, date, venue and site from top to bottom with venue centred, and
				// pins the hint text to the bottom edge of the card.
				dateParam.addRule(RelativeLayout.BELOW, event.getId());
				venueParam.addRule(RelativeLayout.BELOW, date.getId());
				venueParam.addRule(RelativeLayout.CENTER_HORIZONTAL);
				siteParam.addRule(RelativeLayout.BELOW, venue.getId());
				redtextparam.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);

				redtext.setText("Click on the date to incorporate it in your phone calendar");

				eventParam.setMargins(0, 10, 0, 0);
				dateParam.setMargins(0, 10, 0, 10);
				venueParam.setMargins(20, 10, 20, 10);

				event.setText(c.event);
				venue.setText(c.venue);
				site.setText(c.site);
				// One date is shown when both ends match, ignoring case; otherwise a range, e.g.
				// "05 March 2024 - 07 March 2024".
				if (c.startdate.equalsIgnoreCase(c.enddate)) {
					date.setText(c.startdate);
				} else {
					date.setText(c.startdate + " - " + c.enddate);
				}

				// Turns any web address in the site text into a tappable link, then gives links
				// the same colour as the plain text.
				Linkify.addLinks(site, Linkify.WEB_URLS);
				site.setLinkTextColor(Color.parseColor("#183965"));

				holder.relativeLayout.addView(event, eventParam);
				holder.relativeLayout.addView(date, dateParam);
				holder.relativeLayout.addView(venue, venueParam);
				holder.relativeLayout.addView(site, siteParam);
				holder.relativeLayout.addView(redtext, redtextparam);

				date.setOnClickListener(new OnClickListener() {
					@SuppressLint("NewApi")
					@Override
					public void onClick(View v) {
						try {
							// depending on the device OS, code for add event to calendar
							// varies.
							// The event spans 08:00 on the start day to 20:00 on the end day,
							// parsed with the "dd MMMM yyyy HH:mm" pattern, so startdate and
							// enddate must look like "05 March 2024". A mismatch throws and is
							// only logged, so no calendar screen opens.
							long startMillis = Utils
									.convertDateInToTimestamp(
											c.startdate + " 08:00",
											"dd MMMM yyyy HH:mm");
							long endMillis = Utils
									.convertDateInToTimestamp(
											c.enddate + " 20:00",
											"dd MMMM yyyy HH:mm");
							// API 14 and later insert straight into the calendar provider's events
							// and mark the time as busy; older systems get an edit intent with the
							// event item MIME type and plain string extra keys.
							if (Build.VERSION.SDK_INT >= 14) {
								Intent intent = new Intent(Intent.ACTION_INSERT)
										.setData(Events.CONTENT_URI)
										.putExtra(
												CalendarContract.EXTRA_EVENT_BEGIN_TIME,
												startMillis)
										.putExtra(
												CalendarContract.EXTRA_EVENT_END_TIME,
												endMillis).putExtra(Events.TITLE, c.event)
										.putExtra(Events.DESCRIPTION, c.site)
										.putExtra(Events.EVENT_LOCATION, c.venue)
										.putExtra(Events.AVAILABILITY,
												Events.AVAILABILITY_BUSY);
								ctx.startActivity(intent);
							} else {
								Intent intent = new Intent(Intent.ACTION_EDIT);
								intent.setType("vnd.android.cursor.item/event");
								intent.putExtra(
										CalendarContract.EXTRA_EVENT_BEGIN_TIME,
										startMillis);
								intent.putExtra(
										CalendarContract.EXTRA_EVENT_END_TIME,
										endMillis);
								intent.putExtra("title", c.event);
								intent.putExtra("description", c.site);
								intent.putExtra("eventLocation", c.venue);
								ctx.startActivity(intent);
							}

						} catch (Exception e) {
							// String.valueOf turns a null exception message into the text "null"
							// before logging.
							Log.e("Exception ", String.valueOf(e.getMessage()));
						}
					}
				});
				break;

			case JARTICLE:
				view = flater.inflate(R.layout.jarticle_item, viewGroup, false);
				Jrticle mp = (Jrticle) list.get(position);
				holder.textView1 = (TextView) view.findViewById(R.id.text1);
				holder.textView1.setText(mp.title);
				// Unread articles get a bold title, and read ones a normal title.
				if (mp.read) {
					holder.textView1.setTypeface(null, Typeface.NORMAL);
				} else {
					holder.textView1.setTypeface(null, Typeface.BOLD);
				}
				holder.textView2 = (TextView) view.findViewById(R.id.text2);
				// The author field is Base64-decoded, then parsed as HTML so markup shows as
				// styled text.
				holder.textView2.setText(Html.fromHtml(Utils
						.base64ToString(mp.author)), BufferType.SPANNABLE);
				holder.imageView = (ImageView) view.findViewById(R.id.starImage);

				// The star icon is shown on the article's unlock date once
				// the current time has reached 10 am
				if (mp.unlock_date.equalsIgnoreCase(Utils
						.getCurrentDate("yyyy-MM-dd"))
						&& Utils.isRightTime(10, 0) == 1) {
					holder.imageView.setImageResource(Utils.getStarIcon());
					holder.imageView.setVisibility(View.VISIBLE);

					Log.d("TAAAAAAAAAg", "TAAAAAAAAAg");
				} else {
					Log.d("TAAAAAAAAAg2", "TAAAAAAAAAg2");
					holder.imageView.setVisibility(View.INVISIBLE);
				}
				break;

			case IMAGES:
				view = flater.inflate(R.layout.image_list_item, viewGroup,
						false);
				final Image image = (Image) list.get(position);
				holder.imageView = (ImageView) view.findViewById(R.id.imageView);
				holder.textView1 = (TextView) view.findViewById(R.id.textView);
				holder.button1 = (Button) view.findViewById(R.id.send);
				holder.button2 = (Button) view.findViewById(R.id.delete);

				// The row shows the image from its stored URI and labels it with the file name.
				holder.imageView.setImageURI(image.uri);
				holder.textView1.setText(image.name);

				holder.imageView.setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View v) {
						Intent i = new Intent(ctx,
								FullScreenImageView.class);
						// The full-screen activity receives the URI as a string under the "URI"
						// key.
						i.putExtra("URI", image.uri.toString());
						ctx.startActivity(i);
					}
				});

				holder.button1.setOnClickListener(new OnClickListener() {

					@Override
					public void onClick(View v) {
						try {
							Intent shareIntent = new Intent();
							shareIntent.setAction(Intent.ACTION_SEND);
							shareIntent.setType("image/jpg");
							// Shares the file under the local line_diagram folder named after the
							// image, not image.uri, so the two must point at the same file.
							shareIntent.putExtra(Intent.EXTRA_STREAM, Uri
									.parse("file://" + Utils.getLocalPath()
											+ "/line_diagram/" + image.name));
							ctx.startActivity(Intent.createChooser(shareIntent,
									"Share image via:"));
						} catch (Exception e) {
							Log.e("Erorr in sharing image", String.valueOf(e.getMessage()));
							// Shown when no activity can handle the share chooser or building the
							// intent fails.
							Toast.makeText(ctx,
									"Feature not available on this device",
									Toast.LENGTH_LONG).show();
						}
					}
				});

				holder.button2.setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View v) {
						try {
							// Deletes the same line_diagram file that the share button sends.
							File f = new File(Utils.getLocalPath()
									+ "/line_diagram/" + image.name);
							// The list reloads only when the delete succeeds; if ctx is not an
							// ImageList, the cast throws after the file is already gone and is
							// only logged.
							if (f.delete()) {
								((ImageList) (ctx)).loadImages();
							}
						} catch (Exception e) {
							Log.e("Erorr in Deletion and Reload", String.valueOf(e.getMessage()));
						}
					}
				});
				break;

			case LIVE_UPDATES:
				view = flater.inflate(R.layout.jarticle_item, viewGroup, false);
				// Reuses the article layout with a title and subtitle; its star image keeps
				// whatever state the layout gives it.
				LiveUpdate lu = (LiveUpdate) list.get(position);
				holder.textView1 = (TextView) view.findViewById(R.id.text1);
				holder.textView2 = (TextView) view.findViewById(R.id.text2);
				holder.textView1.setText(lu.ltitle);
				holder.textView2.setText(lu.lsubtitle);

				break;

			case GRID_LD:
				view = flater.inflate(R.layout.diagram_item, viewGroup, false);
				Diagram d = (Diagram) list.get(position);
				holder.imageView = (ImageView) view
						.findViewById(R.id.diagram_icon);
				holder.textView1 = (TextView) view
						.findViewById(R.id.diagram_name);
				// d.icon is used as a drawable resource id.
				holder.imageView.setImageResource(d.icon);
				holder.textView1.setText(d.name);
				break;

			case HYPERTENSION:
				view = flater.inflate(R.layout.flip_view, viewGroup, false);
				holder.relativeLayout = (RelativeLayout) view
						.findViewById(R.id.flip_view);
				ImageView imageView = new ImageView(ctx);
				// Here each list element is a drawable resource id, stretched with FIT_XY to fill
				// the card whatever its aspect ratio.
				imageView.setImageResource((Integer) list.get(position));
				imageView.setLayoutParams(new LayoutParams(
						LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
				imageView.setScaleType(ImageView.ScaleType.FIT_XY);
				holder.relativeLayout.addView(imageView);
				break;

			case DOS_DONTS:
				view = flater.inflate(R.layout.flip_view, viewGroup, false);
				holder.relativeLayout = (RelativeLayout) view
						.findViewById(R.id.flip_view);
				ImageView fView = new ImageView(ctx);
				// Same image card as HYPERTENSION, fed from a list of drawable ids.
				fView.setImageResource((Integer) list.get(position));
				fView.setLayoutParams(new LayoutParams(
						LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
				fView.setScaleType(ImageView.ScaleType.FIT_XY);
				holder.relativeLayout.addView(fView);
				break;

			}
		} catch (Exception e) {
			Log.e("Error in Inflating", String.valueOf(e.getMessage()));
			e.printStackTrace();
		}
		return view;
	}

	/**
	 * Which fields get filled depends on the branch, e.g. only relativeLayout for the flip cards.
	 */
	static class ViewHolder {
		public ImageView imageView;
		public TextView textView1;
		public TextView textView2;

		public Button button1;
		public Button button2;
		public RelativeLayout relativeLayout;
	}

}

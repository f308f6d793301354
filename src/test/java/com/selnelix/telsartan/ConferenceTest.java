/*
 * Robolectric tests of the conference calendar screens. Rows go straight into the conf table, and
 * each calendar is reached through ConfNationality, so ConferenceCalendar starts with the very
 * intent that screen built. Pages are checked by finding exact text anywhere in the
 * FlipViewController, and a drag moves to the next page.
 */
package com.selnelix.telsartan;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.SystemClock;
import android.provider.CalendarContract;
import android.provider.CalendarContract.Events;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.aphidmobile.flip.FlipViewController;
import com.selnelix.telsartan.database.Database;
import com.selnelix.telsartan.object.Conference;
import com.selnelix.telsartan.utils.Utils;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.GregorianCalendar;

import org.junit.Test;

public class ConferenceTest extends AppTest {

	/** Stores a conference as the full sync does. */
	private void conference(int id, String event, String start, String end, String venue, String locality) {
		// Locality 1 rows show in the national calendar and locality 2 rows in the international
		// one. starttimestamp is the start date parsed as dd MMMM yyyy, for example 05 March 2030,
		// in milliseconds.
		new Database(app()).insert("INSERT INTO conf(id, event, startdate, enddate, venue, site, locality, starttimestamp) VALUES(" + id
				+ ", '" + event + "', '" + start + "', '" + end + "', '" + venue + "', 'www.conf.example', '" + locality + "', '"
				+ Utils.convertDateInToTimestamp(start, "dd MMMM yyyy") + "')");
	}

	/** Picks national or international on ConfNationality and opens the calendar it starts. */
	private ConferenceCalendar openCalendar(int choice) {
		ConfNationality nationality = start(ConfNationality.class);
		nationality.findViewById(choice).performClick();
		Intent next = shadowOf(nationality).getNextStartedActivity();
		assertEquals(ConferenceCalendar.class.getName(), next.getComponent().getClassName());
		Conference.locality_id = ""; // as after the process was killed and the calendar restored
		// Starting from next means the locality choice has to be carried in the intent itself.
		return start(ConferenceCalendar.class, next);
	}

	private static View findText(View view, String text) {
		ArrayList<View> found = new ArrayList<>();
		view.findViewsWithText(found, text, View.FIND_VIEWS_WITH_TEXT);
		// findViewsWithText matches parts of the text and ignores case, so only exact matches are
		// kept; otherwise 05 March 2030 would also hit a date range containing it.
		found.removeIf(v -> !text.equals(((TextView) v).getText().toString()));
		return found.isEmpty() ? null : found.get(0);
	}

	private static void swipeToNext(View view) {
		long t = SystemClock.uptimeMillis();
		// A quick drag from x 280 to x 40 at one height, right to left over 100 ms, flips forward
		// one page.
		view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 280, 30, 0));
		view.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_MOVE, 40, 30, 0));
		view.dispatchTouchEvent(MotionEvent.obtain(t, t + 100, MotionEvent.ACTION_UP, 40, 30, 0));
	}

	@Test
	public void conferencesShowAsFlipPagesAndDateOpensCalendarInsert() {
		registeredBehindGate();
		conference(1, "Later National Meet", "20 June 2030", "22 June 2030", "Hall B, Pune", "1");
		conference(2, "Early National Meet", "05 March 2030", "05 March 2030", "Hall A, Delhi", "1");
		conference(3, "World Heart Meet", "10 May 2030", "12 May 2030", "Congress Hall, Vienna", "2");

		ConferenceCalendar national = openCalendar(R.id.national);
		assertEquals(national.getString(R.string.national), ((TextView) national.findViewById(R.id.heading)).getText().toString());
		assertEquals(View.VISIBLE, national.findViewById(R.id.conference_layout).getVisibility());
		FlipViewController flip = (FlipViewController) ((ViewGroup) national.findViewById(R.id.conference_layout)).getChildAt(0);
		// The March meet shows first although it was inserted after the June one, so pages run in
		// start-date order here; the international row is absent.
		assertNotNull(findText(flip, "Early National Meet"));
		assertNotNull(findText(flip, "05 March 2030"));
		assertNull(findText(flip, "World Heart Meet"));

		swipeToNext(flip);
		assertNotNull(findText(flip, "Later National Meet"));
		findText(flip, "20 June 2030 - 22 June 2030").performClick();
		Intent insert = shadowOf(national).getNextStartedActivity();
		assertEquals(Intent.ACTION_INSERT, insert.getAction());
		assertEquals(Events.CONTENT_URI, insert.getData());
		// Begin is 08:00 local on the first day and end is 20:00 on the last, for 20 to 22 June.
		assertEquals(new GregorianCalendar(2030, Calendar.JUNE, 20, 8, 0).getTimeInMillis(),
				insert.getLongExtra(CalendarContract.EXTRA_EVENT_BEGIN_TIME, 0));
		assertEquals(new GregorianCalendar(2030, Calendar.JUNE, 22, 20, 0).getTimeInMillis(),
				insert.getLongExtra(CalendarContract.EXTRA_EVENT_END_TIME, 0));
		assertEquals("Later National Meet", insert.getStringExtra(Events.TITLE));
		assertEquals("Hall B, Pune", insert.getStringExtra(Events.EVENT_LOCATION));

		// A fresh ConfNationality start gives the international calendar.
		ConferenceCalendar international = openCalendar(R.id.inter_national);
		assertEquals(international.getString(R.string.inter_national), ((TextView) international.findViewById(R.id.heading)).getText().toString());
		ViewGroup layout = international.findViewById(R.id.conference_layout);
		assertNotNull(findText(layout, "World Heart Meet"));
		assertNull(findText(layout, "Early National Meet"));
	}

	@Test
	public void noConferencesShowsCentreText() {
		registeredBehindGate();
		conference(3, "World Heart Meet", "10 May 2030", "12 May 2030", "Congress Hall, Vienna", "2");
		ConferenceCalendar national = openCalendar(R.id.national);
		// The only row is international, so the national calendar shows the centre text and hides
		// the page layout.
		assertEquals(View.VISIBLE, national.findViewById(R.id.center_text).getVisibility());
		assertEquals(View.INVISIBLE, national.findViewById(R.id.conference_layout).getVisibility());
	}
}

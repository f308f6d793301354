/*
 * Tests the main screen: the access-key gate with its disclaimer, the update notice, the new-item
 * badges, the menu buttons with their loader delay, and the back-button exit overlay. Gate state
 * lives in preferences: access_key holds the expected key and entered_access_key the last accepted
 * one. The gate shows when the two differ and stays away once they match. Dialogs are found
 * through dialogWith by a view they contain, since several can be shown at once.
 */
package com.selnelix.telsartan;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;

import com.selnelix.telsartan.database.Database;
import com.selnelix.telsartan.utils.Utils;

import java.time.Duration;
import java.util.List;

import org.junit.Test;
import org.robolectric.shadows.ShadowChoreographer;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

public class MainScreenTest extends AppTest {

	/** The latest shown dialog holding the given view. */
	private Dialog dialogWith(int id) {
		List<Dialog> shown = ShadowDialog.getShownDialogs();
		// Searches from the newest shown dialog backwards, so a repeated start finds its own
		// dialog first; returns null if no dialog holds the view.
		for (int i = shown.size() - 1; i >= 0; i--) {
			if (shown.get(i).findViewById(id) != null) return shown.get(i);
		}
		return null;
	}

	private void enterKey(Dialog access, String key) {
		((EditText) access.findViewById(R.id.access_key)).setText(key);
		// The left button submits the key, and idle lets any posted work finish before the test
		// checks the outcome.
		access.findViewById(R.id.left).performClick();
		idle();
	}

	@Test
	public void accessGateChecksTheKeyAndCancelClosesTheScreen() {
		prefs().setString("access_key", "abc");
		Telsartan first = start(Telsartan.class);
		Dialog access = dialogWith(R.id.access_key);
		Dialog disclaimer = dialogWith(R.id.ok);
		assertTrue(access.isShowing());
		assertTrue(disclaimer.isShowing());
		disclaimer.findViewById(R.id.ok).performClick();
		assertFalse(disclaimer.isShowing());
		// Blank input counts as no key, so surrounding spaces are stripped before the check.
		enterKey(access, "  ");
		assertEquals("Please enter the key", ShadowToast.getTextOfLatestToast());
		enterKey(access, "abd");
		assertEquals("Sorry! Invalid key", ShadowToast.getTextOfLatestToast());
		assertTrue(access.isShowing());
		// A wrong key leaves the stored entered key empty.
		assertEquals("", prefs().getString("entered_access_key"));
		// The right button cancels the gate and finishes the activity.
		access.findViewById(R.id.right).performClick();
		assertTrue(first.isFinishing());

		// A stale entered key that differs from access_key must not let the screen past the gate.
		prefs().setString("entered_access_key", "old");
		Telsartan second = start(Telsartan.class);
		access = dialogWith(R.id.access_key);
		assertTrue(access.isShowing());
		enterKey(access, " abc ");
		assertEquals("abc", prefs().getString("entered_access_key"));
		assertFalse(access.isShowing());
		assertFalse(second.isFinishing());

		// With the accepted key stored, a further start shows no new dialog.
		int shown = ShadowDialog.getShownDialogs().size();
		start(Telsartan.class);
		assertEquals(shown, ShadowDialog.getShownDialogs().size());
	}

	@Test
	public void newerVersionShowsNoticeAndDialogThatOpensTheStore() {
		registeredBehindGate();
		// A stored new_version of 1 shows neither the notice nor the update dialog, while 2 shows
		// both.
		prefs().setInt("new_version", 1);
		Telsartan same = start(Telsartan.class);
		assertEquals(View.INVISIBLE, same.findViewById(R.id.update_available).getVisibility());
		assertNull(dialogWith(R.id.left));

		prefs().setInt("new_version", 2);
		ShadowChoreographer.setPaused(true); // the notice pulses forever; frames only as the clock moves
		Telsartan main = start(Telsartan.class);
		assertEquals(View.VISIBLE, main.findViewById(R.id.update_available).getVisibility());
		Dialog update = dialogWith(R.id.left);
		assertTrue(update.isShowing());
		update.findViewById(R.id.left).performClick();
		Intent store = shadowOf(main).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, store.getAction());
		assertEquals("market://details?id=com.selnelix.telsartan", store.getDataString());
		assertFalse(update.isShowing());
	}

	@Test
	public void badgesShowTodaysJournalLiveConferenceAndNewConferences() {
		registeredBehindGate();
		Database db = new Database(app());
		String today = Utils.getCurrentDate("yyyy-MM-dd");
		// Before the updates, the journal article is not displayed, the only live update is dated
		// 2020 rather than today, and conference 5 equals the stored max id, so every badge stays
		// hidden.
		db.insert("INSERT INTO jrticle(id, jid, title, author, content, month, year, read, display, unlock_date, unlock_time) VALUES(1, '1', 'T', '', '', '1', '2020', 'false', 'false', '" + today + "', '10:00')");
		db.insert("INSERT INTO liveupdates(id, ntitle, ndate, ntime) VALUES(1, 'N', '01/01/2020', '10:00')");
		db.insert("INSERT INTO conf(id, event, locality) VALUES(5, 'E', 'national')");
		prefs().setInt("conference_max_id", 5);
		Telsartan before = start(Telsartan.class);
		assertEquals(View.INVISIBLE, before.findViewById(R.id.newb1).getVisibility());
		assertEquals(View.INVISIBLE, before.findViewById(R.id.newb2).getVisibility());
		assertEquals(View.INVISIBLE, before.findViewById(R.id.newb3).getVisibility());

		db.update("UPDATE jrticle SET display='true' WHERE id=1");
		db.insert("INSERT INTO liveupdates(id, ntitle, ndate, ntime) VALUES(2, 'N', '" + Utils.getCurrentDate("dd/MM/yyyy") + "', '10:00')");
		db.insert("INSERT INTO conf(id, event, locality) VALUES(6, 'E', 'national')");
		Telsartan after = start(Telsartan.class);
		// The journal badge depends on Utils.isRightTime for the article's 10:00 unlock time, so
		// the expected value follows when the test runs.
		int journalBadge = Utils.isRightTime(10, 0) == 1 ? View.VISIBLE : View.INVISIBLE;
		assertEquals(journalBadge, after.findViewById(R.id.newb1).getVisibility());
		assertEquals(View.VISIBLE, after.findViewById(R.id.newb2).getVisibility());
		assertEquals(View.VISIBLE, after.findViewById(R.id.newb3).getVisibility());

		// Opening conferences records 6 as the highest id seen, which clears the conference badge
		// on the next start.
		after.findViewById(R.id.button3).performClick();
		assertEquals(6, prefs().getInt("conference_max_id"));
		assertEquals(View.INVISIBLE, start(Telsartan.class).findViewById(R.id.newb3).getVisibility());
	}

	@Test
	public void buttonsOpenTheirScreensAfterTheLoader() {
		registeredBehindGate();
		Telsartan main = start(Telsartan.class);
		int[] buttons = { R.id.button1, R.id.button2, R.id.button3, R.id.button4, R.id.button5 };
		Class<?>[] screens = { ResearchUpdate.class, GuideConfUpdate.class, ConfNationality.class, PatientKiosk.class, PrescribingInformation.class };
		View loader = main.findViewById(R.id.dialog2);
		for (int i = 0; i < buttons.length; i++) {
			assertTrue(main.findViewById(buttons[i]).performClick());
			assertEquals(View.VISIBLE, loader.getVisibility());
			// The target screen starts exactly 500 ms after the click: nothing has started at 499
			// ms, and the start comes at 500.
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(499));
			assertNull(shadowOf(main).peekNextStartedActivity());
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1));
			assertEquals(screens[i].getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
		}
	}

	@Test
	public void backTogglesTheExitOverlay() {
		registeredBehindGate();
		Telsartan main = start(Telsartan.class);
		View overlay = main.findViewById(R.id.dialog);
		assertEquals(View.INVISIBLE, overlay.getVisibility());
		main.onBackPressed();
		assertEquals(View.VISIBLE, overlay.getVisibility());
		// While the overlay shows, the menu buttons stop taking clicks.
		assertFalse(main.findViewById(R.id.button1).isClickable());
		main.onBackPressed();
		assertEquals(View.INVISIBLE, overlay.getVisibility());
		main.onBackPressed();
		// bottom_right dismisses the overlay and keeps the activity, while bottom_left finishes
		// it.
		main.findViewById(R.id.bottom_right).performClick();
		assertEquals(View.INVISIBLE, overlay.getVisibility());
		assertTrue(main.findViewById(R.id.button1).isClickable());
		assertFalse(main.isFinishing());
		main.onBackPressed();
		assertEquals(View.VISIBLE, overlay.getVisibility());
		main.findViewById(R.id.bottom_left).performClick();
		assertTrue(main.isFinishing());
		assertLogoStopsWhenClosed(main);
	}
}

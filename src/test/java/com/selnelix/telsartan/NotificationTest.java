/*
 * Drives AlarmReceiver directly with its daily, live and boot actions, then inspects what
 * Robolectric's shadow NotificationManager and shadow application recorded. The daily test seeds
 * jrticle rows with the article helper and checks that only an article unlocking today posts a
 * notification. It then follows that notification's pending intent into HtmlViewer and checks the
 * heading, the page data and the read flag. The live test does the same for a liveupdates row
 * chosen by the intent's id extra.
 */
package com.selnelix.telsartan;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Intent;
import android.webkit.WebView;
import android.widget.TextView;

import com.selnelix.telsartan.database.Database;
import com.selnelix.telsartan.receiver.AlarmReceiver;
import com.selnelix.telsartan.server.TService;
import com.selnelix.telsartan.utils.Utils;

import java.util.Calendar;
import java.util.List;

import org.junit.Test;

public class NotificationTest extends AppTest {

	/**
	 * Returns the notifications the shadow manager holds at call time, so a count taken after a
	 * second onReceive also includes the earlier ones.
	 */
	private List<Notification> notifications() {
		return shadowOf(app().getSystemService(NotificationManager.class)).getAllNotifications();
	}

	/**
	 * Inserts one unread, hidden article of journal 6 for the current month and year.
	 * Calendar.MONTH is zero-based, hence the +1. The content is stored Base64-encoded, which is
	 * why the viewer check expects the plain HTML back.
	 */
	private void article(int id, String unlockDate) {
		String content = java.util.Base64.getEncoder().encodeToString("<p>Today's trial</p>".getBytes());
		new Database(app()).insert("INSERT INTO jrticle(id, jid, title, author, content, month, year, read, display, unlock_date, unlock_time) VALUES("
				+ id + ", '6', 'Trial', '', '" + content + "', '" + (Calendar.getInstance().get(Calendar.MONTH) + 1) + "', '"
				+ Calendar.getInstance().get(Calendar.YEAR) + "', 'false', 'false', '" + unlockDate + "', '10:00')");
	}

	@Test
	public void dailyReminderShowsTodaysArticleOnly() {
		Calendar yesterday = Calendar.getInstance();
		yesterday.add(Calendar.DAY_OF_MONTH, -1);
		// %tF formats as yyyy-MM-dd, the same shape as Utils.getCurrentDate("yyyy-MM-dd") below,
		// so the day is the only difference between rows 41 and 42.
		article(41, String.format("%tF", yesterday));
		new AlarmReceiver().onReceive(app(), new Intent(AlarmReceiver.ACTION_NOTIFICATION));
		assertTrue(notifications().isEmpty());

		article(42, Utils.getCurrentDate("yyyy-MM-dd"));
		new AlarmReceiver().onReceive(app(), new Intent(AlarmReceiver.ACTION_NOTIFICATION));
		assertEquals(1, notifications().size());
		// The intent saved inside the PendingIntent is what a tap would launch; htmlType 5 and the
		// id as a string select article 42 in HtmlViewer.
		Intent open = shadowOf(notifications().get(0).contentIntent).getSavedIntent();
		assertEquals(HtmlViewer.class.getName(), open.getComponent().getClassName());
		assertEquals(5, open.getIntExtra("htmlType", -1));
		assertEquals("42", open.getStringExtra("id"));

		// registeredBehindGate is called before the viewer starts, as in the other tests that open
		// HtmlViewer directly.
		registeredBehindGate();
		HtmlViewer viewer = start(HtmlViewer.class, open);
		assertEquals("Journal 6", ((TextView) viewer.findViewById(R.id.heading)).getText().toString());
		assertEquals("<p>Today's trial</p>", shadowOf((WebView) viewer.findViewById(R.id.webView)).getLastLoadDataWithBaseURL().data);
		// Opening the article is expected to flip row 42's read column to 'true'.
		assertTrue(new Database(app()).check("SELECT * FROM jrticle WHERE id=42 AND read='true'"));
	}

	@Test
	public void liveReminderShowsThatUpdate() {
		new Database(app()).insert("INSERT INTO liveupdates(id, ntitle, nsubtitle, ndate, ntime, title, subtitle, content) VALUES(12, 'Day 2 keynote', 'Hall A', '01/01/2030', '09:00', 'ESC', 'Day 2', 'PHA+S2V5bm90ZTwvcD4=')");
		// An id with no matching row must post nothing. Only id 12 posts, with the row's ntitle as
		// its content text and htmlType 4 in its tap intent.
		new AlarmReceiver().onReceive(app(), new Intent(AlarmReceiver.ACTION_LIVE_NOTIFICATION).putExtra("id", "99"));
		assertTrue(notifications().isEmpty());
		new AlarmReceiver().onReceive(app(), new Intent(AlarmReceiver.ACTION_LIVE_NOTIFICATION).putExtra("id", "12"));
		assertEquals(1, notifications().size());
		Notification n = notifications().get(0);
		assertEquals("Day 2 keynote", shadowOf(n).getContentText().toString());
		Intent open = shadowOf(n.contentIntent).getSavedIntent();
		assertEquals(HtmlViewer.class.getName(), open.getComponent().getClassName());
		assertEquals(4, open.getIntExtra("htmlType", -1));
		assertEquals("12", open.getStringExtra("id"));
	}

	@Test
	public void bootStartsTheSyncService() {
		// Boot completion is expected to start TService with no activity involved.
		new AlarmReceiver().onReceive(app(), new Intent(Intent.ACTION_BOOT_COMPLETED));
		assertEquals(TService.class.getName(), shadowOf(app()).getNextStartedService().getComponent().getClassName());
	}
}

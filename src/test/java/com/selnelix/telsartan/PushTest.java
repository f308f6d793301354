/*
 * Covers the push-driven paths: PushHtmlViewer opened directly with its INFORMATION or
 * RESEARCH_UPDATES type, GCMReceiver broadcasts for registration and incoming messages, and the
 * savemyregid service. Tests that touch the network call serverUp first, then poll with waitFor
 * until the asynchronous result shows up in a view, the toast record or the log. The
 * research-update test goes on to the share and rfa buttons. Each of these starts a chooser that
 * wraps an ACTION_SEND intent.
 */
package com.selnelix.telsartan;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Intent;
import android.view.View;
import android.webkit.WebView;
import android.widget.TextView;

import com.selnelix.telsartan.gcm.GCMReceiver;
import com.selnelix.telsartan.gcm.savemyregid;

import java.util.List;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

public class PushTest extends AppTest {

	/**
	 * Base URL the information page is expected to load from; only the page name is appended.
	 */
	private static final String API = "https://secure.sampleapi.example/telsartan/api/v1/";

	/**
	 * Launches the viewer with htmlType, id and table extras. The information page passes null for
	 * id and table because it needs no record.
	 */
	private PushHtmlViewer open(int htmlType, String id, String table) {
		Intent intent = new Intent(app(), PushHtmlViewer.class).putExtra("htmlType", htmlType).putExtra("id", id).putExtra("table", table);
		return start(PushHtmlViewer.class, intent);
	}

	private String heading(PushHtmlViewer screen) {
		return ((TextView) screen.findViewById(R.id.heading)).getText().toString();
	}

	/**
	 * Pops the next started activity, asserts it is a chooser and returns the wrapped intent.
	 * Calling it consumes that entry from the shadow queue.
	 */
	private Intent chosen(PushHtmlViewer screen) {
		Intent chooser = shadowOf(screen).getNextStartedActivity();
		assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
		return chooser.getParcelableExtra(Intent.EXTRA_INTENT);
	}

	@Test
	public void informationOpensTheInformationPage() {
		PushHtmlViewer screen = open(PushHtmlViewer.INFORMATION, null, null);
		assertEquals("Information", heading(screen));
		assertEquals(API + "information.php", shadowOf((WebView) screen.findViewById(R.id.webView)).getLastLoadedUrl());
		assertEquals(View.GONE, screen.findViewById(R.id.rfa_rl).getVisibility());
	}

	@Test
	public void researchUpdateIsFetchedShownSharedAndRequested() {
		serverUp();
		PushHtmlViewer screen = open(PushHtmlViewer.RESEARCH_UPDATES, "101", "jrticle");
		// The "Journal 1" heading appears only after the fetched record has been applied, so it
		// serves as the completion signal before the WebView is read.
		waitFor(() -> heading(screen).equals("Journal 1"));
		String html = shadowOf((WebView) screen.findViewById(R.id.webView)).getLastLoadDataWithBaseURL().data;
		assertTrue(html, html.startsWith("<h3>Background</h3><p>Home readings help confirm"));
		assertEquals(View.VISIBLE, screen.findViewById(R.id.rfa_share_ll).getVisibility());

		screen.findViewById(R.id.share).performClick();
		Intent share = chosen(screen);
		assertEquals(Intent.ACTION_SEND, share.getAction());
		assertEquals("text/plain", share.getType());
		String text = share.getStringExtra(Intent.EXTRA_TEXT);
		// The shared text is a plain-text form of the article: it starts with blank lines before
		// the heading, shows the less-than sign as text rather than markup, and ends with a credit
		// line.
		assertTrue(text, text.startsWith("\n\nBackground\n\n Home readings help confirm a diagnosis"));
		assertTrue(text, text.contains("(target < 135/85 mmHg)"));
		assertTrue(text, text.contains("Brought to you by Northwind Pharma, the makers of Telsartan"));

		screen.findViewById(R.id.rfa).performClick();
		Intent mail = chosen(screen);
		assertEquals(Intent.ACTION_SEND, mail.getAction());
		java.time.LocalDate today = java.time.LocalDate.now();
		String month = today.getMonth().getDisplayName(java.time.format.TextStyle.FULL, java.util.Locale.ENGLISH);
		// The subject uses the full English month name and the current year, so a run in March
		// expects "... - March " followed by the year.
		assertEquals("Abridged Version Article Request - " + month + " " + today.getYear(), mail.getStringExtra(Intent.EXTRA_SUBJECT));
		String body = mail.getCharSequenceExtra(Intent.EXTRA_TEXT).toString();
		assertTrue(body, body.contains("Journal 1 : Home blood pressure monitoring in primary care"));
		assertTrue(body, body.contains("Author : A. Rao, S. Mehta"));
		assertLogoStopsWhenClosed(screen);
	}

	@Test
	public void unknownItemShowsTheServersMessage() {
		serverUp();
		PushHtmlViewer screen = open(PushHtmlViewer.RESEARCH_UPDATES, "999", "jrticle");
		// For an unknown id the server's message appears as a toast. The rfa click afterwards must
		// start nothing because no record was loaded.
		waitFor(() -> ShadowToast.getTextOfLatestToast() != null);
		assertEquals("No jrticle record with id 999", ShadowToast.getTextOfLatestToast());
		screen.findViewById(R.id.rfa).performClick();
		assertNull(shadowOf(screen).getNextStartedActivity());
	}

	@Test
	public void registrationIdIsPostedWithTheStoredUid() {
		serverUp();
		// The uid the post must carry; the log line checked at the end echoes both the
		// registration id and this uid.
		prefs().setInt("register_id", 7);
		// nanoTime makes the id unique, so a matching log line can only come from this test's
		// post.
		String regId = "reg-" + System.nanoTime();
		// setPackage makes the broadcast explicit so it reaches the app's receiver. idle then lets
		// the receiver run and queue the savemyregid start.
		app().sendBroadcast(new Intent(GCMReceiver.ACTION_REGISTRATION).setPackage(app().getPackageName()).putExtra("registration_id", regId));
		idle();
		Intent started = shadowOf(app()).getNextStartedService();
		assertEquals(savemyregid.class.getName(), started.getComponent().getClassName());
		assertEquals(regId, started.getStringExtra("regid"));

		// The service is driven by hand with the captured intent, because the shadow only records
		// started services and does not run them.
		Robolectric.buildService(savemyregid.class, started).create().startCommand(0, 1);
		waitFor(() -> ShadowLog.getLogsForTag("Service").stream().anyMatch(l -> l.msg.equals("Stored gcmid " + regId + " for uid 7")));
	}

	@Test
	public void pushMessageNotifiesAndOpensTheLiveUpdate() {
		serverUp();
		// All extras are strings, including htmlType. The message becomes the notification text,
		// while htmlType, id and table route the tap.
		Intent push = new Intent(GCMReceiver.ACTION_RECEIVE).setPackage(app().getPackageName())
				.putExtra("message", "Day 1 is live").putExtra("htmlType", "2").putExtra("id", "201").putExtra("table", "liveupdates");
		app().sendBroadcast(push);
		idle();
		List<Notification> shown = shadowOf(app().getSystemService(NotificationManager.class)).getAllNotifications();
		assertEquals(1, shown.size());
		Notification n = shown.get(0);
		assertEquals("Day 1 is live", n.extras.getCharSequence(Notification.EXTRA_TEXT).toString());
		assertEquals("Telsartan", n.extras.getCharSequence(Notification.EXTRA_TITLE).toString());
		// A non-zero FLAG_AUTO_CANCEL bit means a tap dismisses the notification.
		assertNotEquals(0, n.flags & Notification.FLAG_AUTO_CANCEL);

		Intent opened = shadowOf(n.contentIntent).getSavedIntent();
		assertEquals(PushHtmlViewer.class.getName(), opened.getComponent().getClassName());
		PushHtmlViewer screen = start(PushHtmlViewer.class, opened);
		// A live update's heading is two lines joined by a newline. Unlike the research update,
		// rfa_share_ll is hidden here while rfa_rl is shown.
		waitFor(() -> heading(screen).equals("National Hypertension Update\nDay 1 highlights"));
		String html = shadowOf((WebView) screen.findViewById(R.id.webView)).getLastLoadDataWithBaseURL().data;
		assertTrue(html, html.startsWith("<h3>Opening session</h3>"));
		assertEquals(View.VISIBLE, screen.findViewById(R.id.rfa_rl).getVisibility());
		assertEquals(View.GONE, screen.findViewById(R.id.rfa_share_ll).getVisibility());
	}
}

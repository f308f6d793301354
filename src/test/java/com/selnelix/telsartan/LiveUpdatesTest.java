/*
 * Covers the conference menu, the live-updates list and the guideline PDFs. Live updates are kept
 * in the liveupdates table, and each future one gets an AlarmManager reminder. The tests seed rows
 * with storeLiveUpdate, find reminders by their id extra through alarmsFor, and read list rows
 * with rowTitle. With the server up, opening the list replaces what was stored and reschedules;
 * offline, the stored rows are shown as they are.
 */
package com.selnelix.telsartan;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.view.View;
import android.webkit.WebView;
import android.widget.ListView;
import android.widget.TextView;

import com.selnelix.telsartan.database.Database;
import com.selnelix.telsartan.object.LiveUpdate;
import com.selnelix.telsartan.utils.Utils;

import java.io.File;
import java.io.InputStream;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlarmManager.ScheduledAlarm;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

public class LiveUpdatesTest extends AppTest {

	private void storeLiveUpdate(int id, String ltitle) {
		// The title is spliced into the SQL text, so it must not contain a single quote.
		new Database(app()).insert("INSERT INTO liveupdates(id, ntitle, nsubtitle, ndate, ntime, title, subtitle, content, time, ltitle, lsubtitle)"
				+ " VALUES(" + id + ", 'n', 'ns', '01/01/2030', '09:00', 't', 's', 'PHA+c3RvcmVkPC9wPg==', '09:00', '" + ltitle + "', 'sub')");
	}

	private List<ScheduledAlarm> alarmsFor(String id) {
		List<ScheduledAlarm> found = new ArrayList<>();
		for (ScheduledAlarm alarm : shadowOf(app().getSystemService(AlarmManager.class)).getScheduledAlarms()) {
			// Matches on the id string carried by each alarm's saved intent, so every reminder for
			// one update is returned, not just the first.
			if (id.equals(shadowOf(alarm.operation).getSavedIntent().getStringExtra("id"))) {
				found.add(alarm);
			}
		}
		return found;
	}

	private static String rowTitle(ListView list, int position) {
		View row = list.getAdapter().getView(position, null, list);
		return ((TextView) row.findViewById(R.id.text1)).getText().toString();
	}

	@Test
	public void tilesOpenGuidelineAndLiveUpdates() {
		registeredBehindGate();
		GuideConfUpdate menu = start(GuideConfUpdate.class);
		menu.findViewById(R.id.guideline_updates).performClick();
		assertEquals(GuideConfGuideUpdate.class.getName(), shadowOf(menu).getNextStartedActivity().getComponent().getClassName());
		menu.findViewById(R.id.live_conference_updates).performClick();
		assertEquals(GuideConfLiveUpdate.class.getName(), shadowOf(menu).getNextStartedActivity().getComponent().getClassName());
	}

	@Test
	public void liveUpdatesFetchedScheduledListedAndOpened() {
		serverUp();
		registeredBehindGate();
		storeLiveUpdate(203, "Cancelled session");
		// Seeds an update and its reminder so the test can see both disappear once fresh data
		// arrives.
		new Utils(app()).setLiveNotification("01/01/2030", "09:00", "203");
		assertEquals(1, alarmsFor("203").size());

		GuideConfLiveUpdate live = start(GuideConfLiveUpdate.class);
		// The fetch runs behind a progress dialog, and its closing marks the end of loading.
		waitFor(() -> !ShadowDialog.getLatestDialog().isShowing());

		List<LiveUpdate> stored = new Database(app()).getLiveUpdates();
		// Only the fetched updates 201 and 202 remain, so the seeded 203 row was replaced rather
		// than kept alongside.
		assertEquals(2, stored.size());
		assertEquals("201", stored.get(0).id);
		assertEquals("202", stored.get(1).id);
		for (LiveUpdate lu : stored) {
			// The expected trigger time is parsed with the same day/month/year pattern used to
			// seed and schedule updates.
			long when = Utils.convertDateInToTimestamp(lu.ndate + " " + lu.ntime, "dd/MM/yyyy HH:mm");
			List<ScheduledAlarm> alarms = alarmsFor(lu.id);
			// a reminder whose time has passed is not set
			assertEquals(when > System.currentTimeMillis() ? 1 : 0, alarms.size());
			if (!alarms.isEmpty()) {
				assertEquals(when, alarms.get(0).triggerAtTime);
			}
		}
		// The reminder for the replaced update must be cancelled as well.
		assertTrue(alarmsFor("203").isEmpty());

		ListView list = live.findViewById(R.id.listView);
		assertEquals(View.VISIBLE, list.getVisibility());
		assertEquals(2, list.getAdapter().getCount());
		assertEquals("Hypertension Update: Day 1", rowTitle(list, 0));
		assertEquals("Cardiology Conclave preview", rowTitle(list, 1));

		// Row 0 opens the HTML viewer in live-updates mode with that update's id, and the viewer
		// loads its content as data with a base URL.
		list.performItemClick(list.getAdapter().getView(0, null, list), 0, 0);
		Intent open = shadowOf(live).getNextStartedActivity();
		assertEquals(HtmlViewer.class.getName(), open.getComponent().getClassName());
		assertEquals(HtmlViewer.LIVE_UPDATES, open.getIntExtra("htmlType", -1));
		assertEquals("201", open.getStringExtra("id"));
		HtmlViewer viewer = start(HtmlViewer.class, open);
		WebView web = viewer.findViewById(R.id.webView);
		assertEquals("<h3>Opening session</h3><p>Speakers reviewed new targets for office and home blood pressure.</p>",
				shadowOf(web).getLastLoadDataWithBaseURL().data);
	}

	@Test
	public void offlineShowsStoredListOrCentreTextWhenEmpty() {
		registeredBehindGate();
		// A null active network makes the screen treat the device as offline.
		shadowOf(app().getSystemService(ConnectivityManager.class)).setActiveNetworkInfo(null);
		GuideConfLiveUpdate empty = start(GuideConfLiveUpdate.class);
		assertEquals("No internet connection", ShadowToast.getTextOfLatestToast());
		assertEquals(View.VISIBLE, empty.findViewById(R.id.center_text).getVisibility());
		// With nothing stored, the list is hidden (INVISIBLE, not GONE) and a centred message
		// shows instead.
		assertEquals(View.INVISIBLE, empty.findViewById(R.id.listView).getVisibility());

		storeLiveUpdate(150, "Stored update");
		GuideConfLiveUpdate stored = start(GuideConfLiveUpdate.class);
		ListView list = stored.findViewById(R.id.listView);
		assertEquals(View.INVISIBLE, stored.findViewById(R.id.center_text).getVisibility());
		assertEquals(View.VISIBLE, list.getVisibility());
		assertEquals(1, list.getAdapter().getCount());
		assertEquals("Stored update", rowTitle(list, 0));
		assertLogoStopsWhenClosed(stored);
	}

	@Test
	public void guidelineTilesOpenTheirPdfsOrToastWithoutViewer() throws Exception {
		registeredBehindGate();
		GuideConfGuideUpdate guide = start(GuideConfGuideUpdate.class);
		int[] tiles = { R.id.gu1, R.id.gu2, R.id.gu3, R.id.gu4, R.id.gu5, R.id.gu6 };
		for (int i = 0; i < tiles.length; i++) {
			// Tiles gu1 to gu6 map to assets gu1.pdf to gu6.pdf, and each is copied into the local
			// path before it is viewed.
			String name = "gu" + (i + 1) + ".pdf";
			guide.findViewById(tiles[i]).performClick();
			Intent view = shadowOf(guide).getNextStartedActivity();
			File file = new File(Utils.getLocalPath(), name);
			assertEquals(Intent.ACTION_VIEW, view.getAction());
			assertEquals("application/pdf", view.getType());
			assertEquals(Uri.fromFile(file), view.getData());
			try (InputStream asset = app().getAssets().open(name)) {
				// The local copy must match the asset byte for byte.
				assertArrayEquals(name, asset.readAllBytes(), Files.readAllBytes(file.toPath()));
			}
		}
		// From here on, Robolectric refuses intents that no installed activity resolves, so the
		// PDF view intent fails and the screen must toast instead.
		shadowOf(app()).checkActivities(true);
		guide.findViewById(R.id.gu3).performClick();
		assertNull(shadowOf(guide).getNextStartedActivity());
		assertEquals("No application available to view PDF", ShadowToast.getTextOfLatestToast());
	}
}

/*
 * Tests the analytics module as the app uses it. PatientKiosk records each resume-to-pause span as
 * a row in AnalyticalDatabase, with the stored register_id as uid. AnalyticalService uploads the
 * rows, deletes those the server accepted, and repeats hourly until it is destroyed. The hourly
 * test runs offline and counts the service's "No internet connection" log lines as its runs.
 */
package com.selnelix.telsartan;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.net.ConnectivityManager;

import com.selnelix.magstat.AnalyticalDatabase;
import com.selnelix.magstat.AnalyticalObject;
import com.selnelix.magstat.AnalyticalService;
import com.selnelix.magstat.AnalyticalUtilities;

import java.util.List;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowLog;

public class StatisticsTest extends AppTest {

	/**
	 * A new AnalyticalDatabase on each call, opened with the app's package name.
	 */
	private AnalyticalDatabase stats() {
		return new AnalyticalDatabase(app(), app().getPackageName());
	}

	/**
	 * Resume, sleep, pause: the row's timespent is expected to be that span in milliseconds.
	 */
	private void visit(ActivityController<PatientKiosk> screen, long millis) throws InterruptedException {
		screen.resume();
		Thread.sleep(millis);
		screen.pause();
	}

	@Test
	public void eachVisitStoresItsVisibleTime() throws Exception {
		prefs().setInt("register_id", 7);
		ActivityController<PatientKiosk> screen = Robolectric.buildActivity(PatientKiosk.class).create().start();
		assertTrue(stats().getAnalyticalData().isEmpty());
		// Two visits of different lengths. Row 0 must be the 300 ms visit and row 1 the 20 ms one,
		// so rows keep insertion order.
		visit(screen, 300);
		visit(screen, 20);

		List<AnalyticalObject> rows = stats().getAnalyticalData();
		assertEquals(2, rows.size());
		for (AnalyticalObject row : rows) {
			assertEquals("7", row.uid);
			assertEquals("Telsartan", row.appname);
			assertEquals(PatientKiosk.class.getName(), row.actname);
			assertEquals("1", row.count);
			assertEquals(AnalyticalUtilities.getCurrentDate("yyyyMMdd"), row.date);
		}
		long first = Long.parseLong(rows.get(0).timespent), second = Long.parseLong(rows.get(1).timespent);
		// The upper bounds allow for scheduling delay while still telling the two rows apart; 300
		// separates them.
		assertTrue(rows.get(0).timespent, first >= 300 && first < 5000);
		assertTrue(rows.get(1).timespent, second >= 20 && second < 300);
		assertEquals(AnalyticalUtilities.getCurrentDate("yyyyMMdd"), stats().getMaxDate());
	}

	@Test
	public void serviceUploadsRowsAndDeletesThoseTheServerAccepted() {
		serverUp();
		// The row with an empty activity name is expected to be the one the server does not
		// accept, so it is the only one left.
		stats().oneTimeAnalyticsEachTimeNewEntry("7", "Telsartan", "", "10");
		stats().oneTimeAnalyticsEachTimeNewEntry("7", "Telsartan", "com.selnelix.telsartan.Diagrams", "1200");
		stats().oneTimeAnalyticsEachTimeNewEntry("7", "Telsartan", "com.selnelix.telsartan.Hypertension", "300");
		assertEquals(3, stats().getAnalyticalData().size());

		// idle lets the upload start, and waitFor then polls until only the rejected row remains.
		Robolectric.buildService(AnalyticalService.class).create().startCommand(0, 1);
		idle();
		waitFor(() -> stats().getAnalyticalData().size() == 1);
		AnalyticalObject kept = stats().getAnalyticalData().get(0);
		assertEquals("", kept.actname);
		assertEquals("10", kept.timespent);
	}

	@Test
	public void serviceKeepsOneHourlyLoopAndStopsItWhenDestroyed() {
		shadowOf(app().getSystemService(ConnectivityManager.class)).setActiveNetworkInfo(null);
		ServiceController<AnalyticalService> service = Robolectric.buildService(AnalyticalService.class).create();
		service.startCommand(0, 1);
		// Two starts give two immediate runs but only one hourly loop: an hour later the count
		// rises by one, not two, and after destroy it stays at three.
		service.startCommand(0, 2);
		assertEquals(2, runs());
		idleFor(3600);
		assertEquals(3, runs());
		service.destroy();
		idleFor(3600);
		assertEquals(3, runs());
	}

	private long runs() {
		return ShadowLog.getLogsForTag("AnalyticalService.java").stream().filter(l -> l.msg.equals("No internet connection")).count();
	}
}

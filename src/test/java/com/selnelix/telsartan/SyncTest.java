/*
 * Checks the data sync against the test server. The full-sync test seeds conf and jrticle rows for
 * the server to overwrite, drop or leave, launches Splash, and checks inserts, updates, deletions
 * and which articles are displayed. It then runs JsonParser on a response whose article cannot be
 * applied and checks that last_sync_time is unchanged. The TService test checks the daily 10:00
 * alarm and a single hourly loop that starts LiveService, however often the service is started.
 * The LiveService test checks the stored updates, their reminder alarms and that the service stops
 * itself.
 */
package com.selnelix.telsartan;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.content.Intent;
import android.os.AsyncTask;

import com.selnelix.telsartan.database.Database;
import com.selnelix.telsartan.object.LiveUpdate;
import com.selnelix.telsartan.receiver.AlarmReceiver;
import com.selnelix.telsartan.server.JsonParser;
import com.selnelix.telsartan.server.LiveService;
import com.selnelix.telsartan.server.TService;
import com.selnelix.telsartan.utils.Utils;

import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.ZoneId;
import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowAlarmManager.ScheduledAlarm;
import org.robolectric.shadows.ShadowLog;

public class SyncTest extends AppTest {

	private Database db() {
		return new Database(app());
	}

	/**
	 * The where clause is pasted in raw, so string values inside it need their own quotes, as in
	 * title='...'.
	 */
	private boolean has(String table, String where) {
		return db().check("SELECT * FROM " + table + " WHERE " + where);
	}

	/**
	 * Converts a local date-time to epoch millis in the device zone, the form used by alarm
	 * trigger times and starttimestamp.
	 */
	private long millis(LocalDateTime time) {
		return time.atZone(ZoneId.systemDefault()).toInstant().toEpochMilli();
	}

	/**
	 * Keeps only broadcast alarms aimed at AlarmReceiver with the given action, so other alarms
	 * the app sets do not affect the counts.
	 */
	private List<ScheduledAlarm> alarms(String action) {
		List<ScheduledAlarm> found = new ArrayList<>();
		for (ScheduledAlarm a : shadowOf(app().getSystemService(AlarmManager.class)).getScheduledAlarms()) {
			Intent i = shadowOf(a.operation).getSavedIntent();
			if (shadowOf(a.operation).isBroadcast() && action.equals(i.getAction())
					&& AlarmReceiver.class.getName().equals(i.getComponent().getClassName()))
				found.add(a);
		}
		return found;
	}

	/**
	 * Drains the started-service queue and counts the matches. Because it drains, each call sees
	 * only the starts made since the previous call.
	 */
	private int started(Class<?> type) {
		int count = 0;
		for (Intent i; (i = shadowOf(app()).getNextStartedService()) != null; )
			if (i.getComponent().getClassName().equals(type.getName()))
				count++;
		return count;
	}

	/**
	 * Each completed parse logs "Parsing Success" under this tag, so the count tracks finished
	 * syncs.
	 */
	private long parsed() {
		return ShadowLog.getLogsForTag("TService.java").stream().filter(l -> l.msg.equals("Parsing Success")).count();
	}

	@Test
	public void fullSyncInsertsUpdatesDeletesAndRevealsUnlockedArticles() {
		serverUp();
		prefs().setInt("register_id", 7);
		String tomorrow = LocalDate.now().plusDays(1).toString();
		// Conference 1 should be overwritten with server data and 5 removed. Article 106 should be
		// removed and 104 updated and reset to unread. Article 900, which unlocks tomorrow, should
		// stay hidden.
		db().insert("INSERT INTO conf(id, event, startdate, enddate, venue, site, locality, starttimestamp) VALUES(1, 'Old title', '01 January 2020', '02 January 2020', 'Old venue', 'old.example', '1', '0')");
		db().insert("INSERT INTO conf(id, event, startdate, enddate, venue, site, locality, starttimestamp) VALUES(5, 'Dropped', '01 January 2030', '02 January 2030', 'x', 'x', '2', '0')");
		db().insert("INSERT INTO jrticle(id, jid, title, author, content, month, year, read, display, unlock_date, unlock_time) VALUES(106, '3', 'Withdrawn', '', '', '1', '2025', 'false', 'true', '2025-01-01', '10:00')");
		db().insert("INSERT INTO jrticle(id, jid, title, author, content, month, year, read, display, unlock_date, unlock_time) VALUES(104, '5', 'Old title', '', '', '6', '2025', 'true', 'true', '2025-06-10', '10:00')");
		db().insert("INSERT INTO jrticle(id, jid, title, author, content, month, year, read, display, unlock_date, unlock_time) VALUES(900, '4', 'Tomorrow', '', '', '1', '2025', 'false', 'false', '" + tomorrow + "', '10:00')");

		Splash splash = start(Splash.class);
		waitFor(() -> shadowOf(splash).peekNextStartedActivity() != null);

		// The server's first conference is expected to start twelve days ahead at local midnight,
		// stored as epoch millis.
		long start = millis(LocalDate.now().plusDays(12).atStartOfDay());
		assertTrue(has("conf", "id=1 AND event='National Hypertension Update' AND venue='City Convention Centre, Pune' AND starttimestamp=" + start));
		for (int id = 2; id <= 4; id++)
			assertTrue("conference " + id, has("conf", "id=" + id));
		assertFalse(has("conf", "id=5"));
		assertTrue(has("jrticle", "id=104 AND title='Night-time blood pressure and stroke risk' AND read='false'"));
		assertFalse(has("jrticle", "id=106"));
		for (int id = 101; id <= 105; id++)
			assertTrue("article " + id, has("jrticle", "id=" + id + " AND display='true'"));
		assertTrue(has("jrticle", "id=900 AND display='false'"));
		// Articles 101 to 105 plus 900 make six rows.
		assertEquals(6, db().getArticleCount());
		assertTrue(prefs().getString("last_sync_time").matches("\\d{4}-\\d\\d-\\d\\d \\d\\d:\\d\\d:\\d\\d"));
		assertEquals(1, prefs().getInt("new_version"));

		// a run that fails on a later record keeps the sync time, so the next sync fetches it again
		String synced = prefs().getString("last_sync_time");
		// The message field carries the sync time. The lone article has only an id, and the stored
		// time must not move to the message value.
		JsonParser parser = new JsonParser(app(), 0, "{\"code\":200,\"message\":\"2099-01-01 00:00:00\",\"conferences\":[],\"articles\":[{\"id\":1}]}");
		// A no-op listener is set before start().
		parser.setOnParsingCompletionListener(text -> {});
		parser.start();
		waitFor(() -> parser.getStatus() == AsyncTask.Status.FINISHED);
		assertEquals(synced, prefs().getString("last_sync_time"));
	}

	@Test
	public void tServiceSyncsHourlyStartsLiveServiceAndSchedulesDailyReminder() {
		serverUp();
		prefs().setInt("register_id", 7);
		ServiceController<TService> service = Robolectric.buildService(TService.class).create();
		service.startCommand(0, 1);

		List<ScheduledAlarm> daily = alarms(AlarmReceiver.ACTION_NOTIFICATION);
		assertEquals(1, daily.size());
		// isRightTime's result is used as a day offset: when it is 1, the expected trigger is
		// 10:00 tomorrow instead of today.
		LocalDate day = LocalDate.now().plusDays(Utils.isRightTime(10, 0));
		assertEquals(millis(day.atTime(10, 0)), daily.get(0).triggerAtTime);
		assertEquals(AlarmManager.INTERVAL_DAY, daily.get(0).interval);
		assertEquals(AlarmManager.RTC_WAKEUP, daily.get(0).type);

		// idle lets the first cycle start LiveService and begin the fetch.
		idle();
		assertEquals(1, started(LiveService.class));
		waitFor(() -> parsed() == 1);
		// On an empty database the server supplies conferences up to id 4 and five articles.
		assertEquals(4, db().getConferenceMaxId());
		assertEquals(5, db().getArticleCount());
		assertFalse(prefs().getString("last_sync_time").isEmpty());

		// A second start (Splash starts it on every launch) must not add a second hourly loop
		service.startCommand(0, 2);
		idle();
		assertEquals(1, started(LiveService.class));
		waitFor(() -> parsed() == 2);
		// Nothing starts in the first 3599 seconds; the last second reaches the hour and starts
		// exactly one LiveService, so only one loop is running.
		idleFor(3599);
		assertEquals(0, started(LiveService.class));
		idleFor(1);
		assertEquals(1, started(LiveService.class));
		waitFor(() -> parsed() == 3);
		idleFor(3600);
		assertEquals(1, started(LiveService.class));
		waitFor(() -> parsed() == 4);
		// Repeated starts and syncs still leave a single daily alarm.
		assertEquals(1, alarms(AlarmReceiver.ACTION_NOTIFICATION).size());

		service.destroy();
		// After destroy a full hour passes with no LiveService start.
		idleFor(3600);
		assertEquals(0, started(LiveService.class));
	}

	@Test
	public void liveServiceStoresUpdatesSchedulesRemindersAndStops() {
		serverUp();
		String ndate = LocalDate.now().plusDays(1).format(java.time.format.DateTimeFormatter.ofPattern("dd/MM/yyyy"));
		// Row 203 and its reminder exist only locally; the server list lacks it, so both are
		// expected to go.
		db().insert("INSERT INTO liveupdates(id, ntitle, ndate, ntime) VALUES(203, 'Cancelled session', '" + ndate + "', '09:00')");
		new Utils(app()).setLiveNotification(ndate, "09:00", "203");
		// Captured before the run, so the check below is made only if the 18:00 boundary was not
		// crossed during the test.
		int passed = Utils.isRightTime(18, 0);

		ServiceController<LiveService> service = Robolectric.buildService(LiveService.class).create();
		service.startCommand(0, 1);
		idle();
		waitFor(() -> shadowOf(service.get()).isStoppedBySelf());

		List<String> ids = new ArrayList<>();
		for (LiveUpdate u : db().getLiveUpdates())
			ids.add(u.id);
		// Only 201 and 202 remain, in that order.
		assertEquals(List.of("201", "202"), ids);
		assertEquals("Coming up: Cardiology Conclave", db().getSingleLiveUpdate("202").ntitle);
		List<String> alarmIds = new ArrayList<>();
		ScheduledAlarm conclave = null;
		for (ScheduledAlarm a : alarms(AlarmReceiver.ACTION_LIVE_NOTIFICATION)) {
			String id = shadowOf(a.operation).getSavedIntent().getStringExtra("id");
			alarmIds.add(id);
			if (id.equals("202"))
				conclave = a;
		}
		assertFalse(alarmIds.contains("203"));
		// today's 18:00 update gets a reminder only while 18:00 is still ahead: a passed time would fire at once, on every hourly run
		if (passed == Utils.isRightTime(18, 0))
			assertEquals(passed == 0, alarmIds.contains("201"));
		assertNotNull(conclave);
		// The reminder for 202 fires two days ahead at 11:00 local time.
		assertEquals(millis(LocalDate.now().plusDays(2).atTime(11, 0)), conclave.triggerAtTime);
		assertEquals(AlarmManager.RTC_WAKEUP, conclave.type);
	}
}

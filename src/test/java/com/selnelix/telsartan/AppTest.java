package com.selnelix.telsartan;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.widget.ViewFlipper;

import com.selnelix.telsartan.preference.Preferences;

import java.net.Socket;
import java.time.Duration;
import java.util.HashMap;
import java.util.Map;
import java.util.function.BooleanSupplier;

import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

/**
 * What the tests share: the app, its settings, the main looper and the stand-in server.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTest {

	/**
	 * The controllers are kept so that a test can drive a started screen through pause, stop and
	 * destroy.
	 */
	private final Map<Activity, ActivityController<?>> screens = new HashMap<>();

	protected Application app() {
		return RuntimeEnvironment.getApplication();
	}

	protected Preferences prefs() {
		return new Preferences(app());
	}

	/** A registered doctor who has passed the main screen's access gate, as the tests begin. */
	protected void registeredBehindGate() {
		// Any register_id other than the default -1 reads as registered.
		prefs().setInt("register_id", 7);
		prefs().setString("access_key", "test-key");
		// The entered key equals the stored one, which is what lets the user past the gate.
		prefs().setString("entered_access_key", "test-key");
	}

	protected <T extends Activity> T start(Class<T> type) {
		return start(type, new Intent(app(), type));
	}

	protected <T extends Activity> T start(Class<T> type, Intent intent) {
		// setup runs create, start and resume. The following idle then runs whatever those posted
		// to the main looper.
		ActivityController<T> screen = Robolectric.buildActivity(type, intent).setup();
		screens.put(screen.get(), screen);
		idle();
		return screen.get();
	}

	/** The screen's logo turns every 3 s while it is open, and no more once it is closed. */
	protected void assertLogoStopsWhenClosed(Activity screen) {
		ViewFlipper logo = screen.findViewById(R.id.brand_logo);
		int shown = logo.getDisplayedChild();
		// Advancing the main looper's clock by 3 s allows exactly one turn of the logo.
		idleFor(3);
		assertNotEquals(shown, logo.getDisplayedChild());
		screens.get(screen).pause().stop().destroy();
		shown = logo.getDisplayedChild();
		// After destroy, 6 s would have been two turns, so an unchanged child shows the timer has
		// stopped.
		idleFor(6);
		assertEquals(shown, logo.getDisplayedChild());
	}

	protected void idle() {
		shadowOf(Looper.getMainLooper()).idle();
	}

	protected void idleFor(int seconds) {
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(seconds));
	}

	/** Runs the main looper until the condition holds: server calls and AsyncTasks run on threads. */
	protected void waitFor(BooleanSupplier condition) {
		// The test allows 30 s in total. The 20 ms sleeps give worker threads time, and idle runs
		// the results they post.
		long end = System.currentTimeMillis() + 30000;
		while (!condition.getAsBoolean()) {
			assertTrue("timed out waiting", System.currentTimeMillis() < end);
			try {
				Thread.sleep(20);
			} catch (InterruptedException e) {
				throw new RuntimeException(e);
			}
			idle();
		}
	}

	/** The stand-in server starts beside the tests; waits until it answers. */
	protected static void serverUp() {
		long end = System.currentTimeMillis() + 30000;
		while (true) {
			// The server counts as up once port 443 on the local machine accepts a connection. The
			// check retries every 200 ms for 30 s.
			try (Socket socket = new Socket("127.0.0.1", 443)) {
				return;
			} catch (Exception e) {
				assertTrue("stand-in server not up", System.currentTimeMillis() < end);
				try {
					Thread.sleep(200);
				} catch (InterruptedException ie) {
					throw new RuntimeException(ie);
				}
			}
		}
	}
}

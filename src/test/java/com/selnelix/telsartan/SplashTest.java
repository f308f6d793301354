/*
 * Checks Splash's three routes, using idleFor to step the clock. An unregistered user reaches
 * Registration only after three seconds. A registered user starts TService and moves to Telsartan
 * once the sync has written last_sync_time and conference rows. An offline registered user sees a
 * toast and reaches Telsartan after three seconds.
 */
package com.selnelix.telsartan;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.net.ConnectivityManager;

import com.selnelix.telsartan.database.Database;
import com.selnelix.telsartan.server.TService;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

public class SplashTest extends AppTest {

	@Test
	public void unregisteredGoesToRegistrationAfterThreeSeconds() {
		Splash splash = start(Splash.class);
		// Nothing has started two seconds in, but it has after the third second, which pins the
		// delay to more than two and at most three seconds.
		idleFor(2);
		assertNull(shadowOf(splash).peekNextStartedActivity());
		idleFor(1);
		assertEquals(Registration.class.getName(), shadowOf(splash).getNextStartedActivity().getComponent().getClassName());
		assertTrue(splash.isFinishing());
	}

	@Test
	public void registeredSyncsThenOpensMainScreen() {
		serverUp();
		prefs().setInt("register_id", 7);
		Splash splash = start(Splash.class);
		// TService is started on launch, before any network result arrives.
		assertEquals(TService.class.getName(), shadowOf(app()).getNextStartedService().getComponent().getClassName());
		waitFor(() -> shadowOf(splash).peekNextStartedActivity() != null);
		assertEquals(Telsartan.class.getName(), shadowOf(splash).getNextStartedActivity().getComponent().getClassName());
		assertFalse(prefs().getString("last_sync_time").isEmpty());
		assertTrue(new Database(app()).getConferenceMaxId() > 0);
	}

	@Test
	public void offlineShowsToastAndOpensMainScreenAfterThreeSeconds() {
		ConnectivityManager cm = (ConnectivityManager) app().getSystemService(ConnectivityManager.class);
		// A null active network is how the shadow reports being offline.
		shadowOf(cm).setActiveNetworkInfo(null);
		prefs().setInt("register_id", 7);
		Splash splash = start(Splash.class);
		assertEquals("No internet connection", ShadowToast.getTextOfLatestToast());
		idleFor(3);
		Intent next = shadowOf(splash).getNextStartedActivity();
		assertEquals(Telsartan.class.getName(), next.getComponent().getClassName());
	}
}

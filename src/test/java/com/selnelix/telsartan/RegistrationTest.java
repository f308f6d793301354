/*
 * Exercises the Registration screen through its six text fields and register button. Validation is
 * checked by toast text: empty fields, a malformed e-mail and a set of bad MR codes must each stop
 * before any activity starts or register_id is stored. Codes that pass reach the network check
 * instead. The full test registers against the test server and checks the stored prefs, the
 * TService start and the Telsartan screen. It then submits the same e-mail again and expects a
 * refusal that leaves the first registration untouched.
 */
package com.selnelix.telsartan;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.widget.EditText;
import android.widget.ListView;

import com.selnelix.telsartan.database.Database;
import com.selnelix.telsartan.server.TService;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

public class RegistrationTest extends AppTest {

	/**
	 * A well-formed MR code, used wherever the test is not about code validation.
	 */
	private static final String MR = "P#00012345";

	/**
	 * Both arrays must stay in the same field order. idle after the click lets posted work such as
	 * toasts and dialogs run.
	 */
	private void submit(Registration screen, String name, String phone, String email, String city, String state, String mr) {
		String[] values = { name, phone, email, city, state, mr };
		int[] ids = { R.id.name, R.id.phone, R.id.email, R.id.region, R.id.state, R.id.mr_code };
		for (int i = 0; i < ids.length; i++)
			((EditText) screen.findViewById(ids[i])).setText(values[i]);
		screen.findViewById(R.id.register).performClick();
		idle();
	}

	/**
	 * Resets the toast record first so that a toast from the previous submit cannot be returned.
	 */
	private String toastFor(Registration screen, String email, String mr) {
		ShadowToast.reset();
		submit(screen, "Dr Rao", "9876543210", email, "Pune", "Maharashtra", mr);
		return ShadowToast.getTextOfLatestToast();
	}

	/**
	 * Drains the shadow's started-service queue; each call returns only the starts made since the
	 * previous drain.
	 */
	private List<String> startedServices() {
		List<String> names = new ArrayList<>();
		for (Intent i; (i = shadowOf(app()).getNextStartedService()) != null; )
			names.add(i.getComponent().getClassName());
		return names;
	}

	@Test
	public void invalidInputShowsItsToastAndSendsNothing() {
		Registration screen = start(Registration.class);
		// A state field holding only spaces counts as empty, so the value is trimmed before the
		// emptiness check.
		submit(screen, "Dr Rao", "9876543210", "rao@clinic.example", "Pune", "   ", MR);
		assertEquals("Please fill all details", ShadowToast.getTextOfLatestToast());
		assertEquals("Invalid e-mail address", toastFor(screen, "rao@clinic", MR));
		// Each code is also the assertion message, so a failure names it. Rejected cases include
		// too few digits, a wrong or lower-case prefix, all zeros, a letter among the digits and a
		// misplaced '#'. P#00100000 is rejected while P#00099999 below passes.
		for (String mr : new String[] { "P#12345", "Q#00012345", "p#00012345", "P#00000000", "P#00100000", "P#0001234x", "P00012345#1" })
			assertEquals(mr, "Invalid MR code", toastFor(screen, "rao@clinic.example", mr));
		assertNull(shadowOf(screen).getNextStartedActivity());
		assertEquals(-1, prefs().getInt("register_id"));

		// A code that passes the checks goes on to the network step
		shadowOf(app().getSystemService(ConnectivityManager.class)).setActiveNetworkInfo(null);
		// With no active network, a code that passes validation gets the offline toast instead,
		// which shows it got past the MR check.
		for (String mr : new String[] { "P#00099999", "P#00000001", "P#12345#AB" })
			assertEquals(mr, "No internet connection", toastFor(screen, "rao@clinic.example", mr));
	}

	@Test
	public void stateFieldOpensPickerOfStates() {
		Registration screen = start(Registration.class);
		EditText state = screen.findViewById(R.id.state);
		state.performClick();
		idle();
		AlertDialog picker = ShadowAlertDialog.getLatestAlertDialog();
		assertTrue(picker.isShowing());
		String[] states = app().getResources().getStringArray(R.array.states);
		assertEquals(Arrays.asList(states), Arrays.asList(shadowOf(picker).getItems()));
		ListView list = picker.getListView();
		// Clicking index 3 stands in for tapping the fourth state; the field takes that array
		// entry and the dialog closes.
		list.performItemClick(list.getAdapter().getView(3, null, list), 3, 3);
		idle();
		assertEquals(states[3], state.getText().toString());
		assertFalse(picker.isShowing());
	}

	@Test
	public void registersSyncsOpensMainScreenAndRefusesTheSameEmailAgain() {
		serverUp();
		// A fresh e-mail each run keeps the server from refusing the first registration as a
		// duplicate.
		String email = "dr" + System.nanoTime() + "@clinic.example";
		Registration screen = start(Registration.class);
		// Clears services started while the screen was created, so the later check sees only what
		// registration started.
		startedServices();
		submit(screen, "Dr Rao", "9876543210", email, "Pune", "Maharashtra", MR);
		waitFor(() -> shadowOf(screen).peekNextStartedActivity() != null);
		assertEquals(Telsartan.class.getName(), shadowOf(screen).getNextStartedActivity().getComponent().getClassName());
		assertTrue(screen.isFinishing());
		assertTrue(startedServices().contains(TService.class.getName()));
		int id = prefs().getInt("register_id");
		assertTrue(id > 0);
		assertEquals("Dr Rao", prefs().getString("doc_name"));
		assertEquals("9876543210", prefs().getString("doc_phone"));
		assertEquals(email, prefs().getString("doc_email"));
		assertEquals("Pune", prefs().getString("doc_city"));
		assertEquals("Maharashtra", prefs().getString("doc_state"));
		assertEquals(MR, prefs().getString("mr_code"));
		assertFalse(prefs().getString("last_sync_time").isEmpty());
		assertTrue(new Database(app()).getArticleCount() > 0);

		Registration again = start(Registration.class);
		ShadowToast.reset();
		submit(again, "Dr Roy", "9123456780", email, "Delhi", "Delhi", "P#00054321");
		waitFor(() -> ShadowToast.getTextOfLatestToast() != null);
		assertEquals("This e-mail address is already registered", ShadowToast.getTextOfLatestToast());
		// After the refusal the latest dialog must be dismissed, no screen may open, and the
		// stored id and name keep their first values.
		assertFalse(ShadowDialog.getLatestDialog().isShowing());
		assertNull(shadowOf(again).getNextStartedActivity());
		assertEquals(id, prefs().getInt("register_id"));
		assertEquals("Dr Rao", prefs().getString("doc_name"));
	}
}

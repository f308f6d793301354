package com.selnelix.telsartan;

import static org.junit.Assert.*;

import com.selnelix.telsartan.utils.Utils;

import java.nio.charset.StandardCharsets;
import java.util.Base64;
import java.util.Calendar;

import org.junit.Test;

public class UtilsTest extends AppTest {

	@Test
	public void checkPatternAcceptsOnlyWellFormedAddresses() {
		assertTrue(Utils.checkPattern("doctor@clinic.example"));
		assertTrue(Utils.checkPattern("a.b+c@mail.co.in"));
		assertFalse(Utils.checkPattern("doctor@"));
		assertFalse(Utils.checkPattern("@clinic.example"));
		assertFalse(Utils.checkPattern("doctor clinic@mail.com"));
		assertFalse(Utils.checkPattern("doctor@@clinic.example"));
		assertFalse(Utils.checkPattern(""));
	}

	@Test
	public void isRightTimeStartsAtTheGivenMinute() {
		while (true) {
			Calendar now = Calendar.getInstance();
			int minutes = now.get(Calendar.HOUR_OF_DAY) * 60 + now.get(Calendar.MINUTE);
			int current = Utils.isRightTime(minutes / 60, minutes % 60);
			int next = Utils.isRightTime((minutes + 1) / 60, (minutes + 1) % 60);
			Calendar after = Calendar.getInstance();
			if (after.get(Calendar.MINUTE) != now.get(Calendar.MINUTE)) continue;
			assertEquals(1, current);
			assertEquals(0, next);
			return;
		}
	}

	@Test
	public void unsetPreferencesReadAsMinusOneAndEmpty() {
		assertEquals(-1, prefs().getInt("register_id"));
		assertEquals("", prefs().getString("access_key"));
	}

	@Test
	public void monthNamesAndBase64Decoding() {
		assertEquals("January", Utils.getMonthName(1));
		assertEquals("December", Utils.getMonthName(12));
		String text = "Grüße, Dr. Müller";
		assertEquals(text, Utils.base64ToString(Base64.getEncoder().encodeToString(text.getBytes(StandardCharsets.UTF_8))));
	}
}

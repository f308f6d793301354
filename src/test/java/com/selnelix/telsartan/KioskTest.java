/*
 * Tests the patient kiosk tiles and the cardiovascular risk calculator, whose Framingham-style
 * points are expected to map to a score, a category and a red or green result panel. calculate
 * fills the form and returns whatever activity the click started, so a null result means the input
 * was refused. assertResult then starts CVRiskResult with that intent and reads its texts, panel
 * colour and icon.
 */
package com.selnelix.telsartan;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

public class KioskTest extends AppTest {

	@Test
	public void tilesOpenTheFourScreens() {
		registeredBehindGate();
		PatientKiosk kiosk = start(PatientKiosk.class);
		// The tiles and screens arrays pair up by index.
		int[] tiles = { R.id.pc1, R.id.pc2, R.id.pc3, R.id.pc4 };
		Class<?>[] screens = { CVRiskCalculator.class, Diagrams.class, Hypertension.class, DoDont.class };
		for (int i = 0; i < tiles.length; i++) {
			kiosk.findViewById(tiles[i]).performClick();
			assertEquals(screens[i].getName(), shadowOf(kiosk).getNextStartedActivity().getComponent().getClassName());
		}
	}

	/**
	 * Only the radio buttons and fields named here are set; any other control, such as the
	 * diabetes choice, keeps its state between calls on the same screen.
	 */
	private static Intent calculate(CVRiskCalculator calc, boolean female, String age, String total, String hdl, String bp,
			boolean smoker, boolean treated) {
		((RadioButton) calc.findViewById(female ? R.id.rb_female : R.id.rb_male)).setChecked(true);
		((RadioButton) calc.findViewById(smoker ? R.id.rb_yes : R.id.rb_no)).setChecked(true);
		((RadioButton) calc.findViewById(treated ? R.id.rb_treated : R.id.rb_untreated)).setChecked(true);
		((EditText) calc.findViewById(R.id.et_age)).setText(age);
		((EditText) calc.findViewById(R.id.et_total)).setText(total);
		((EditText) calc.findViewById(R.id.et_hdl)).setText(hdl);
		((EditText) calc.findViewById(R.id.et_bp)).setText(bp);
		calc.findViewById(R.id.bt_calculate).performClick();
		// Null when validation stopped the calculation, since nothing was started.
		return shadowOf(calc).getNextStartedActivity();
	}

	private void assertResult(Intent intent, String score, String category, boolean red) {
		assertEquals(CVRiskResult.class.getName(), intent.getComponent().getClassName());
		CVRiskResult result = start(CVRiskResult.class, intent);
		assertEquals("10 year Risk score is : " + score, ((TextView) result.findViewById(R.id.textView1)).getText().toString());
		assertEquals("Risk category is " + category, ((TextView) result.findViewById(R.id.textView2)).getText().toString());
		int panel = ((ColorDrawable) result.findViewById(R.id.linearLayout2).getBackground()).getColor();
		int icon = shadowOf(((ImageView) result.findViewById(R.id.iv_tick)).getDrawable()).getCreatedFromResId();
		// A red panel and the cross icon go together; otherwise the panel must not be red and the
		// icon is the tick.
		assertEquals(red, panel == Color.RED);
		assertEquals(red ? R.drawable.cross : R.drawable.tick, icon);
	}

	@Test
	public void framinghamPointsGiveRiskAndCategory() {
		registeredBehindGate();
		// One calculator screen is reused for all three cases, and each call overwrites every
		// field and the three radio pairs.
		CVRiskCalculator calc = start(CVRiskCalculator.class);
		// man: age 50 (6) + total 210 (3) + smoker (3) + HDL 45 (1) + untreated 135 (1) = 14 -> 16%
		assertResult(calculate(calc, false, "50", "210", "45", "135", true, false), "16%", "NEXT HIGHEST RISK\t", true);
		// woman: age 60 (10) + total 250 (3) + smoker (2) + HDL 45 (1) + untreated 150 (3) = 19 -> 8%
		assertResult(calculate(calc, true, "60", "250", "45", "150", true, false), "8%", "MODERATE RISK", false);
		// woman: age 72 (14) + total 290 (2) + smoker (1) + HDL 35 (2) + treated 170 (6) = 25 -> >30%
		assertResult(calculate(calc, true, "72", "290", "35", "170", true, true), ">30%", "HIGH RISK", true);
	}

	@Test
	public void menAtZeroAndMinusOnePoints() {
		registeredBehindGate();
		CVRiskCalculator calc = start(CVRiskCalculator.class);
		// age 42 (0) + total 150 (0) + non-smoker + HDL 55 (0) + untreated 110 (0) = 0 -> 1%
		assertResult(calculate(calc, false, "42", "150", "55", "110", false, false), "1%", "LOW TO MODERATE RISK", false);
		// HDL 65 (-1) -> <1%
		assertResult(calculate(calc, false, "42", "150", "65", "110", false, false), "<1%", "LOW TO MODERATE RISK", false);
		// diabetes is HIGH RISK whatever the points and risk factors
		((RadioButton) calc.findViewById(R.id.rb_diabetics_yes)).setChecked(true);
		assertResult(calculate(calc, false, "42", "150", "55", "110", false, false), "1%", "HIGH RISK", true);
	}

	@Test
	public void emptyOrOutOfRangeInputsToast() {
		registeredBehindGate();
		CVRiskCalculator calc = start(CVRiskCalculator.class);
		// Each case changes one field of the valid baseline 42, 150, 55, 110, so the toast names
		// exactly the refused value; an empty age gives the fill-all toast.
		assertNull(calculate(calc, false, "", "150", "55", "110", false, false));
		assertEquals("Please fill all The fields", ShadowToast.getTextOfLatestToast());
		assertNull(calculate(calc, false, "19", "150", "55", "110", false, false));
		assertEquals("Age value should be between 20 and 79", ShadowToast.getTextOfLatestToast());
		assertNull(calculate(calc, false, "42", "0", "55", "110", false, false));
		assertEquals("Total cholestrol value should be between 0 and 1000", ShadowToast.getTextOfLatestToast());
		// HDL and blood pressure are refused at 301, one above the 300 in their messages.
		assertNull(calculate(calc, false, "42", "150", "301", "110", false, false));
		assertEquals("Total HDL value should be between 0 and 300", ShadowToast.getTextOfLatestToast());
		assertNull(calculate(calc, false, "42", "150", "55", "301", false, false));
		assertEquals("Symbolic blood pressure value should be between 0 and 300", ShadowToast.getTextOfLatestToast());
	}
}

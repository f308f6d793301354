/*
 * Clicks each of the four product items on PrescribingInformation in turn and follows the started
 * intent into HtmlViewer. For each page it checks the heading, the loaded asset URL and that
 * rfa_rl is gone. It also reads each asset to confirm that its title tag matches the heading,
 * which keeps pages and headings in step.
 */
package com.selnelix.telsartan;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.webkit.WebView;
import android.widget.TextView;

import java.io.InputStream;
import java.nio.charset.StandardCharsets;

import org.junit.Test;

public class PrescribingTest extends AppTest {

	@Test
	public void itemsOpenTheirAssetPagesWithHeadings() throws Exception {
		registeredBehindGate();
		PrescribingInformation pi = start(PrescribingInformation.class);
		int[] items = { R.id.pi_iv_1, R.id.pi_iv_2, R.id.pi_iv_3, R.id.pi_iv_4 };
		// The three arrays are parallel by index and htmlType equals that index. Asset order
		// differs from item order: index 1 (pi_iv_2) opens pi4.html under "Telsartan Trio".
		String[] pages = { "pi1.html", "pi4.html", "pi2.html", "pi3.html" };
		String[] headings = { "Telsartan", "Telsartan Trio", "Telsartan-H", "Telsartan-AM" };
		for (int i = 0; i < items.length; i++) {
			pi.findViewById(items[i]).performClick();
			Intent intent = shadowOf(pi).getNextStartedActivity();
			assertEquals(HtmlViewer.class.getName(), intent.getComponent().getClassName());
			assertEquals(i, intent.getIntExtra("htmlType", -1));
			HtmlViewer viewer = start(HtmlViewer.class, intent);
			assertEquals(headings[i], ((TextView) viewer.findViewById(R.id.heading)).getText().toString());
			WebView web = viewer.findViewById(R.id.webView);
			assertEquals("file:///android_asset/" + pages[i], shadowOf(web).getLastLoadedUrl());
			assertEquals(View.GONE, viewer.findViewById(R.id.rfa_rl).getVisibility());
			try (InputStream page = app().getAssets().open(pages[i])) {
				assertTrue(new String(page.readAllBytes(), StandardCharsets.UTF_8).contains("<title>" + headings[i] + "</title>"));
			}
		}
	}
}

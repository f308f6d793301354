/*
 * Checks that the Hypertension and DoDont screens turn pages on horizontal swipes and keep the
 * heading (and, for DoDont, the heading icon) in step with the page shown. Helpers take the flip
 * controller out of its holder and identify a page by the resource id of its first image.
 */
package com.selnelix.telsartan;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.aphidmobile.flip.FlipViewController;

import org.junit.Test;

public class FlipPagesTest extends AppTest {

	private static FlipViewController flipView(Activity activity) {
		ViewGroup holder = activity.findViewById(R.id.flip_view);
		// The controller is expected as the holder's first child, added at run time.
		return (FlipViewController) holder.getChildAt(0);
	}

	/** A horizontal swipe: leftwards (-1) shows the next page, rightwards (+1) the previous one. */
	private static void swipe(View view, int direction) {
		long t = SystemClock.uptimeMillis();
		// Each swipe runs 240 pixels along y=200; a leftward one starts at 280, a rightward one at
		// 40.
		float from = direction < 0 ? 280 : 40, to = direction < 0 ? 40 : 280;
		view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, from, 200, 0));
		view.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_MOVE, to, 200, 0));
		view.dispatchTouchEvent(MotionEvent.obtain(t, t + 100, MotionEvent.ACTION_UP, to, 200, 0));
	}

	private static int pageImage(FlipViewController flip) {
		// The current page is taken as the controller's first child, and that page's first child
		// as its image.
		ViewGroup page = (ViewGroup) flip.getChildAt(0);
		return shadowOf(((ImageView) page.getChildAt(0)).getDrawable()).getCreatedFromResId();
	}

	private static String heading(Activity activity) {
		return ((TextView) activity.findViewById(R.id.heading)).getText().toString();
	}

	@Test
	public void hypertensionPagesFlipAndSetHeading() {
		registeredBehindGate();
		Hypertension hypertension = start(Hypertension.class);
		FlipViewController flip = flipView(hypertension);
		assertEquals(R.drawable.hyper1, pageImage(flip));
		swipe(flip, -1);
		assertEquals("BP Measurements", heading(hypertension));
		assertEquals(R.drawable.hyper2, pageImage(flip));
		swipe(flip, 1);
		assertEquals("What is Hypertension?", heading(hypertension));
		assertEquals(R.drawable.hyper1, pageImage(flip));
	}

	@Test
	public void doDontPagesFlipAndSetHeadingAndIcon() {
		registeredBehindGate();
		DoDont doDont = start(DoDont.class);
		FlipViewController flip = flipView(doDont);
		ImageView logo = doDont.findViewById(R.id.heading_logo);
		swipe(flip, -1);
		assertEquals("Do's for Hypertension : 2", heading(doDont));
		assertEquals(R.drawable.do2, pageImage(flip));
		// Six more swipes after the first make seven, moving past the last Do's page (7) onto the
		// first Don'ts page.
		for (int i = 2; i <= 7; i++) {
			swipe(flip, -1);
		}
		assertEquals("Don'ts for Hypertension : 1", heading(doDont));
		assertEquals(R.drawable.dont1, pageImage(flip));
		assertEquals(R.drawable.dont, shadowOf(logo.getDrawable()).getCreatedFromResId());
		// Swiping back to the last Do's page must also swap the icon back.
		swipe(flip, 1);
		assertEquals("Do's for Hypertension : 7", heading(doDont));
		assertEquals(R.drawable.dos, shadowOf(logo.getDrawable()).getCreatedFromResId());
	}
}

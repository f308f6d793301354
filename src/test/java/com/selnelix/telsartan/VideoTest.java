/*
 * Tests the Youtube video list screen. The first test fetches videos from the test server, which
 * are stored next to one local row, and checks the row count, order and text. It waits for a
 * thumbnail to match a reference PNG, then checks that a rebuilt row gets that image at once. The
 * offline test toggles likes, counts a view on a row click and checks the ACTION_VIEW intent
 * inside the chooser.
 */
package com.selnelix.telsartan;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.selnelix.telsartan.database.Database;
import com.selnelix.telsartan.object.Video;

import java.io.FileInputStream;

import org.junit.Test;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

/**
 * NATIVE graphics mode gives real bitmap decoding, so sameAs compares actual pixel data.
 */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class VideoTest extends AppTest {

	/**
	 * Builds a videos row with likes fixed at 5; view and mylike are passed as strings.
	 */
	private void storeVideo(int id, String title, String video, String view, String mylike) {
		new Database(app()).insert("INSERT INTO videos(id, title, subtitle, length, thumbnail, video, view, likes, mylike) VALUES(" + id
				+ ", '" + title + "', 'sub', '01:00', 'none.png', '" + video + "', '" + view + "', '5', '" + mylike + "')");
	}

	/**
	 * Linear scan by id; returns null when no row matches.
	 */
	private Video stored(int id) {
		for (Video video : new Database(app()).getVideos()) {
			if (video.id == id) {
				return video;
			}
		}
		return null;
	}

	private Youtube startVideos() {
		return start(Youtube.class, new Intent(app(), Youtube.class));
	}

	private static String text(View row, int id) {
		return ((TextView) row.findViewById(id)).getText().toString();
	}

	@Test
	public void videosFetchedStoredAndListedWithThumbnails() throws Exception {
		serverUp();
		registeredBehindGate();
		storeVideo(399, "Stored talk", "stored.mp4", "7", "0");
		Youtube youtube = startVideos();
		ListView list = youtube.findViewById(R.id.listView);
		// The dialog closes when the fetch finishes, which is the signal to check the table and
		// adapter.
		waitFor(() -> !ShadowDialog.getLatestDialog().isShowing());

		assertFalse(prefs().getString("video_sync_time").isEmpty());
		// One stored row plus three from the server gives four.
		assertEquals(4, new Database(app()).getVideos().size());
		assertEquals(4, list.getAdapter().getCount());
		// The locally stored row is expected first in the list.
		View stored = list.getAdapter().getView(0, null, list);
		assertEquals("Stored talk", text(stored, R.id.title));
		View row = list.getAdapter().getView(2, null, list);
		assertEquals("Lifestyle advice for hypertension", text(row, R.id.title));
		// Counts are shown joined with a label, so this server row gives "10 Likes" and "86
		// Views".
		assertEquals("10 Likes", text(row, R.id.likes));
		assertEquals("86 Views", text(row, R.id.views));

		ImageView thumbnail = row.findViewById(R.id.thumbnail);
		Bitmap expected;
		// The reference image is read from a stubs path relative to the working directory.
		try (FileInputStream in = new FileInputStream("stubs/media/video_thumb_2.png")) {
			expected = BitmapFactory.decodeStream(in);
		}
		waitFor(() -> {
			Drawable d = thumbnail.getDrawable();
			return d instanceof BitmapDrawable && ((BitmapDrawable) d).getBitmap().sameAs(expected);
		});
		// A row shown again gets the fetched thumbnail at once, not the placeholder
		Drawable again = ((ImageView) list.getAdapter().getView(2, null, list).findViewById(R.id.thumbnail)).getDrawable();
		assertTrue(again instanceof BitmapDrawable && ((BitmapDrawable) again).getBitmap().sameAs(expected));
	}

	@Test
	public void likeTogglesAndRowCountsViewAndOpensPlayerChooser() {
		registeredBehindGate();
		shadowOf(app().getSystemService(ConnectivityManager.class)).setActiveNetworkInfo(null);
		storeVideo(301, "First", "videos/first.mp4", "41", "0");
		storeVideo(302, "Second", "videos/second.mp4", "86", "1");
		Youtube youtube = startVideos();
		ListView list = youtube.findViewById(R.id.listView);
		// Video 302 is listed before 301. Its like goes 1 to 0 to 1 over two clicks, while 301
		// goes 0 to 1.
		View second = list.getAdapter().getView(0, null, list);
		View first = list.getAdapter().getView(1, null, list);
		assertEquals("Second", text(second, R.id.title));

		second.findViewById(R.id.bt_like).performClick();
		assertEquals("0", stored(302).mylike);
		second.findViewById(R.id.bt_like).performClick();
		assertEquals("1", stored(302).mylike);
		first.findViewById(R.id.bt_like).performClick();
		assertEquals("1", stored(301).mylike);

		// A row click raises only that video's view count, 41 to 42 here, and starts a chooser.
		list.performItemClick(first, 1, 1);
		assertEquals("42", stored(301).view);
		assertEquals("86", stored(302).view);
		Intent chooser = shadowOf(youtube).getNextStartedActivity();
		assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
		Intent play = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals(Intent.ACTION_VIEW, play.getAction());
		assertEquals("video/*", play.getType());
		// The played URI is the server base joined with the stored relative video path.
		assertEquals(Uri.parse("https://secure.appserver.example/telsartan/api/v1/videos/first.mp4"), play.getData());
	}
}

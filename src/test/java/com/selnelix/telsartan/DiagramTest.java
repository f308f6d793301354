/*
 * Drives the line-diagram feature end to end: picking a diagram, drawing and erasing on its layer,
 * saving the sketch as a JPEG and sending it on, then listing, viewing, sharing and deleting saved
 * images. Drawing is checked by rendering a view into a bitmap with snapshot and reading one pixel
 * on the line that stroke traces. Both tests use the line_diagram folder under
 * Utils.getLocalPath(), where saves land and where ImageList reads from.
 */
package com.selnelix.telsartan;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.net.Uri;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.selnelix.telsartan.draw.DrawLayer;
import com.selnelix.telsartan.utils.Utils;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;

import org.junit.Test;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/**
 * Native graphics make Canvas drawing produce real pixels, and the pixel reads in both tests
 * depend on that.
 */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class DiagramTest extends AppTest {

	/**
	 * Renders the view at its current laid-out size, so the view must already be measured and laid
	 * out; a zero width or height makes createBitmap throw.
	 */
	private static Bitmap snapshot(View view) {
		Bitmap bitmap = Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888);
		view.draw(new Canvas(bitmap));
		return bitmap;
	}

	/** A finger stroke along y=100 from x=50 to x=250. */
	private static void stroke(View view) {
		// All four events share one down time and are 20 ms apart; the move through x=150 puts the
		// pixel at (150, 100) squarely on the stroke.
		long t = SystemClock.uptimeMillis();
		view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 50, 100, 0));
		view.dispatchTouchEvent(MotionEvent.obtain(t, t + 20, MotionEvent.ACTION_MOVE, 150, 100, 0));
		view.dispatchTouchEvent(MotionEvent.obtain(t, t + 40, MotionEvent.ACTION_MOVE, 250, 100, 0));
		view.dispatchTouchEvent(MotionEvent.obtain(t, t + 60, MotionEvent.ACTION_UP, 250, 100, 0));
	}

	@Test
	public void pickDiagramDrawEraseAndSave() throws Exception {
		registeredBehindGate();
		Diagrams diagrams = start(Diagrams.class);
		GridView grid = diagrams.findViewById(R.id.diagrams);
		// Position 4 in the grid is expected to be the Normal Heart diagram whose heading is
		// checked below.
		grid.performItemClick(grid.getAdapter().getView(4, null, grid), 4, 4);
		Intent next = shadowOf(diagrams).getNextStartedActivity();
		assertEquals(LineDiagram.class.getName(), next.getComponent().getClassName());
		LineDiagram drawing = start(LineDiagram.class, next);
		assertEquals("Normal Heart", ((TextView) drawing.findViewById(R.id.heading)).getText().toString());

		ViewGroup holder = drawing.findViewById(R.id.ll_drawlayer);
		View layer = holder.getChildAt(0);
		// This is the pixel before any drawing; the eraser step later must restore exactly this
		// value, not merely any colour other than red.
		int before = snapshot(layer).getPixel(150, 100);
		assertNotEquals(Color.RED, before);
		stroke(layer);
		assertEquals(Color.RED, snapshot(layer).getPixel(150, 100));
		// Eraser then paint, each followed by the same stroke, checks that the two buttons switch
		// the mode and that painting works again afterwards.
		drawing.findViewById(R.id.bt_eraser).performClick();
		stroke(layer);
		assertEquals(before, snapshot(layer).getPixel(150, 100));
		drawing.findViewById(R.id.bt_paint).performClick();
		stroke(layer);
		assertEquals(Color.RED, snapshot(layer).getPixel(150, 100));

		drawing.findViewById(R.id.save).performClick();
		Dialog dialog = ShadowDialog.getLatestDialog();
		// Submitting with an empty name must toast and leave the dialog open rather than save.
		dialog.findViewById(R.id.submit).performClick();
		assertEquals("Please enter name", ShadowToast.getTextOfLatestToast());
		assertTrue(dialog.isShowing());
		((EditText) dialog.findViewById(R.id.name)).setText("heart");
		dialog.findViewById(R.id.submit).performClick();
		// The save finishes asynchronously, so the test polls for the success toast before reading
		// the file.
		waitFor(() -> "Image saved successfully.".equals(ShadowToast.getTextOfLatestToast()));

		File file = new File(Utils.getLocalPath() + "/line_diagram/heart.jpg");
		BitmapFactory.Options options = new BitmapFactory.Options();
		Bitmap saved;
		try (FileInputStream in = new FileInputStream(file)) {
			saved = BitmapFactory.decodeStream(in, null, options);
		}
		assertEquals("image/jpeg", options.outMimeType);
		// The saved image has the holder's size, not only the drawing layer's.
		assertEquals(holder.getWidth(), saved.getWidth());
		assertEquals(holder.getHeight(), saved.getHeight());
		int red = saved.getPixel(150, 100);
		// JPEG is lossy, so the stroke colour is checked by ranges (red above 150, green and blue
		// below 100), and the hex value becomes the failure message.
		assertTrue(Integer.toHexString(red), Color.red(red) > 150 && Color.green(red) < 100 && Color.blue(red) < 100);

		drawing.findViewById(R.id.send).performClick();
		assertEquals(ImageList.class.getName(), shadowOf(drawing).getNextStartedActivity().getComponent().getClassName());

		// a layer without a sketch takes the whole view
		new DrawLayer(drawing, false, 0).layout(0, 0, 200, 100);
	}

	@Test
	public void savedImagesListShareOpenFullScreenAndDelete() throws Exception {
		registeredBehindGate();
		// The fixture file is written straight into the folder the list reads, before the screen
		// starts.
		File folder = new File(Utils.getLocalPath(), "line_diagram");
		folder.mkdirs();
		File file = new File(folder, "sketch.jpg");
		Bitmap bitmap = Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888);
		bitmap.eraseColor(Color.BLUE);
		try (FileOutputStream out = new FileOutputStream(file)) {
			bitmap.compress(Bitmap.CompressFormat.JPEG, 90, out);
		}

		ImageList images = start(ImageList.class);
		ListView list = images.findViewById(R.id.listView);
		assertEquals(1, list.getAdapter().getCount());
		View row = list.getAdapter().getView(0, null, list);
		assertEquals("sketch.jpg", ((TextView) row.findViewById(R.id.textView)).getText().toString());

		row.findViewById(R.id.imageView).performClick();
		Intent full = shadowOf(images).getNextStartedActivity();
		assertEquals(FullScreenImageView.class.getName(), full.getComponent().getClassName());
		// The viewer receives the file as an absolute path in the "URI" extra, and the shown
		// drawable keeps the 40 by 30 size written above.
		assertEquals(file.getAbsolutePath(), full.getStringExtra("URI"));
		FullScreenImageView viewer = start(FullScreenImageView.class, full);
		ImageView shown = (ImageView) ((ViewGroup) viewer.findViewById(android.R.id.content)).getChildAt(0);
		assertEquals(40, shown.getDrawable().getIntrinsicWidth());
		assertEquals(30, shown.getDrawable().getIntrinsicHeight());

		row.findViewById(R.id.send).performClick();
		Intent chooser = shadowOf(images).getNextStartedActivity();
		assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
		// Sharing wraps an ACTION_SEND intent inside a chooser, with the file URI as the stream.
		Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals(Intent.ACTION_SEND, send.getAction());
		assertEquals(Uri.fromFile(file), send.getParcelableExtra(Intent.EXTRA_STREAM));

		row.findViewById(R.id.delete).performClick();
		// Deleting removes the file, empties the adapter and, with nothing left, toasts No Images.
		assertFalse(file.exists());
		assertEquals(0, list.getAdapter().getCount());
		assertEquals("No Images", ShadowToast.getTextOfLatestToast());
	}
}

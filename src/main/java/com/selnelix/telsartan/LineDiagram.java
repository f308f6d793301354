/*
 * Lets the user draw red strokes over the diagram chosen elsewhere, held in the static
 * Diagram.diagram, and save the result as a JPEG. init puts a DrawLayer built from the diagram's
 * icon into ll_drawlayer and configures one shared Paint; the brush and eraser buttons change that
 * Paint and onClick then passes it to the layer. Save asks for a name in a dialog, after which
 * ImageSaverTask snapshots the drawing area on the main thread and writes the file in the
 * background into the line_diagram folder that ImageList reads; send opens that list.
 */
package com.selnelix.telsartan;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.selnelix.magstat.Statistics;
import com.selnelix.telsartan.draw.DrawLayer;
import com.selnelix.telsartan.object.Diagram;
import com.selnelix.telsartan.object.ImageSaverObject;
import com.selnelix.telsartan.preference.Preferences;
import com.selnelix.telsartan.utils.DialogUtils;
import com.selnelix.telsartan.utils.Utils;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;

@SuppressLint("NewApi")
public class LineDiagram extends Activity implements View.OnClickListener {
	private LinearLayout ll_drawlayer;
	private TextView heading;
	private DrawLayer mDrawLayer;
	private Paint mPaint;
	private int stroke_width;
	private ImageView bt_brush, bt_erase;
	private ImageView save, send;
	private Preferences gp;
	private EditText text;
	private DialogUtils du;
	private Statistics s;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.line_diagram);
		init();
	}

	private void init() {
		gp = new Preferences(this);
		ll_drawlayer = (LinearLayout) findViewById(R.id.ll_drawlayer);
		heading = (TextView) findViewById(R.id.heading);
		bt_erase = (ImageView) findViewById(R.id.bt_eraser);
		bt_brush = (ImageView) findViewById(R.id.bt_paint);
		save = (ImageView) findViewById(R.id.save);
		send = (ImageView) findViewById(R.id.send);

		bt_erase.setOnClickListener(this);
		bt_brush.setOnClickListener(this);
		send.setOnClickListener(this);
		save.setOnClickListener(this);

		// To decide stroke width - on the basis of screen density.
		DisplayMetrics metrics = getResources().getDisplayMetrics();
		// Both stroke widths divide this with integer arithmetic: at 480 dpi the brush is 480/45 =
		// 10 and the eraser 480/10 = 48; at 160 dpi they are 3 and 16.
		stroke_width = metrics.densityDpi;

		heading.setText(Diagram.diagram.name);
		mDrawLayer = new DrawLayer(this, true, Diagram.diagram.icon);
		ll_drawlayer.addView(mDrawLayer);

		mPaint = new Paint();
		mPaint.setAntiAlias(true);
		mPaint.setDither(true);
		mPaint.setColor(Color.RED);
		mPaint.setStyle(Paint.Style.STROKE);
		mPaint.setStrokeJoin(Paint.Join.ROUND);
		mPaint.setStrokeCap(Paint.Cap.ROUND);
		mPaint.setStrokeWidth(stroke_width / 45);
		mDrawLayer.colorChanged(mPaint);

		
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.send:
			startActivity(new Intent(this, ImageList.class));
			overridePendingTransition(R.anim.in_from_right, R.anim.out_to_left);
			break;
		case R.id.bt_paint:
			mPaint.setXfermode(null);
			mPaint.setColor(Color.RED);
			mPaint.setStrokeWidth(stroke_width / 45);
			mDrawLayer.colorChanged(mPaint);
			break;
		case R.id.bt_eraser:
			// CLEAR makes strokes remove pixels instead of painting; the colour is left as it is,
			// and bt_paint undoes the mode by clearing the Xfermode.
			mPaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.CLEAR));
			mPaint.setStrokeWidth(stroke_width / 10);
			break;
		case R.id.save:
			final Dialog dialog = new Dialog(this,
					android.R.style.Theme_Translucent);
			dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
			dialog.setContentView(R.layout.layout_patientdetails);
			dialog.setTitle("");
			text = (EditText) dialog.findViewById(R.id.name);
			text.setText("");
			Button submit = (Button) dialog.findViewById(R.id.submit);
			submit.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					// The name is trimmed, so a name of only spaces counts as empty and the dialog
					// stays open with a prompt.
					String imageName = text.getText().toString().trim();
					// The whole ll_drawlayer container is captured, not only the DrawLayer inside
					// it.
					final View view = findViewById(R.id.ll_drawlayer);
					if (!imageName.equals("")) {
						new ImageSaverTask(view).execute(new ImageSaverObject[] { new ImageSaverObject(
								imageName, view) });
						dialog.dismiss();
					} else {
						Toast.makeText(LineDiagram.this,
								"Please enter name", Toast.LENGTH_SHORT).show();
					}

				}
			});
			dialog.show();

			break;
		}
		// Runs after every button, so the eraser's settings reach the layer through this call
		// rather than inside its own case.
		mDrawLayer.colorChanged(mPaint);
	}

	/**
	 * Copies the source into a new bitmap of the given size with the same config, so the task
	 * holds pixels separate from the view's drawing cache.
	 */
	public Bitmap overlay(Bitmap bmp1, int width, int height) {
		Bitmap bmOverlay = Bitmap.createBitmap(width, height, bmp1.getConfig());
		Canvas canvas = new Canvas(bmOverlay);
		canvas.drawBitmap(bmp1, 0, 0, null);
		return bmOverlay;
	}

	public Bitmap getBitmapOfView(View v) {
		v.setDrawingCacheEnabled(true);
		return v.getDrawingCache();
	}

	public boolean createImageFromBitmap(String name, Bitmap bmp) {
		boolean isSaved;
		File direct = new File(Utils.getLocalPath() + "/line_diagram");
		if (!direct.exists()) {
			direct.mkdir();
		}
		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		// Quality 40 of 100 is applied to the JPEG; the bytes are built in memory first and
		// written to the file in one go.
		bmp.compress(Bitmap.CompressFormat.JPEG, 40, bytes);

		File file = new File(Utils.getLocalPath() + "/line_diagram/" + name
				+ ".jpg");
		try {
			// createNewFile leaves an existing file alone, but FileOutputStream then truncates it,
			// so saving under a name already used replaces that image.
			file.createNewFile();
			FileOutputStream ostream = new FileOutputStream(file);
			try {
				ostream.write(bytes.toByteArray());
			} finally {
				ostream.close();
			}
			isSaved = true;
		} catch (Exception e) {
			e.printStackTrace();
			isSaved = false;
		}

		return isSaved;
	}

	private class ImageSaverTask extends
			AsyncTask<ImageSaverObject, Void, Boolean> {

		private Bitmap image;

		// The view is drawn here, on the main thread; only the file is written in the background.
		ImageSaverTask(View view) {
			image = overlay(getBitmapOfView(view), view.getWidth(), view.getHeight());
		}

		@Override
		protected void onPreExecute() {
			du = new DialogUtils(LineDiagram.this);
			du.show();
			super.onPreExecute();
		}

		@Override
		protected Boolean doInBackground(ImageSaverObject... iso) {
			boolean isSaved;
			// Returns false for a missing or null argument, an empty name or a null view; only
			// otherwise is the bitmap captured in the constructor written.
			if (iso.length < 1) {
				isSaved = false;
			} else if (iso[0] == null) {
				isSaved = false;
			} else if (iso[0].imageName.equalsIgnoreCase("")) {
				isSaved = false;
			} else if (iso[0].viewForImage == null) {
				isSaved = false;
			} else {
				isSaved = createImageFromBitmap(iso[0].imageName, image);
			}
			return isSaved;
		}

		@Override
		protected void onPostExecute(Boolean result) {
			// du was shown in onPreExecute; it is dismissed here before the outcome toast.
			if (du.isShowing()) {
				du.dismiss();
			}
			if (result) {
				Toast.makeText(LineDiagram.this,
						"Image saved successfully.", Toast.LENGTH_LONG).show();
			} else {
				Toast.makeText(LineDiagram.this,
						"Can't save this image.", Toast.LENGTH_LONG).show();
			}
			super.onPostExecute(result);
		}

	}

	@Override
	public void onBackPressed() {
		super.onBackPressed();
		overridePendingTransition(R.anim.in_from_left, R.anim.out_to_right);
	}

	@Override
	protected void onResume() {
		s = new Statistics(this, gp.getInt("register_id"));
		s.startSession();
		super.onResume();
	}

	@Override
	protected void onPause() {
		s.endSession();
		super.onPause();
	}

	@Override
	protected void onDestroy() {
		// Releases the layer's resources before the activity goes away.
		mDrawLayer.recycle();
		System.gc();
		super.onDestroy();
	}
}

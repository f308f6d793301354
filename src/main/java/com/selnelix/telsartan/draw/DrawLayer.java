/*
 * Provides a finger-painting view: each finished stroke is committed to an offscreen bitmap the
 * size of the view, and onDraw paints the background colour, then the sketch fitted and centred
 * when sketchflag is set, then that bitmap, then the stroke in progress. onSizeChanged creates
 * mBitmap, mCanvas and tempBitmap, so touches and save depend on it having run. Strokes use
 * whatever Paint was last passed to colorChanged. save composes the same layers into tempBitmap
 * and writes a PNG, and recycle frees the bitmaps.
 */
package com.selnelix.telsartan.draw;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Rect;
import android.os.Environment;
import android.view.MotionEvent;
import android.view.View;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

@SuppressLint("DrawAllocation")
public class DrawLayer extends View {

	int bgColor = Color.WHITE;
	boolean sketchflag = true;
	int image_id = 0;

	private Bitmap mBitmap;
	private Canvas mCanvas;
	private Path mPath;
	private Paint mBitmapPaint;

	int newWidth = 0;
	int newHeight = 0;
	int rectXpos = 0;
	int rectYpos = 0;

	private Bitmap mBitmapSketch;

	/**
	 * Only the three-argument constructor creates mPath and mBitmapPaint, which drawing and touch
	 * handling use.
	 */
	public DrawLayer(Context ctx) {
		super(ctx);
	}

	public DrawLayer(Context ctx, boolean sflag, int id) {
		super(ctx);
		sketchflag = sflag;
		image_id = id;
		mPath = new Path();
		mBitmapPaint = new Paint(Paint.DITHER_FLAG);
	}

	private Paint mPaint;

	public void colorChanged(Paint p) {
		mPaint = p;
	}

	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		super.onSizeChanged(w, h, oldw, oldh);
		// When sketchflag is false no sketch is decoded, and the fitted size is the whole view.
		if (sketchflag) {
			mBitmapSketch = BitmapFactory.decodeResource(this.getResources(),
					image_id);
		}
		// Fit the sketch into the view keeping its aspect ratio
		if (sketchflag && mBitmapSketch.getWidth() > mBitmapSketch.getHeight()) {
			float ratio = (float) mBitmapSketch.getHeight()
					/ (float) mBitmapSketch.getWidth();
			newWidth = w;
			newHeight = Math.round((float) newWidth * ratio);
		} else if (sketchflag && mBitmapSketch.getHeight() > mBitmapSketch.getWidth()) {
			float ratio = (float) mBitmapSketch.getWidth()
					/ (float) mBitmapSketch.getHeight();
			newHeight = h;
			newWidth = Math.round((float) newHeight * ratio);
		} else {
			newWidth = w;
			newHeight = h;
		}
		rectXpos = (w - newWidth) / 2;
		rectYpos = (h - newHeight) / 2;

		// A new bitmap is made on every size change, so strokes drawn before a resize are not
		// carried over.
		mBitmap = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
		// tempBitmap matches mBitmap's size and is reused by every save as the composite target.
		tempBitmap = Bitmap.createBitmap(mBitmap);
		tempCanvas = new Canvas(tempBitmap);
		mCanvas = new Canvas(mBitmap);
	}

	@Override
	protected void onDraw(Canvas canvas) {
		canvas.drawColor(bgColor);

		if (sketchflag) {
			canvas.drawBitmap(
					mBitmapSketch,
					null,
					new Rect(rectXpos, rectYpos, newWidth + rectXpos,
							newHeight + rectYpos), mBitmapPaint);
		}
		canvas.drawBitmap(mBitmap, 0, 0, mBitmapPaint);
		canvas.drawPath(mPath, mPaint);
	}

	private float mX, mY;
	/**
	 * A move smaller than 4 pixels on both axes is ignored, which keeps jitter out of the path.
	 */
	private static final float TOUCH_TOLERANCE = 4;

	private void touch_start(float x, float y) {
		mPath.reset();
		mPath.moveTo(x, y);
		// Drawing the point straight into mBitmap makes a tap with no movement leave a dot.
		mCanvas.drawPoint(x, y, mPaint);
		mX = x;
		mY = y;
	}

	private void touch_move(float x, float y) {
		float dx = Math.abs(x - mX);
		float dy = Math.abs(y - mY);
		if (dx >= TOUCH_TOLERANCE || dy >= TOUCH_TOLERANCE) {
			// The last accepted point is used as the control point and the curve ends at the
			// midpoint, which smooths the line; for example, a previous point of (10,10) and a new
			// point of (20,14) curve to (15,12).
			mPath.quadTo(mX, mY, (x + mX) / 2, (y + mY) / 2);
			mX = x;
			mY = y;
		}
	}

	private void touch_up() {
		// The path is finished at the last accepted point, committed to mBitmap, and reset so
		// onDraw does not paint it a second time.
		mPath.lineTo(mX, mY);
		mCanvas.drawPath(mPath, mPaint);
		mPath.reset();
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		float x = event.getX();
		float y = event.getY();

		switch (event.getAction()) {
		case MotionEvent.ACTION_DOWN:
			touch_start(x, y);
			invalidate();
			break;
		case MotionEvent.ACTION_MOVE:
			touch_move(x, y);
			invalidate();
			break;
		case MotionEvent.ACTION_UP:
			touch_up();
			invalidate();
			break;
		}
		// Returning true for every event keeps the rest of the gesture coming to this view.
		return true;
	}

	public void changeBg(int color) {
		bgColor = color;
		invalidate();
	}
 
	private Canvas tempCanvas;
	private Bitmap tempBitmap;

	/**
	 * Writes Telsartan/yyMMddHHmmss.png on external storage and returns true only when no
	 * IOException occurred; two saves within the same second use the same file name.
	 */
	public boolean save() {
		boolean flag = false;
		File folder = new File(Environment.getExternalStorageDirectory(),
				"Telsartan");
		if (!folder.exists()) {
			folder.mkdir();
		}
		SimpleDateFormat df = new SimpleDateFormat("yyMMddHHmmss",
				Locale.getDefault());
		String currentDateandTime = df.format(new Date());

		try {
			FileOutputStream fos = new FileOutputStream(new File(Environment
					.getExternalStorageDirectory()
					+ "/Telsartan/"
					+ currentDateandTime + ".png"));
			// Filling the whole of tempBitmap first overwrites the previous save's composite.
			tempCanvas.drawColor(bgColor);
			if (sketchflag) {
				// As in onDraw, the sketch fills the fitted, centred rectangle.
				tempCanvas.drawBitmap(mBitmapSketch, null, new Rect(rectXpos, rectYpos,
						newWidth + rectXpos, newHeight + rectYpos), mBitmapPaint);
			}
			tempCanvas.drawBitmap(mBitmap, 0, 0, mPaint);
			tempBitmap.compress(Bitmap.CompressFormat.PNG, 100, fos);
			fos.close();
			flag = true;
		} catch (IOException e) {

		}
		return flag;
	}

	/**
	 * Setting the fields to null after recycling makes repeated calls pass the null checks;
	 * onSizeChanged recreates mBitmap and tempBitmap.
	 */
	public void recycle() {
		if (mBitmap != null) {
			mBitmap.recycle();
		}
		if (mBitmapSketch != null) {
			mBitmapSketch.recycle();
		}
		if (tempBitmap != null) {
			tempBitmap.recycle();
		}

		mBitmap = null;
		mBitmapSketch = null;
		tempBitmap = null;

	}

}

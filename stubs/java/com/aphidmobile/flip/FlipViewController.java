/*
 * Stand-in for the flip-view library's FlipViewController, which no package registry serves.
 * Written from this app's callers only: it shows one page of its adapter at a time and moves to
 * the next or previous page on a swipe along its orientation, without the page-turn animation.
 */
package com.aphidmobile.flip;

import android.content.Context;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.Adapter;
import android.widget.FrameLayout;

public class FlipViewController extends FrameLayout {
	public static final int HORIZONTAL = 1;

	public interface ViewFlipListener {
		void onViewFlipped(View view, int position);
	}

	private final int orientation;
	private final int slop;
	private Adapter adapter;
	private ViewFlipListener listener;
	private int position;
	private float downX, downY;

	public FlipViewController(Context context, int orientation) {
		super(context);
		this.orientation = orientation;
		this.slop = ViewConfiguration.get(context).getScaledTouchSlop();
		setLayoutParams(new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
	}

	public void setAdapter(Adapter adapter) {
		this.adapter = adapter;
		position = 0;
		showPage();
	}

	public void setOnViewFlipListener(ViewFlipListener listener) {
		this.listener = listener;
	}

	private View showPage() {
		removeAllViews();
		if (adapter == null || adapter.getCount() == 0) {
			return null;
		}
		View page = adapter.getView(position, null, this);
		addView(page);
		return page;
	}

	private void flipTo(int page) {
		if (adapter == null || page < 0 || page >= adapter.getCount()) {
			return;
		}
		position = page;
		View view = showPage();
		if (listener != null) {
			listener.onViewFlipped(view, position);
		}
	}

	// How far the finger moved along the flip direction since it went down
	private float distance(MotionEvent ev) {
		return orientation == HORIZONTAL ? ev.getX() - downX : ev.getY() - downY;
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		if (ev.getActionMasked() == MotionEvent.ACTION_DOWN) {
			downX = ev.getX();
			downY = ev.getY();
		}
		return ev.getActionMasked() == MotionEvent.ACTION_MOVE && Math.abs(distance(ev)) > slop;
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		switch (ev.getActionMasked()) {
		case MotionEvent.ACTION_DOWN:
			downX = ev.getX();
			downY = ev.getY();
			break;
		case MotionEvent.ACTION_UP:
			float moved = distance(ev);
			if (moved < -slop) {
				flipTo(position + 1);
			} else if (moved > slop) {
				flipTo(position - 1);
			}
			break;
		}
		return true;
	}
}

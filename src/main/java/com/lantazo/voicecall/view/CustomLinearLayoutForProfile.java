/*
 * Takes over touch handling for a LinearLayout whose layout params must be RelativeLayout params,
 * and hands each event to every child itself instead of calling the framework's own dispatch. A
 * down event records its position, and the matching up counts as a tap only when it lands within
 * 25 pixels of that point on both axes. Events inside the view's bounds, other than an up that
 * moved too far, go to the children shifted by the top margin and are consumed. All other events
 * reach the children as cancels and are reported as not handled.
 */
package com.lantazo.voicecall.view;

import android.annotation.TargetApi;
import android.content.Context;
import android.graphics.Rect;
import android.os.Build;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import app.core.util.Logger;

public class CustomLinearLayoutForProfile extends LinearLayout {

	/**
	 * Carried between calls: set on ACTION_DOWN and read on ACTION_UP, so an up with no earlier
	 * down is measured from 0,0.
	 */
	float downX = 0, downY = 0;
	private static String TAG = CustomLinearLayoutForProfile.class.getSimpleName();

	public CustomLinearLayoutForProfile(Context context) {
		super(context);
	}

	public CustomLinearLayoutForProfile(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public CustomLinearLayoutForProfile(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	@TargetApi(Build.VERSION_CODES.LOLLIPOP)
	public CustomLinearLayoutForProfile(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
		super(context, attrs, defStyleAttr, defStyleRes);
	}


	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {
		Rect r = new Rect();
		this.getHitRect(r);
		r.offsetTo(0, 0);
		boolean shouldReceiveTheTouch = true;
		// Any action other than down or up, such as a move, leaves shouldReceiveTheTouch true and
		// is forwarded as is.
		switch (ev.getAction()) {
		case MotionEvent.ACTION_DOWN:
			downX = ev.getX();
			downY = ev.getY();
			break;
		case MotionEvent.ACTION_UP:
			float upX = ev.getX();
			float upY = ev.getY();
			// Example: down at (100,100) and up at (120,130) give dY 30 > 25, so the up is sent to
			// the children as a cancel.
			shouldReceiveTheTouch = isTapGesture(downX, upX, downY, upY);
			Logger.debug(TAG, "didNotMove " + shouldReceiveTheTouch);
			break;
		}
		// The hit rect is moved to this view's own coordinates, those of the event points.
		// Forwarded copies are shifted up by the top margin.
		if (r.contains((int) ev.getX(), (int) ev.getY()) && shouldReceiveTheTouch) {
			// The cast throws ClassCastException if the parent gives this view anything other than
			// RelativeLayout params.
			RelativeLayout.LayoutParams mRlp = (RelativeLayout.LayoutParams) this.getLayoutParams();
			int off = -mRlp.topMargin;

			// A copy is shifted and sent so the caller's event keeps its coordinates; the copy is
			// recycled once every child has seen it.
			MotionEvent event = MotionEvent.obtain(ev);
			event.offsetLocation(0, off);

			for (int i = 0; i < this.getChildCount(); ++i) {
				this.getChildAt(i).dispatchTouchEvent(event);
			}
			event.recycle();

			// Returning true on a down keeps the rest of the gesture coming to this view.
			return true;
		} else {
			RelativeLayout.LayoutParams mRlp = (RelativeLayout.LayoutParams) this.getLayoutParams();
			int off = -mRlp.topMargin;

			// Children get a cancelled copy of the event
			MotionEvent event = MotionEvent.obtain(ev);
			event.offsetLocation(0, off);
			event.setAction(MotionEvent.ACTION_CANCEL);

			for (int i = 0; i < this.getChildCount(); ++i) {
				this.getChildAt(i).dispatchTouchEvent(event);
			}
			event.recycle();

			// Returning false on a down means the parent sends this view no further events of that
			// gesture.
			return false;
		}
	}

	/**
	 * Arguments are ordered x1, x2, y1, y2, matching the call with downX, upX, downY, upY.
	 */
	private boolean isTapGesture(float x1, float x2, float y1, float y2) {
		final float E = 25f;
		float dX = Math.abs(x1 - x2);
		float dY = Math.abs(y1 - y2);
		Logger.debug(TAG, "differenceX " + dX + " differenceY " + dY);

		// The test is strict, so a move of exactly 25 on an axis still counts as a tap.
		if (dX > E || dY > E) {
			return false;
		} else {
			return true;
		}
	}
}

package com.esri.android.map;

import android.content.Context;
import android.view.GestureDetector;
import android.view.MotionEvent;

/**
 * Tells a listener of the gestures in the touch events of a map. Taps, double taps, long presses and
 * one-finger drags are recognized here (with the framework's GestureDetector); gestures of two
 * fingers are not yet.
 */
public class MapGestureDetector {

	private final MapGestureDetector$OnGestureListener listener;
	private final GestureDetector detector;
	/** The first event of a drag in progress, or null. */
	private MotionEvent dragStart;

	public MapGestureDetector(Context context, final MapGestureDetector$OnGestureListener listener) {
		this.listener = listener;
		this.detector = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
			@Override
			public boolean onSingleTapConfirmed(MotionEvent e) {
				return listener.onSingleTap(e);
			}

			@Override
			public boolean onDoubleTap(MotionEvent e) {
				return listener.onDoubleTap(e);
			}

			@Override
			public void onLongPress(MotionEvent e) {
				listener.onLongPress(e);
			}

			@Override
			public boolean onScroll(MotionEvent from, MotionEvent to, float distanceX, float distanceY) {
				if (dragStart == null && from != null) {
					dragStart = MotionEvent.obtain(from);
				}
				return dragStart != null && listener.onDragPointerMove(dragStart, to);
			}
		});
	}

	public boolean onTouchEvent(MotionEvent event) {
		boolean handled = detector.onTouchEvent(event);
		int action = event.getActionMasked();
		if (dragStart != null && (action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL)) {
			handled |= listener.onDragPointerUp(dragStart, event);
			dragStart.recycle();
			dragStart = null;
		}
		return handled || action == MotionEvent.ACTION_DOWN;
	}
}

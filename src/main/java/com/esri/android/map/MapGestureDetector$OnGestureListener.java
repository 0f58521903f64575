/*
 * The callbacks MapGestureDetector calls: drag moves and drag end, pinch down, move and up, the
 * two-finger tap, and the taps and long press forwarded from the framework detector.
 */
package com.esri.android.map;

import android.view.MotionEvent;

/**
 * Receives the gestures that a MapGestureDetector recognizes.
 */
public interface MapGestureDetector$OnGestureListener {

	boolean onDragPointerMove(MotionEvent from, MotionEvent to);

	boolean onDragPointerUp(MotionEvent from, MotionEvent to);

	boolean onPinchPointersDown(MotionEvent event);

	boolean onPinchPointersMove(MotionEvent event);

	boolean onPinchPointersUp(MotionEvent event);

	boolean onDoubleTap(MotionEvent event);

	void onMultiPointersSingleTap(MotionEvent event);

	void onLongPress(MotionEvent event);

	boolean onSingleTap(MotionEvent event);
}

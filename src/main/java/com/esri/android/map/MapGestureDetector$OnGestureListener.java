package com.esri.android.map;

import android.view.MotionEvent;

/**
 * The gestures that {@link MapGestureDetector} tells apart. Pinch events carry two pointers
 * (getX(0), getX(1)). A drag gives the event it moved from and the event it moved to.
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

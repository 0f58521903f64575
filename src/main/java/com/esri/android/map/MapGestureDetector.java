/*
 * Feeds every event to the framework GestureDetector first, which handles single tap, double tap
 * and long press. It then runs its own state machine on the masked action for drags and pinches. A
 * down copies the event as the drag start, and a move beyond the squared touch slop starts a drag,
 * reported as pairs of previous and current events. A second pointer turns the rest of the gesture
 * into a pinch. reset() recycles the copied events and clears the flags on down, up and cancel.
 */
package com.esri.android.map;

import android.content.Context;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.ViewConfiguration;

/**
 * Sorts the touches on the map into gestures: taps, double taps and long presses (through the
 * framework's GestureDetector), one-finger drags, two-finger pinches and a two-finger tap.
 * A drag starts once the finger leaves the touch slop; a second finger ends it and starts a
 * pinch. A pinch whose fingers stay within the slop and lift before a long press is also a
 * two-finger tap.
 */
public class MapGestureDetector {

	private final MapGestureDetector$OnGestureListener listener;
	private final GestureDetector tapDetector;
	/**
	 * Stored squared so distance checks need no square root; e.g. a slop of 8 px gives 64.
	 */
	private final int touchSlopSquare;

	/** The down event of the current one-finger gesture, and the last event a drag moved to. */
	private MotionEvent dragStart;
	private MotionEvent previous;
	private boolean dragging = false;
	/** Set when a second finger touches; the rest of the gesture is then no drag. */
	private boolean multiTouch = false;
	private boolean pinching = false;
	private boolean pinchMoved = false;
	private long pinchDownTime;
	/**
	 * The x0, y0, x1, y1 of the two pointers when the pinch began, used to tell whether either
	 * finger has left the slop.
	 */
	private final float[] pinchStart = new float[4];

	public MapGestureDetector(Context context, final MapGestureDetector$OnGestureListener listener) {
		this.listener = listener;
		int touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
		touchSlopSquare = touchSlop * touchSlop;
		tapDetector = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
			@Override
			public boolean onDown(MotionEvent event) {
				// Returning true on down makes the framework detector keep following the gesture,
				// which its tap and long-press callbacks need.
				return true;
			}

			@Override
			public boolean onSingleTapConfirmed(MotionEvent event) {
				return listener.onSingleTap(event);
			}

			@Override
			public boolean onDoubleTap(MotionEvent event) {
				return listener.onDoubleTap(event);
			}

			@Override
			public void onLongPress(MotionEvent event) {
				listener.onLongPress(event);
			}
		});
	}

	public boolean onTouchEvent(MotionEvent event) {
		tapDetector.onTouchEvent(event);
		switch (event.getActionMasked()) {
		case MotionEvent.ACTION_DOWN:
			// A new gesture drops any state left from one that ended without an up or cancel.
			reset();
			// Copies are kept because the framework reuses the dispatched event object; reset()
			// recycles them.
			dragStart = MotionEvent.obtain(event);
			previous = MotionEvent.obtain(event);
			return true;
		case MotionEvent.ACTION_POINTER_DOWN:
			// Only the arrival of the second pointer starts a pinch; a third finger, or another
			// down during a pinch, changes nothing.
			if (!pinching && event.getPointerCount() == 2) {
				multiTouch = true;
				dragging = false;
				pinching = true;
				pinchMoved = false;
				pinchDownTime = event.getEventTime();
				pinchStart[0] = event.getX(0);
				pinchStart[1] = event.getY(0);
				pinchStart[2] = event.getX(1);
				pinchStart[3] = event.getY(1);
				return listener.onPinchPointersDown(event);
			}
			return true;
		case MotionEvent.ACTION_MOVE:
			if (pinching) {
				if (!pinchMoved) {
					// Once either finger has left the slop, pinchMoved stays true for the rest of
					// the pinch, so it can no longer count as a tap.
					pinchMoved = beyondSlop(pinchStart[0], pinchStart[1], event.getX(0), event.getY(0))
							|| beyondSlop(pinchStart[2], pinchStart[3], event.getX(1), event.getY(1));
				}
				return listener.onPinchPointersMove(event);
			}
			// After a pinch ends the gesture stays multi-touch, so the remaining finger never
			// starts a drag.
			if (multiTouch || dragStart == null) {
				return true;
			}
			if (!dragging) {
				// With a slop square of 64, moving 5 px right and 6 px down gives 61, so there is
				// no drag yet; 6 and 6 gives 72, which starts it.
				dragging = beyondSlop(dragStart.getX(), dragStart.getY(), event.getX(), event.getY());
			}
			if (dragging) {
				// Reports the move from the last reported position, then keeps a copy of this
				// event as the new previous one.
				boolean handled = listener.onDragPointerMove(previous, event);
				previous.recycle();
				previous = MotionEvent.obtain(event);
				return handled;
			}
			return true;
		case MotionEvent.ACTION_POINTER_UP:
			// The pointer count still includes the lifting finger, so 2 means the pinch drops to
			// one finger.
			if (pinching && event.getPointerCount() == 2) {
				pinching = false;
				boolean handled = listener.onPinchPointersUp(event);
				// Counts as a two-finger tap only without movement beyond the slop and within the
				// long-press timeout. For example, down at 1000 ms and a lift at 1300 ms qualifies
				// only if the timeout exceeds 300 ms. The pinch-up callback is always called
				// first.
				if (!pinchMoved && event.getEventTime() - pinchDownTime < ViewConfiguration.getLongPressTimeout()) {
					listener.onMultiPointersSingleTap(event);
				}
				return handled;
			}
			return true;
		case MotionEvent.ACTION_UP:
			boolean handled = true;
			if (dragging) {
				// A final move is reported only when the lift position differs from the last
				// reported one.
				if (event.getX() != previous.getX() || event.getY() != previous.getY()) {
					listener.onDragPointerMove(previous, event);
				}
				// The drag ends where the finger lifts. It is handed on as a move, since a velocity
				// tracker takes no position from an up event.
				MotionEvent end = MotionEvent.obtain(event);
				end.setAction(MotionEvent.ACTION_MOVE);
				handled = listener.onDragPointerUp(dragStart, end);
				end.recycle();
			}
			reset();
			return handled;
		case MotionEvent.ACTION_CANCEL:
			reset();
			return true;
		default:
			return true;
		}
	}

	private boolean beyondSlop(float fromX, float fromY, float toX, float toY) {
		float dx = toX - fromX;
		float dy = toY - fromY;
		return dx * dx + dy * dy > touchSlopSquare;
	}

	private void reset() {
		if (dragStart != null) {
			dragStart.recycle();
			dragStart = null;
		}
		if (previous != null) {
			previous.recycle();
			previous = null;
		}
		dragging = false;
		multiTouch = false;
		pinching = false;
		pinchMoved = false;
	}
}

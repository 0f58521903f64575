/*
 * Feeds synthetic touch sequences to a loaded map and checks both the listener callbacks and how
 * the map's centre, resolution and rotation change. A helper advances the Robolectric main-looper
 * clock, builds a MotionEvent with one or two pointers and dispatches it. The gaps between events
 * therefore decide whether the map reads a tap, a long press, a double tap, a drag, a fling or a
 * pinch. Every listener appends a line to one shared list, which the tests compare as a whole or
 * read by index.
 */
package com.esri.android.map;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.os.SystemClock;
import android.view.MotionEvent;

import com.esri.android.map.event.OnLongPressListener;
import com.esri.android.map.event.OnPanListener;
import com.esri.android.map.event.OnSingleTapListener;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

@RunWith(RobolectricTestRunner.class)
public class MapGestureTest {

	private MapView map;
	/**
	 * Shared by all listeners in order of calls; the tap listener set in loadMap writes here too.
	 */
	private final List<String> heard = new ArrayList<String>();
	/**
	 * Event time of the last ACTION_DOWN, reused as the down time of every later event in that
	 * gesture, as MotionEvent expects.
	 */
	private long downTime;

	@Before
	public void loadMap() {
		map = ServedMap.inActivity();
		assertTrue(map.isLoaded());
		map.setOnSingleTapListener(new OnSingleTapListener() {
			public void onSingleTap(float x, float y) {
				heard.add("tap " + x + "," + y);
			}
		});
	}

	/** Dispatches a touch of one or two fingers, after ms pass. */
	private void touch(long ms, int action, float... xy) {
		// Advancing the clock first lets gesture timers, such as the long-press delay, fire during
		// the gap.
		idle(ms);
		long now = SystemClock.uptimeMillis();
		if (action == MotionEvent.ACTION_DOWN) {
			downTime = now;
		}
		// Coordinates come in x,y pairs, so four values make two pointers with ids 0 and 1.
		int count = xy.length / 2;
		MotionEvent.PointerProperties[] properties = new MotionEvent.PointerProperties[count];
		MotionEvent.PointerCoords[] coords = new MotionEvent.PointerCoords[count];
		for (int i = 0; i < count; i++) {
			properties[i] = new MotionEvent.PointerProperties();
			properties[i].id = i;
			coords[i] = new MotionEvent.PointerCoords();
			coords[i].x = xy[2 * i];
			coords[i].y = xy[2 * i + 1];
		}
		// the second finger is the one that goes down or up
		int pointer = action == MotionEvent.ACTION_POINTER_DOWN || action == MotionEvent.ACTION_POINTER_UP ? 1 : 0;
		// The remaining arguments are meta state, button state, x and y precision, device id, edge
		// flags, source and flags, all neutral.
		MotionEvent event = MotionEvent.obtain(downTime, now,
				action | pointer << MotionEvent.ACTION_POINTER_INDEX_SHIFT, count, properties, coords, 0, 0, 1, 1, 0, 0, 0, 0);
		map.dispatchTouchEvent(event);
		// Returns the event to MotionEvent's pool once the map has handled it.
		event.recycle();
	}

	private void idle(long ms) {
		ShadowLooper.idleMainLooper(ms, TimeUnit.MILLISECONDS);
	}

	@Test
	public void gesturesReachListenersAndMoveTheMap() {
		map.setOnLongPressListener(new OnLongPressListener() {
			public void onLongPress(float x, float y) {
				heard.add("long " + x + "," + y);
			}
		});
		map.setOnPanListener(new OnPanListener() {
			public void prePointerMove(float fx, float fy, float tx, float ty) {
				heard.add("pre " + fx + ">" + tx);
			}

			public void postPointerMove(float fx, float fy, float tx, float ty) {
				heard.add("post " + fx + ">" + tx);
			}

			public void prePointerUp(float fx, float fy, float tx, float ty) {
			}

			public void postPointerUp(float fx, float fy, float tx, float ty) {
				heard.add("up " + fx + ">" + tx);
			}
		});
		touch(0, MotionEvent.ACTION_DOWN, 100, 120);
		// A 50 ms press is a tap, and the 400 ms wait after it lets the tap be reported as single
		// instead of as the start of a double tap.
		touch(50, MotionEvent.ACTION_UP, 100, 120);
		idle(400);
		touch(0, MotionEvent.ACTION_DOWN, 50, 60);
		// Holding 600 ms without moving triggers the long press at the down point.
		idle(600);
		touch(0, MotionEvent.ACTION_UP, 50, 60);
		assertEquals("[tap 100.0,120.0, long 50.0,60.0]", heard.toString());

		// a drag of 60 px to the right moves the centre 60 px worth to the left, then flings on
		double resolution = map.getResolution();
		double x = map.getCenter().getX();
		heard.clear();
		touch(0, MotionEvent.ACTION_DOWN, 200, 200);
		touch(20, MotionEvent.ACTION_MOVE, 230, 200);
		touch(20, MotionEvent.ACTION_MOVE, 260, 200);
		touch(0, MotionEvent.ACTION_UP, 260, 200);
		// At resolution r, the 60 px drag moves the centre 60 r map units the opposite way.
		assertEquals(x - 60 * resolution, map.getCenter().getX(), 1e-6);
		// Each move brings a pre and a post callback with the previous and the new x.
		assertEquals("[pre 200.0>230.0, post 200.0>230.0, pre 230.0>260.0, post 230.0>260.0]", heard.toString());
		idle(1000);
		// After the lift the fling keeps moving through the idle second, past 100 px worth in
		// total, and the pointer-up callback spans the whole drag from 200 to 260.
		assertTrue(map.getCenter().getX() < x - 100 * resolution);
		assertEquals("up 200.0>260.0", heard.get(heard.size() - 1));

		// double tap zooms in, a two-finger tap zooms out, a pinch from 200 to 300 px zooms by 1.5
		touch(0, MotionEvent.ACTION_DOWN, 150, 150);
		touch(50, MotionEvent.ACTION_UP, 150, 150);
		touch(100, MotionEvent.ACTION_DOWN, 150, 150);
		touch(50, MotionEvent.ACTION_UP, 150, 150);
		idle(1000);
		// Two taps 100 ms apart halve the resolution once the idle second has let the zoom finish.
		assertEquals(resolution / 2, map.getResolution(), 1e-6);
		touch(0, MotionEvent.ACTION_DOWN, 100, 200);
		touch(10, MotionEvent.ACTION_POINTER_DOWN, 100, 200, 300, 200);
		touch(50, MotionEvent.ACTION_POINTER_UP, 100, 200, 300, 200);
		touch(10, MotionEvent.ACTION_UP, 100, 200);
		idle(1000);
		// Two fingers down and up within 50 ms double the resolution back.
		assertEquals(resolution, map.getResolution(), 1e-6);
		touch(0, MotionEvent.ACTION_DOWN, 100, 200);
		touch(10, MotionEvent.ACTION_POINTER_DOWN, 100, 200, 300, 200);
		touch(20, MotionEvent.ACTION_MOVE, 50, 200, 350, 200);
		touch(30, MotionEvent.ACTION_POINTER_UP, 50, 200, 350, 200);
		touch(10, MotionEvent.ACTION_UP, 50, 200);
		// Finger spacing grows from 200 px to 300 px, so the resolution divides by 300/200 = 1.5,
		// already applied without idling.
		assertEquals(resolution / 1.5, map.getResolution(), 1e-6);
	}

	@Test
	public void slopSecondFingerAndRotationRules() {
		// a move within the touch slop is no drag: the map stays and the tap is heard
		double x = map.getCenter().getX();
		touch(0, MotionEvent.ACTION_DOWN, 100, 100);
		touch(20, MotionEvent.ACTION_MOVE, 105, 100);
		touch(20, MotionEvent.ACTION_UP, 105, 100);
		idle(400);
		assertEquals(x, map.getCenter().getX(), 0);
		// The tap is reported at the down point, not where the finger lifted.
		assertEquals("[tap 100.0,100.0]", heard.toString());

		// a second finger ends the drag: moving both fingers on pans no further
		double resolution = map.getResolution();
		touch(0, MotionEvent.ACTION_DOWN, 100, 100);
		touch(20, MotionEvent.ACTION_MOVE, 140, 100);
		touch(20, MotionEvent.ACTION_POINTER_DOWN, 140, 100, 300, 100);
		// Both fingers move 40 px together and keep their 160 px spacing, so neither pan nor zoom
		// follows.
		touch(20, MotionEvent.ACTION_MOVE, 180, 100, 340, 100);
		touch(600, MotionEvent.ACTION_POINTER_UP, 180, 100, 340, 100);
		touch(20, MotionEvent.ACTION_MOVE, 220, 100);
		touch(20, MotionEvent.ACTION_UP, 220, 100);
		idle(1000);
		// Only the first 40 px before the second finger counts; the one-finger move to 220 after
		// the second finger lifts pans nothing either.
		assertEquals(x - 40 * resolution, map.getCenter().getX(), 1e-6);
		assertEquals(resolution, map.getResolution(), 1e-6);

		// a turning pinch rotates the map only when rotation by pinch is allowed
		for (boolean allowed : new boolean[] { false, true }) {
			map.setAllowRotationByPinch(allowed);
			touch(0, MotionEvent.ACTION_DOWN, 100, 200);
			touch(20, MotionEvent.ACTION_POINTER_DOWN, 100, 200, 300, 200);
			// The second finger goes from (300,200) to (300,300), turning the line between the
			// fingers by atan(100/200), about 26.6 degrees, which rounds to -27 when rotation is
			// allowed.
			touch(20, MotionEvent.ACTION_MOVE, 100, 200, 300, 300);
			touch(600, MotionEvent.ACTION_POINTER_UP, 100, 200, 300, 300);
			touch(20, MotionEvent.ACTION_UP, 100, 200);
			heard.add("angle " + Math.round(map.getRotationAngle()));
		}
		// heard[0] is the tap from the start of this test, so the two angles sit at indices 1 and
		// 2.
		assertEquals("angle 0", heard.get(1));
		assertEquals("angle -27", heard.get(2));

		// a nearly level pinch does not turn the map; a slow pinch, 3 px per move, zooms
		double angle = map.getRotationAngle();
		resolution = map.getResolution();
		touch(0, MotionEvent.ACTION_DOWN, 100, 200);
		touch(20, MotionEvent.ACTION_POINTER_DOWN, 100, 200, 300, 200);
		// The line turns by atan(4/240), under one degree, and the rotation angle stays where it
		// was.
		touch(20, MotionEvent.ACTION_MOVE, 100, 200, 340, 196);
		touch(600, MotionEvent.ACTION_POINTER_UP, 100, 200, 340, 196);
		touch(20, MotionEvent.ACTION_UP, 100, 200);
		assertEquals(angle, map.getRotationAngle(), 1e-9);
		resolution = map.getResolution();
		touch(0, MotionEvent.ACTION_DOWN, 100, 200);
		touch(20, MotionEvent.ACTION_POINTER_DOWN, 100, 200, 300, 200);
		// Three moves of 3 px take the spacing from 200 to 209; every small step counts, giving
		// resolution times 200/209.
		for (int to = 303; to <= 309; to += 3) {
			touch(20, MotionEvent.ACTION_MOVE, 100, 200, to, 200);
		}
		touch(600, MotionEvent.ACTION_POINTER_UP, 100, 200, 309, 200);
		touch(20, MotionEvent.ACTION_UP, 100, 200);
		assertEquals(resolution * 200 / 209, map.getResolution(), 1e-6);
	}
}

/*
 * Robolectric tests of the map's Callout on a map from ServedMap.inActivity: showing it, moving it
 * with an offset, styling it from XML resources, hiding it with and without animation, the
 * floating anchor and the title. Layout and posted work run on the main looper, so each step idles
 * it before reading positions. tip turns the inner view's position plus its tail point into
 * coordinates that can be compared with the anchor's screen point.
 */
package com.esri.android.map;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.graphics.Color;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.esri.core.geometry.Point;

import java.util.concurrent.TimeUnit;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

@RunWith(RobolectricTestRunner.class)
public class CalloutTest {

	private MapView map;
	private Callout callout;

	@Before
	public void loadMap() {
		map = ServedMap.inActivity();
		callout = map.getCallout();
	}

	/** Where the callout's tail points on the screen. */
	private Point tip() {
		// tailPoint is relative to the inner view, so adding its left and top places the tail in
		// the coordinates of the inner view's parent.
		return new Point(callout.inner.getLeft() + callout.inner.tailPoint.x, callout.inner.getTop() + callout.inner.tailPoint.y);
	}

	@Test
	public void showMoveStyleAndHide() throws Exception {
		TextView text = new TextView(map.getContext());
		text.setText("Here");
		Point centre = map.getCenter();
		callout.show(centre, text);
		// Idles the main looper so the queued show and layout run before the checks.
		ShadowLooper.idleMainLooper();
		assertTrue(callout.isShowing());
		assertSame(text, findText(callout.inner, "Here"));
		Point screen = map.toScreenPoint(centre);
		// A tolerance of one pixel absorbs rounding between map and screen coordinates.
		assertEquals(screen.getX(), tip().getX(), 1);
		assertEquals(screen.getY(), tip().getY(), 1);

		// move 100 map units to the right, and offset by (10, 5): the tip follows, less the offset
		callout.setOffset(10, 5);
		callout.move(new Point(centre.getX() + 100, centre.getY()));
		ShadowLooper.idleMainLooper();
		// Map units divided by resolution give pixels: at a resolution of 2, a 100-unit move is 50
		// pixels right, and the (10, 5) offset then takes 10 off x and 5 off y.
		assertEquals(screen.getX() + 100 / map.getResolution() - 10, tip().getX(), 1);
		assertEquals(screen.getY() - 5, tip().getY(), 1);

		// a style read from an XML resource, its colour from a colour resource; the frame keeps
		// within the maximum width
		callout.setStyle(R.xml.callout_style);
		assertEquals(0xFF0000FF, callout.getStyle().getFrameColor());
		text.setText("A text much wider than forty pixels");
		callout.refresh();
		ShadowLooper.idleMainLooper();
		// The XML style sets the maximum width to 40 pixels, so the long text is held to that
		// width.
		assertEquals(40, callout.getMaxWidth());
		assertEquals(Callout.ANCHOR_POSITION_UPPER_MIDDLE, callout.getStyle().getAnchor());
		// The frame's width is the 40-pixel content cap plus fixed amounts on both sides and both
		// borders.
		assertEquals(40 + 2 * 4 + 2 * callout.inner.borderWidth, callout.inner.getChildAt(0).getWidth());
		// a resource without the style element gives the default style
		callout.setStyle(R.xml.callout_no_style);
		// The style-less resource brings back the default maximum width of 300 along with the
		// other default values.
		assertEquals(300, callout.getMaxWidth());
		assertEquals(Color.BLACK, callout.getStyle().getFrameColor());
		assertEquals(Callout.ANCHOR_POSITION_LOWER_MIDDLE, callout.getStyle().getAnchor());

		callout.hide();
		assertFalse(callout.isShowing());
		callout.show();
		callout.animatedHide();
		// animatedHide leaves the callout showing until its animation ends; a second of idle time
		// lets it finish.
		assertTrue(callout.isShowing());
		ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
		assertFalse(callout.isShowing());
	}

	@Test
	public void floatingAnchorFlipsAndTitleShows() {
		CalloutStyle style = new CalloutStyle();
		style.setAnchor(Callout.ANCHOR_POSITION_FLOATING);
		callout.setStyle(style);
		TextView text = new TextView(map.getContext());
		text.setText("Near the edge");
		// a point on the right edge: the lower-middle tail (5) flips to the lower-right one (4)
		callout.show(map.toMapPoint(map.getWidth() - 2, map.getHeight() / 2f), text);
		// The point lies two pixels from the right edge (width - 2), so the floating anchor cannot
		// keep the middle tail.
		ShadowLooper.idleMainLooper();
		assertEquals(Callout.ANCHOR_POSITION_FLOATING, style.getAnchor());
		// The style's anchor setting stays floating; only the index actually in use changes.
		assertEquals(Callout.ANCHOR_POSITION_LOWER_RIGHT_CORNER, style.getAnchorIndex());

		// the title shows above the content and makes the frame taller
		int height = callout.inner.getChildAt(0).getHeight();
		callout.inner.setTitle("Title");
		ShadowLooper.idleMainLooper();
		TextView title = findText(callout.inner, "Title");
		assertTrue(title.isShown());
		// The text's top is relative to its parent, so the parent's top is added to compare it
		// with the title in the same coordinates.
		assertTrue(title.getBottom() <= text.getTop() + ((View) text.getParent()).getTop());
		// The frame grows by exactly the title's height.
		assertEquals(height + title.getHeight(), callout.inner.getChildAt(0).getHeight());
		assertSame(text, findText(callout.inner, "Near the edge"));
	}

	/**
	 * Depth-first search for the first TextView whose text equals the given string, or null.
	 * contentEquals compares contents, so styled text also matches.
	 */
	private static TextView findText(View view, String text) {
		if (view instanceof TextView && text.contentEquals(((TextView) view).getText())) {
			return (TextView) view;
		}
		if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				TextView found = findText(((ViewGroup) view).getChildAt(i), text);
				if (found != null) {
					return found;
				}
			}
		}
		return null;
	}
}

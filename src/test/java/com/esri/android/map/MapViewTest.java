/*
 * Checks MapView navigation arithmetic, attributes read from a layout, retained state strings,
 * drawing captures and symbol swatches, the logo toggle, and the pause, recycle and release cycle
 * of the map surface. Maps come from ServedMap.show at the shared EXTENT on a 500 by 250 px
 * surface, which puts the map centre at screen point (250,125) with resolution 4. Animated zooms
 * finish only when the helper steps the surface's animation, and a drawing capture is taken while
 * another thread draws frames.
 */
package com.esri.android.map;

import static com.esri.android.map.ServedMap.EXTENT;
import static com.esri.android.map.ServedMap.await;
import static com.esri.android.map.ServedMap.idle;
import static com.esri.android.map.ServedMap.show;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import android.graphics.Bitmap;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.Transformation;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import com.esri.core.geometry.Envelope;
import com.esri.core.geometry.Point;
import com.esri.core.symbol.PictureMarkerSymbol;
import com.esri.core.symbol.SimpleMarkerSymbol;
import com.esri.core.symbol.SimpleMarkerSymbol$STYLE;

import java.util.concurrent.atomic.AtomicBoolean;

@RunWith(RobolectricTestRunner.class)
public class MapViewTest {

	/** Runs the animation the map started, first frame to last, as the view's drawing would. */
	private static void animate(MapView map) {
		// This is the animation that zoomin or zoomout set on the surface, so call the helper only
		// after one of those.
		Animation animation = map.mapSurface.getAnimation();
		animation.initialize(500, 250, 500, 250);
		// The first call starts the animation at time 1000; the second, 99 s later, falls past its
		// end and applies the final state.
		animation.getTransformation(1000, new Transformation());
		animation.getTransformation(100000, new Transformation());
	}

	private static void assertPoint(double x, double y, Point p) {
		assertEquals(x, p.getX(), 1e-6);
		assertEquals(y, p.getY(), 1e-6);
	}

	@Test
	public void showAndNavigate() {
		MapView map = show(EXTENT);
		assertTrue(map.isLoaded());
		assertPoint(0, 0, map.getCenter());
		assertEquals(4, map.getResolution(), 1e-9);
		// Scale follows resolution: 4 times dpi times 39.37.
		assertEquals(4 * map.mapSurface.getDpi() * 39.37, map.getScale(), 1e-6);
		// Screen x grows with map x and screen y grows as map y falls: (120,-80) maps to (250 +
		// 120/4, 125 + 80/4) = (280,145).
		assertPoint(280, 145, map.toScreenPoint(new Point(120, -80)));
		assertPoint(120, -80, map.toMapPoint(280, 145));
		assertEquals(4, map.getExtent().getPointCount());

		map.centerAt(new Point(100, 200), false);
		assertPoint(100, 200, map.getCenter());
		map.pan(-60, 0);
		// Panning -60 px at resolution 4 moves the centre by -240 map units.
		assertPoint(100 - 60 * 4, 200, map.getCenter());
		// A zoom factor of 2 takes resolution 4 to 2.
		map.zoomTo(new Point(0, 0), 2f);
		assertEquals(2, map.getResolution(), 1e-9);
		map.zoomout();
		animate(map);
		assertEquals(4, map.getResolution(), 1e-9);
		map.zoomin();
		animate(map);
		assertEquals(2, map.getResolution(), 1e-9);
		map.zoomToResolution(new Point(10, 10), 8);
		assertEquals(8, map.getResolution(), 1e-9);
		// Halving the scale from resolution 8 halves the resolution to 4.
		map.zoomToScale(new Point(10, 10), map.getScale() / 2);
		assertEquals(4, map.getResolution(), 1e-9);
		map.setExtent(new Envelope(0, 0, 400, 100));
		assertPoint(200, 50, map.getCenter());
		// Fitting a 400 by 100 extent into 500 by 250 px takes the larger of 400/500 = 0.8 and
		// 100/250 = 0.4.
		assertEquals(0.8, map.getResolution(), 1e-9);

		map.setRotationAngle(90);
		assertEquals(90, map.getRotationAngle(), 1e-9);
		Point screen = map.toScreenPoint(new Point(210, 50));
		// The map point 10 units east of the centre is 12.5 px away; at 90 degrees it lands below
		// the centre at (250, 137.5), and toMapPoint inverts that.
		assertPoint(250, 125 + 10 / 0.8, screen);
		assertPoint(210, 50, map.toMapPoint(screen));
	}

	@Test
	public void attributesFromALayout() {
		MapView map = (MapView) LayoutInflater.from(RuntimeEnvironment.getApplication()).inflate(R.layout.map_view, null);
		// Laying out at 500 by 250 makes the centre and resolution match a shown map.
		ServedMap.layOut(map, 500, 250);
		// Callout width, app id and the location symbol all come from attributes in
		// R.layout.map_view.
		assertEquals(40, map.getCallout().getMaxWidth());
		assertEquals("app-7", map.appId);
		assertTrue(map.getLocationService().getSymbol() instanceof PictureMarkerSymbol);
		assertEquals(12, ((PictureMarkerSymbol) map.getLocationService().getSymbol()).getWidth(), 0);
		assertPoint(0, 0, map.getCenter());
		assertEquals(4, map.getResolution(), 1e-9);
	}

	@Test
	public void retainAndRestoreState() {
		MapView map = show(EXTENT);
		map.centerAt(new Point(100.5, 200), false);
		map.setResolution(2);
		String state = map.retainState();
		// The state string holds centre x, centre y, resolution and a trailing field, separated by
		// spaces.
		assertEquals("100.5 200.0 2.0 0", state);

		MapView other = show(EXTENT);
		other.restoreState(state);
		assertPoint(100.5, 200, other.getCenter());
		assertEquals(2, other.getResolution(), 1e-9);
	}

	@Test
	public void captureSwatchesBackgroundAndLogo() throws Exception {
		final MapView map = show(EXTENT);
		map.setMapBackground(Color.RED, Color.BLUE, 10, 20);
		// the render thread of a device draws the frames
		final AtomicBoolean done = new AtomicBoolean(false);
		Thread renderThread = new Thread() {
			@Override
			public void run() {
				while (!done.get()) {
					map.mapSurface.onDrawFrame(null);
					try {
						Thread.sleep(5);
					} catch (InterruptedException e) {
						return;
					}
				}
			}
		};
		renderThread.start();
		// The capture is taken while the other thread calls onDrawFrame every 5 ms; setting done
		// and joining stop that loop before the checks.
		Bitmap capture = map.getDrawingMapCache(0, 0, 100, 50);
		done.set(true);
		renderThread.join();
		assertEquals(100, capture.getWidth());
		assertEquals(50, capture.getHeight());
		// A point inside the capture shows the first background colour.
		assertEquals(Color.RED, capture.getPixel(10, 10));

		Bitmap swatch = map.createSymbolImage(new SimpleMarkerSymbol(Color.BLUE, 10, SimpleMarkerSymbol$STYLE.CIRCLE),
				new Point(0, 0), 20, 30, Color.WHITE);
		assertEquals(20, swatch.getWidth());
		assertEquals(30, swatch.getHeight());
		// One symbol with one point yields one image.
		assertEquals(1, map.createSymbolImages(new SimpleMarkerSymbol[] { new SimpleMarkerSymbol(Color.BLUE, 10,
				SimpleMarkerSymbol$STYLE.CIRCLE) }, new Point[] { new Point(1, 1) }, 8, 8, Color.WHITE).length);

		View logo = map.attributionView.getChildAt(0);
		assertEquals(View.GONE, logo.getVisibility());
		map.setEsriLogoVisible(true);
		// Logo visibility changes take effect only after main-looper work runs, hence idle.
		idle();
		assertEquals(View.VISIBLE, logo.getVisibility());
		map.setEsriLogoVisible(false);
		idle();
		assertEquals(View.GONE, logo.getVisibility());
	}

	@Test
	public void pauseUnpauseAndRecycle() throws Exception {
		MapView map = show(EXTENT);
		TestLayers.Tiled layer = new TestLayers.Tiled(102100, EXTENT);
		map.addLayer(layer);
		map.pause();
		// pauseState reads 0 while paused and 1 while running.
		assertEquals(0, map.mapSurface.pauseState.get());
		map.unpause();
		assertEquals(1, map.mapSurface.pauseState.get());

		map.recycle();
		// Recycling completes asynchronously, so the test waits for isRecycled.
		await(map::isRecycled);
		assertFalse(map.isLoaded());
		// Recycle shuts down the surface's thread pool, recycles the layers and empties the layer
		// list.
		assertTrue(map.mapSurface.threadPool.poolExecutor.isShutdown());
		assertTrue(layer.isRecycled());
		assertEquals(0, map.getLayers().length);
		// a native map that resume creates after the release is released by the next destroyContext
		map.mapSurface.resume();
		// A mapHandle of 0 means no native map; resume makes it non-zero again.
		assertFalse(map.mapSurface.mapHandle == 0);
		map.mapSurface.destroyContext();
		assertEquals(0, map.mapSurface.mapHandle);
	}

	@Test
	public void mapRules() {
		MapView unloaded = new MapView(RuntimeEnvironment.getApplication());
		assertFalse(unloaded.isLoaded());
		assertNull(unloaded.getCenter());
		assertTrue(Double.isNaN(unloaded.getResolution()));
		// An unloaded map has no centre and a NaN resolution, and it retains nothing.
		assertEquals("", unloaded.retainState());

		MapView map = show(EXTENT);
		// A state with only three fields is ignored, and the centre stays at 0,0.
		map.restoreState("1 2 3");
		assertPoint(0, 0, map.getCenter());
		try {
			// Removing a layer the map never held throws.
			map.removeLayer(new GroupLayer());
			fail("a layer not in the map");
		} catch (RuntimeException expected) {
		}
		GroupLayer group = new GroupLayer();
		map.addLayer(group);
		try {
			map.addLayer(group);
			fail("the native map refuses a layer it holds");
		} catch (RuntimeException expected) {
		}
		// The refused second add leaves a single entry.
		assertEquals(1, map.getLayers().length);
	}
}

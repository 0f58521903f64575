/*
 * Drives the two layers from TestLayers through a MapView that has been laid out, running the main
 * looper before each check so that the map's posted work happens first. The tiled layer must fetch
 * exactly the tiles that cover the view and keep them when the view is panned away and back. A
 * blocked fetch that is cancelled must be dropped and interrupted. The dynamic layer must ask for
 * one image per view at the view's size, and a newer request must cancel an older one that is
 * still running.
 */
package com.esri.android.map;

import static com.esri.android.map.ServedMap.EXTENT;
import static com.esri.android.map.ServedMap.await;
import static com.esri.android.map.ServedMap.idle;
import static com.esri.android.map.ServedMap.show;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import com.esri.core.geometry.Point;
import com.esri.core.geometry.SpatialReference;

import java.util.Arrays;
import java.util.HashSet;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.Future;

@RunWith(RobolectricTestRunner.class)
public class PipelineTest {

	@Test
	public void tiledLayerGetsItsVisibleTiles() throws Exception {
		MapView map = show(EXTENT);
		final TestLayers.Tiled layer = new TestLayers.Tiled(102100, EXTENT);
		layer.initLayer();
		map.addLayer(layer);
		idle();
		// 128 px tiles of 8 units: the view (2000 x 1000 units) needs row 0, columns 0 and 1
		await(() -> layer.fetched.size() == 2 && layer.pending.isEmpty());
		assertEquals(new HashSet<String>(Arrays.asList("0/0/0", "0/0/1")), new HashSet<String>(layer.fetched));
		assertEquals(0, layer.getCurrentLevel());

		// the delivered tiles are held: moving away and back asks for none again
		map.centerAt(new Point(50000, 0), false);
		idle();
		map.centerAt(new Point(0, 0), false);
		idle();
		// The sleep gives any fetch the panning started time to record itself, so a second fetch
		// of the same tiles would push the count past 2.
		Thread.sleep(100);
		assertEquals(2, layer.fetched.size());

		// A fresh latch holds the next getTile inside its wait, so the request stays pending until
		// it is cancelled. Cancelling must empty pending and interrupt the waiting thread, which
		// sets interrupted.
		layer.block = new CountDownLatch(1);
		layer.requestTile(0, 5, 7);
		await(() -> layer.fetched.contains("0/5/7"));
		assertFalse(layer.pending.isEmpty());
		layer.cancelRequest(0, 5, 7);
		assertTrue(layer.pending.isEmpty());
		await(() -> layer.interrupted);
	}

	@Test
	public void dynamicLayerGetsOneImagePerView() throws Exception {
		MapView map = show(EXTENT);
		final TestLayers.Dynamic layer = new TestLayers.Dynamic(SpatialReference.create(102100), EXTENT);
		layer.initLayer();
		map.addLayer(layer);
		idle();
		await(() -> layer.imageTask != null && layer.imageTask.isDone());
		// EXTENT at 500 x 250 px gives a single request for the whole view at the map's pixel
		// size.
		assertEquals("[500x250 -1000.0,-500.0,1000.0,500.0]", layer.requests.toString());

		map.centerAt(new Point(100, 0), false);
		idle();
		await(() -> layer.requests.size() == 2 && layer.imageTask.isDone());
		// Centering 100 units to the right moves both x bounds by 100, so -1000,1000 becomes
		// -900,1100, while the y bounds and size stay the same.
		assertEquals("500x250 -900.0,-500.0,1100.0,500.0", layer.requests.get(1));

		layer.block = new CountDownLatch(1);
		// The held latch keeps this first request inside getImage, so the second request must find
		// its task still running and cancel it; only the second request's extent may be the last
		// one recorded.
		layer.requestImage(100, 50, 0, 0, 10, 5);
		Future<?> older = layer.imageTask;
		layer.requestImage(100, 50, 0, 0, 20, 10);
		assertTrue(older.isCancelled());
		layer.block.countDown();
		await(() -> layer.imageTask.isDone());
		assertEquals("100x50 0.0,0.0,20.0,10.0", layer.requests.get(layer.requests.size() - 1));

		// after a view across the dateline, a view inside the world is not taken as crossing it
		map.enableWrapAround(true);
		layer.requestImage(100, 50, 19000000, 0, 21000000, 10);
		assertTrue(layer.isCrossDateline());
		layer.requestImage(100, 50, 0, 0, 10, 5);
		assertFalse(layer.isCrossDateline());
	}
}

/*
 * Exercises layer handling on a map view under Robolectric: adding, inserting, finding and
 * removing layers in a map and in nested group layers, and the statuses that layer initialization
 * and loading report. Maps come from ServedMap.show with the shared EXTENT. Status listeners
 * record each change as a string of type name, status and code, so one assertion checks a whole
 * sequence. Background work is awaited with await, and posted main-thread work is drained with
 * idle before a status list is read.
 */
package com.esri.android.map;

import static com.esri.android.map.ServedMap.EXTENT;
import static com.esri.android.map.ServedMap.await;
import static com.esri.android.map.ServedMap.idle;
import static com.esri.android.map.ServedMap.show;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import com.esri.android.map.event.OnStatusChangedListener.STATUS;
import com.esri.core.geometry.Envelope;
import com.esri.core.geometry.SpatialReference;


@RunWith(RobolectricTestRunner.class)
public class LayerTest {

	@Test
	public void addInsertRemoveAndFindLayers() {
		// show gives a laid-out, loaded map, so added layers attach straight to its surface.
		MapView map = show(EXTENT);
		TestLayers.Tiled a = new TestLayers.Tiled(102100, EXTENT);
		TestLayers.Tiled b = new TestLayers.Tiled(102100, EXTENT);
		TestLayers.Tiled c = new TestLayers.Tiled(102100, EXTENT);
		GroupLayer group = new GroupLayer();
		group.addLayer(c);
		// addLayer returns the layer's index, and a negative value when the layer is refused, as
		// the recycled layer shows below.
		assertTrue(map.addLayer(a) >= 0);
		map.addLayer(b);
		// Index 0 inserts the group ahead of the layers already present instead of appending it.
		map.addLayer(group, 0);
		assertArrayEquals(new Layer[] { group, a, b }, map.getLayers());
		assertSame(a, map.getLayer(1));
		assertSame(b, map.getLayerByURL(b.getUrl()));
		// Lookup by id reaches c although it sits only inside the group, and once the group is
		// added its children share the map's surface.
		assertSame(c, map.getLayerByID(c.getID()));
		assertSame(map.mapSurface, c.mapSurface);

		// Removing index 0 drops the whole group, child included.
		map.removeLayer(0);
		assertArrayEquals(new Layer[] { a, b }, map.getLayers());
		map.removeLayer(a);
		assertArrayEquals(new Layer[] { b }, map.getLayers());
		a.recycle();
		// A recycled layer is refused with -1, not with an exception.
		assertEquals(-1, map.addLayer(a));
		map.removeAll();
		assertEquals(0, map.getLayers().length);
	}

	@Test
	public void layerLifeCycleAndStatus() throws Exception {
		MapView map = show(EXTENT);
		ServedMap.Statuses mapStatuses = new ServedMap.Statuses();
		map.setOnStatusChangedListener(mapStatuses);
		TestLayers.Tiled layer = new TestLayers.Tiled(102100, EXTENT);
		ServedMap.Statuses layerStatuses = new ServedMap.Statuses();
		layer.setOnStatusChangedListener(layerStatuses);
		layer.initializeInBackground();
		// Initialization runs off the main thread, so the test waits until the listener has heard
		// something and then drains the main looper before reading the list.
		await(() -> !layerStatuses.seen.isEmpty());
		idle();
		assertEquals("[Tiled INITIALIZED 0]", layerStatuses.seen.toString());

		map.addLayer(layer);
		idle();
		// The map's own listener reports the load with code 1, apart from the layer's earlier
		// initialization status.
		assertEquals("[Tiled LAYER_LOADED 1]", mapStatuses.seen.toString());

		// scales and the initial extent are kept by the native layer; the extent and resolution are the map's
		layer.setVisible(false);
		layer.setOpacity(0.5f);
		layer.setMinScale(1e6);
		layer.setMaxScale(1000);
		assertEquals(1e6, layer.getMinScale(), 0);
		layer.setInitialExtent(new Envelope(0, 0, 10, 10));
		assertEquals(10, layer.getInitialExtent().getWidth(), 0);
		assertEquals(4, layer.getExtent().getPointCount());
		// Resolution 4 is the map's own, the same value MapViewTest finds for a map shown at
		// EXTENT.
		assertEquals(4, layer.getResolution(), 1e-9);

		// a recycled layer has no id, ignores visibility and opacity, and keeps the scales last given
		layer.recycle();
		assertTrue(layer.isRecycled());
		assertEquals(0, layer.getID());
		layer.setVisible(true);
		layer.setOpacity(1);
		assertFalse(layer.isVisible());
		assertEquals(0.5f, layer.getOpacity(), 0);
		assertEquals(1000, layer.getMaxScale(), 0);
	}

	@Test
	public void groupLayers() {
		GroupLayer group = new GroupLayer();
		// Extents are chosen so that their union takes xmin -5 from b and ymax 40 from c.
		TestLayers.Tiled a = new TestLayers.Tiled(102100, new Envelope(0, 0, 10, 10));
		TestLayers.Tiled b = new TestLayers.Tiled(102100, new Envelope(-5, -5, 1, 1));
		TestLayers.Tiled c = new TestLayers.Tiled(102100, new Envelope(20, 0, 30, 40));
		// Layers are initialized directly, with no map, so the group can read their extents.
		a.initLayer();
		b.initLayer();
		c.initLayer();
		group.addLayer(a);
		group.addLayer(b, 0);
		assertArrayEquals(new Layer[] { b, a }, group.getLayers());
		assertEquals(2, group.count());
		assertSame(group, a.getParent());

		GroupLayer inner = new GroupLayer();
		inner.addLayer(c);
		group.addLayer(inner);
		a.setName("x");
		c.setName("x");
		// Name lookup descends into the nested group and returns a, then c, in tree order.
		assertArrayEquals(new Layer[] { a, c }, group.getLayers("x"));
		// The name match ignores case, so "X" finds layers named "x".
		assertTrue(group.hasLayer("X"));
		assertSame(c, group.getLayerByID(c.getID()));
		// The full extent is the union over all descendants: a spans 0..10, b spans -5..1 and c
		// spans 20..30 by 0..40, giving xmin -5 and ymax 40.
		Envelope full = group.getFullExtent();
		assertEquals(-5, full.getXMin(), 0);
		assertEquals(40, full.getYMax(), 0);

		// Removal by name also reaches into inner, which stays in the group but is left empty.
		group.removeLayers("x");
		assertArrayEquals(new Layer[] { b, inner }, group.getLayers());
		assertEquals(0, inner.getLayers().length);
		assertEquals(0, inner.count());

		// graphicsLayerAddRequest creates a GraphicsLayer with the given name at the given index.
		group.graphicsLayerAddRequest("messages", 0);
		assertTrue(group.getLayer(0) instanceof GraphicsLayer);
		assertEquals("messages", group.getLayer(0).getName());
		group.removeLayer(0);
		assertArrayEquals(new Layer[] { b, inner }, group.getLayers());

		group.removeAll();
		assertEquals(0, group.getLayers().length);
		assertEquals(0, group.count());
		// Clearing a group detaches its children, so b has no parent afterwards.
		assertEquals(null, b.getParent());

		// A layer the group holds after a nested group is not taken again.
		inner.addLayer(c);
		group.addLayer(inner);
		group.addLayer(a);
		try {
			group.addLayer(a);
			fail();
		} catch (IllegalArgumentException expected) {
		}
		// The refused second add leaves count at 2, for inner and a.
		assertEquals(2, group.count());
	}

	@Test
	public void statusRules() {
		ServedMap.Statuses statuses = new ServedMap.Statuses();
		// A null extent and a null spatial reference each make initialization fail with a negative
		// code of their own, and both arrive after idle.
		TestLayers.Tiled noExtent = new TestLayers.Tiled(102100, null);
		noExtent.setOnStatusChangedListener(statuses);
		noExtent.initLayer();
		TestLayers.Dynamic noReference = new TestLayers.Dynamic(null, EXTENT);
		noReference.setOnStatusChangedListener(statuses);
		noReference.initLayer();
		idle();
		assertEquals("[Tiled INITIALIZATION_FAILED -1001, Dynamic INITIALIZATION_FAILED -1002]",
				statuses.seen.toString());
		assertFalse(noExtent.isInitialized());
		// A code maps back to a STATUS whose error carries a fixed description.
		assertEquals("The ArcGISDynamicMapServicelayer can not be initialized.",
				STATUS.fromInt(-1002).getError().getDescription());

		// a map with no spatial reference takes the first layer's, and refuses a tiled layer in another
		MapView map = new MapView(RuntimeEnvironment.getApplication());
		// This map is not built with show, so the surface size is set by hand and the map starts
		// with no spatial reference.
		map.mapSurface.onSurfaceChanged(null, 500, 250);
		ServedMap.Statuses mapStatuses = new ServedMap.Statuses();
		map.setOnStatusChangedListener(mapStatuses);
		TestLayers.Tiled wgs84 = new TestLayers.Tiled(4326, new Envelope(-180, -90, 180, 90));
		wgs84.initLayer();
		TestLayers.Tiled mercator = new TestLayers.Tiled(102100, EXTENT);
		mercator.initLayer();
		TestLayers.Dynamic reprojected = new TestLayers.Dynamic(SpatialReference.create(102100), EXTENT);
		reprojected.initLayer();
		GraphicsLayer graphics = new GraphicsLayer();
		map.addLayer(wgs84);
		map.addLayer(mercator);
		map.addLayer(reprojected);
		map.addLayer(graphics);
		idle();
		// Expected order: wgs84 loads and sets the map's reference to 4326; mercator, a tiled
		// layer in a different reference, fails with -4010; the dynamic layer in that same other
		// reference still loads; the graphics layer loads; and the map reports INITIALIZED last.
		assertEquals("[Tiled LAYER_LOADED 1, Tiled INITIALIZATION_FAILED -4010, Dynamic LAYER_LOADED 1, "
				+ "GraphicsLayer LAYER_LOADED 1, MapView INITIALIZED 0]", mapStatuses.seen.toString());
		assertEquals(4326, map.getSpatialReference().getID());
		// The boundary is the first layer's extent, -180 to 180, so it is 360 wide.
		assertEquals(360, map.getMapBoundaryExtent().getWidth(), 0);
		assertNotNull(map.getCenter());

		GroupLayer group = new GroupLayer();
		group.addLayer(graphics = new GraphicsLayer());
		try {
			// A GraphicsLayer added twice to the same group throws instead of being listed twice.
			group.addLayer(graphics);
			fail("a layer twice in a group");
		} catch (IllegalArgumentException expected) {
		}
	}
}

/*
 * Tests of a WMS layer against a capabilities document and map service served by the local server
 * rule at "/wms/world". The first test adds the layer to a map and checks the capabilities the
 * layer parsed: version, layer tree, image formats, spatial references and extent. It then checks
 * the GetMap parameters that follow from the map and the effect of changing the visible layers.
 * The second test calls getImage() directly on layers built for version 1.1.1 and for 1.3.0 in
 * EPSG:4326 to check parameter names and bounding-box axis order. It also checks that a service
 * exception becomes an IOException and that an empty URL makes initialization fail.
 */
package com.esri.android.map.ogc;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.fail;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import com.esri.android.map.MapView;
import com.esri.android.map.ServedMap;
import com.esri.core.geometry.Envelope;
import com.esri.core.geometry.SpatialReference;

import java.io.IOException;
import java.util.Arrays;
import java.util.List;
import java.util.stream.Collectors;

import server.Request;
import server.StandInServer;
import server.StandInServerRule;

@RunWith(RobolectricTestRunner.class)
public class WMSLayerTest {

	private StandInServer server;
	private String url;

	@Rule
	public final StandInServerRule serverRule = new StandInServerRule(started -> server = started);

	@Before
	public void service() {
		url = server.httpUrl() + "/wms/world";
	}

	/**
	 * GetCapabilities and other requests also reach "/wms/world", so only the requests whose
	 * REQUEST parameter is GetMap are kept.
	 */
	private List<Request> getMaps() {
		return server.requests("/wms/world").stream().filter(r -> "GetMap".equals(r.param("REQUEST")))
				.collect(Collectors.toList());
	}

	private Request lastGetMap() {
		List<Request> all = getMaps();
		// Throws if there has been no GetMap yet, so each call comes after a map or getImage()
		// request.
		return all.get(all.size() - 1);
	}

	private static String box(Envelope e) {
		// Uses Java's double formatting, xmin,ymin,xmax,ymax, e.g. "-180.0,-90.0,180.0,90.0".
		return e.getXMin() + "," + e.getYMin() + "," + e.getXMax() + "," + e.getYMax();
	}

	@Test
	public void wmsOnTheMap() throws Exception {
		MapView map = ServedMap.show(new Envelope(-2e6, -1e6, 2e6, 1e6));
		WMSLayer wms = new WMSLayer(url);
		map.addLayer(wms);
		ServedMap.await(() -> !getMaps().isEmpty());

		assertEquals("1.3.0", wms.getVersion());
		WMSLayerInfo[] layers = wms.getLayers();
		// The root layer has a title but no name, and its two sublayers are the named layers that
		// appear in the GetMap LAYERS list below.
		assertNull(layers[0].getName());
		assertEquals("World", layers[0].getTitle());
		assertEquals(Arrays.asList(layers[1], layers[2]), layers[0].getSubLayers());
		assertEquals("countries", layers[1].getName());
		assertEquals("Rivers", layers[2].getTitle());
		assertArrayEquals(new String[] { "image/png", "image/jpeg" }, wms.getSupportedImageFormats());
		assertEquals(3857, wms.getSupportedSpatialReferences()[1].getID());
		assertEquals("-180.0,-90.0,180.0,90.0", box(wms.getFullExtent()));
		// the map is in web mercator, which the service also serves
		Request getMap = getMaps().get(0);
		assertEquals("countries,rivers", getMap.param("LAYERS"));
		assertEquals("EPSG:3857", getMap.param("CRS"));
		assertEquals("500x250", getMap.param("WIDTH") + "x" + getMap.param("HEIGHT"));
		// CRS is EPSG:3857, which is x first, so the box is the map's envelope in
		// xmin,ymin,xmax,ymax order.
		assertEquals("-2000000.0,-1000000.0,2000000.0,1000000.0", getMap.param("BBOX"));

		wms.setVisibleLayer(new String[] { "rivers" });
		wms.refresh();
		// Waits on the latest GetMap, because earlier ones still name both layers.
		ServedMap.await(() -> "rivers".equals(lastGetMap().param("LAYERS")));
		assertEquals(20, layers[1].retrieveLegendImage().getWidth());
	}

	@Test
	public void versionsAxisOrderAndFailures() throws Exception {
		// 1.1.1 asked in the URL (its DTD is not fetched): SRS, and boxes x first
		WMSLayer v111 = new WMSLayer(url + "?VERSION=1.1.1", SpatialReference.create(102100), true,
				new String[] { "countries" }, null, false);
		v111.initLayer();
		assertEquals("1.1.1", v111.getVersion());
		// Asking for 102100 gives the extent in web mercator, where longitude 180 projects to
		// about 20037508.34.
		assertEquals(20037508.34, v111.getFullExtent().getXMax(), 0.01);
		v111.getImage(256, 128, new Envelope(-1e6, 2e6, 3e6, 4e6));
		// Version 1.1.1 names the reference SRS and leaves CRS out, which is why CRS reads null.
		// 102100 is sent as EPSG:3857, and the box stays x first, exactly as the envelope was
		// given.
		assertEquals("1.1.1 EPSG:3857 null countries -1000000.0,2000000.0,3000000.0,4000000.0", lastGetMap().param("VERSION")
				+ " " + lastGetMap().param("SRS") + " " + lastGetMap().param("CRS") + " " + lastGetMap().param("LAYERS") + " "
				+ lastGetMap().param("BBOX"));

		// 1.3.0 in EPSG:4326: boxes latitude first
		WMSLayer v130 = new WMSLayer(url, SpatialReference.create(4326), true, null, null, false);
		v130.initLayer();
		assertEquals("-180.0,-90.0,180.0,90.0", box(v130.getFullExtent()));
		v130.getImage(256, 128, new Envelope(-10, 20, 30, 40));
		// In 1.3.0 with EPSG:4326 the box is latitude first. The envelope (-10, 20, 30, 40) is
		// sent as ymin,xmin,ymax,xmax = 20.0,-10.0,40.0,30.0.
		assertEquals("EPSG:4326 20.0,-10.0,40.0,30.0", lastGetMap().param("CRS") + " " + lastGetMap().param("BBOX"));

		// a layer the service does not have: its service exception
		v130.setVisibleLayer(new String[] { "roads" });
		try {
			v130.getImage(256, 128, new Envelope(-10, 20, 30, 40));
			fail("no such layer");
		} catch (IOException e) {
			// The text of the server's service exception becomes the IOException message.
			assertEquals("No layer roads", e.getMessage());
		}
		// no service at the URL
		WMSLayer missing = new WMSLayer(server.httpUrl() + "/wms/none", null, true, null, null, false);
		ServedMap.Statuses statuses = new ServedMap.Statuses();
		missing.setOnStatusChangedListener(statuses);
		missing.initLayer();
		ServedMap.await(() -> !statuses.seen.isEmpty());
		// With no service at the URL, initialization fails and reports the status -1002 to the
		// listener.
		assertEquals("WMSLayer INITIALIZATION_FAILED -1002", statuses.seen.get(0));
	}
}

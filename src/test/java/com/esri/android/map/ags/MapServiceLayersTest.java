/*
 * Tests the ArcGIS service layers against a server started for each test. A test builds a layer on
 * a service URL, initializes it so that the service description is read, and checks the parsed
 * metadata. It then adds the layer to a laid-out map and inspects the tile or export requests the
 * server recorded. request polls that log while running the looper, because fetches happen off the
 * test thread. statuses attaches a listener to each layer and then initializes it, collecting
 * failure codes in order. Native graphics mode gives real bitmaps, so the width of a legend image
 * can be checked.
 */
package com.esri.android.map.ags;

import static com.esri.android.map.ServedMap.idle;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import com.esri.android.map.Layer;
import com.esri.android.map.MapView;
import com.esri.android.map.ServedMap;
import com.esri.core.geometry.Envelope;
import com.esri.core.geometry.Geometry;
import com.esri.core.geometry.SpatialReference;
import com.esri.core.map.CodedValueDomain;
import com.esri.core.map.ImageServiceParameters;
import com.esri.core.map.InheritedDomain;
import com.esri.core.map.ImageServiceParameters$IMAGE_FORMAT;
import com.esri.core.map.ImageServiceParameters$PIXEL_TYPE;
import com.esri.core.map.ImageServiceParameters$RSP;
import com.esri.core.map.Legend;
import com.esri.core.map.MosaicRule;
import com.esri.core.map.RasterFunction;
import com.esri.core.map.TimeExtent;
import com.esri.core.map.TimeOptions;
import com.esri.core.symbol.SimpleMarkerSymbol;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import server.Request;
import server.StandInServer;
import server.StandInServerRule;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class MapServiceLayersTest {

	/**
	 * Set by a per-test Rule, so server.requests holds only the requests made by the current test.
	 */
	private StandInServer server;

	@Rule
	public final StandInServerRule serverRule = new StandInServerRule(started -> server = started);

	private String url(String service) {
		return server.httpUrl() + "/maps/rest/services/" + service;
	}

	/** A map of 512 x 256 px that has its surface, showing the services' extent (or nothing yet). */
	private static MapView map(boolean withExtent) {
		// Both maps are 512 x 256 px. The map given an extent has a spatial reference and view
		// from the start; the map without one gets its spatial reference from the first layer
		// added, as localTileCacheFromAFolder checks.
		return ServedMap.layOut(withExtent ? new MapView(RuntimeEnvironment.getApplication(), SpatialReference.create(102100),
				new Envelope(-1500000, 4000000, 3500000, 8000000)) : new MapView(RuntimeEnvironment.getApplication()), 512, 256);
	}

	/** Waits for the count-th request (from 1) whose path holds the part given, and returns it. */
	private Request request(String part, int count) throws InterruptedException {
		// Up to 500 rounds of about 10 ms each, roughly 5 s, running the looper every round so
		// that work posted to it can send its requests.
		for (int i = 0; i < 500; i++) {
			idle();
			List<Request> found = new ArrayList<Request>();
			for (Request r : server.requests()) {
				if (r.path.contains(part)) {
					found.add(r);
				}
			}
			if (found.size() >= count) {
				// count starts at 1 and matches are kept in log order, so a count of 2 returns the
				// second matching request.
				return found.get(count - 1);
			}
			Thread.sleep(10);
		}
		throw new AssertionError("no request " + part + " in " + server.requests());
	}

	private static long openFiles() {
		// Reads this process's open file descriptor count through the JDK's Unix operating system
		// MXBean; the cast only succeeds where that bean is provided.
		return ((com.sun.management.UnixOperatingSystemMXBean) java.lang.management.ManagementFactory
				.getOperatingSystemMXBean()).getOpenFileDescriptorCount();
	}

	private static List<Integer> statuses(Layer... layers) {
		// The list is synchronized because status callbacks may come from threads other than the
		// test's.
		final List<Integer> codes = Collections.synchronizedList(new ArrayList<Integer>());
		for (Layer layer : layers) {
			layer.setOnStatusChangedListener((source, status) -> codes.add(status.getValue()));
			// The listener is set before initLayer, so a failure that initLayer reports reaches
			// the list.
			layer.initLayer();
		}
		idle();
		return codes;
	}

	@Test
	public void tiledServiceLayerFetchesTilesAndDropsNoDataTiles() throws Exception {
		ArcGISTiledMapServiceLayer layer = new ArcGISTiledMapServiceLayer(url("World_Street_Map/MapServer"), null, false);
		layer.initLayer();
		assertTrue(layer.isInitialized());
		assertEquals("World Street Map", layer.getName());
		assertEquals("Map,Query,Data", layer.getCapabilities());
		assertEquals(4, layer.getTileInfo().getLevels());
		assertEquals(39135.75848200009, layer.getTileInfo().getResolutions()[2], 1e-9);
		assertEquals(256, layer.getTileInfo().getTileWidth());
		assertEquals(96, layer.getTileInfo().getDPI());
		assertEquals(-20037508.342787, layer.getTileInfo().getOrigin().getX(), 1e-6);
		assertEquals("Labels", layer.getLayers()[1].getName());
		assertEquals(-1500000, layer.getFullExtent().getXMin(), 0);
		// Initialization fetched the level -1 tile twice and kept an ETag in noDataTileETag. Later
		// tiles that match it are dropped, as the null returned for a tile outside the service's
		// extent shows.
		assertEquals(server.requests("/maps/rest/services/World_Street_Map/MapServer/tile/-1/0/0").size(), 2);
		assertNotNull(layer.noDataTileETag);

		MapView map = map(true);
		map.addLayer(layer);
		// Adding the layer must start tile requests at level 3 for this map's view.
		assertNotNull(request("/World_Street_Map/MapServer/tile/3/", 1));
		assertTrue(layer.getTile(2, 2, 1).length > 0); // in the service's extent
		assertNull(layer.getTile(2, 0, 3)); // outside: the no-data tile is dropped
	}

	@Test
	public void dynamicServiceLayerExportsTheVisibleLayers() throws Exception {
		ArcGISDynamicMapServiceLayer layer = new ArcGISDynamicMapServiceLayer(url("Cities/MapServer"), null, null, false);
		layer.initLayer();
		assertEquals(2, layer.getLayers().length);
		assertEquals(4, layer.getAllLayers().length);
		assertEquals("Towns", layer.getLayers()[0].getLayers()[1].getName());
		layer.setLayerDefinitions(Collections.singletonMap(2, "POP > 1000"));

		MapView map = map(true);
		map.addLayer(layer);
		Request export = request("/Cities/MapServer/export", 1);
		assertEquals("hide:1", export.param("layers")); // Capitals are hidden by default
		assertEquals("{\"2\":\"POP > 1000\"}", export.param("layerDefs"));
		assertEquals("512,256", export.param("size"));
		assertEquals("image", export.param("f"));
		assertEquals("102100", export.param("imageSR"));

		layer.getAllLayers()[1].setVisible(true);
		layer.refresh();
		// Making sublayer 1 visible and refreshing sends a second export whose hide list is empty.
		assertEquals("hide:", request("/Cities/MapServer/export", 2).param("layers"));
	}

	@Test
	public void timeAwareServiceFiltersItsExport() throws Exception {
		ArcGISDynamicMapServiceLayer layer = new ArcGISDynamicMapServiceLayer(url("Cities/MapServer"), null, null, false);
		layer.initLayer();
		assertTrue(layer.isTimeAware());
		assertEquals(946684800000L, layer.getTimeExtent().getStartTime());
		assertEquals(1577836800000L, layer.getTimeExtent().getEndTime());

		MapView map = map(true);
		map.addLayer(layer);
		request("/Cities/MapServer/export", 1);
		// Setting time options and a time interval causes a second export. It must carry the
		// interval as start,end in milliseconds and the options as JSON keyed by sublayer id.
		layer.setTimeOptions(Collections.singletonMap(3, new TimeOptions(false, true, 2, "esriTimeUnitsYears")));
		layer.setTimeInterval(new TimeExtent(978307200000L, 1009843200000L));
		Request export = request("/Cities/MapServer/export", 2);
		assertEquals("978307200000,1009843200000", export.param("time"));
		assertEquals("{\"3\":{\"useTime\":false,\"timeDataCumulative\":true,\"timeOffset\":2,\"timeOffsetUnits\":\"esriTimeUnitsYears\"}}",
				export.param("layerTimeOptions"));
	}

	@Test
	public void imageServiceLayerSendsItsImageOptions() throws Exception {
		ImageServiceParameters options = new ImageServiceParameters();
		options.setFormat(ImageServiceParameters$IMAGE_FORMAT.PNG);
		options.setBandIds(new int[] { 2, 1, 0 });
		options.setInterpolation(ImageServiceParameters$RSP.RSP_BILINEAR_INTERPOLATION);
		options.setMosaicRule(new MosaicRule("esriMosaicLockRaster", null, new int[] { 7 }));
		options.setRenderingRule(new RasterFunction("Hillshade", Collections.<String, Object> singletonMap("Azimuth", 315)));
		ArcGISImageServiceLayer layer = new ArcGISImageServiceLayer(url("Elevation/ImageServer"), options, null, false);
		layer.initLayer();
		assertEquals(3, layer.getBandCount());
		assertEquals(ImageServiceParameters$PIXEL_TYPE.U8, layer.getPixelType());
		assertEquals(8000000, layer.getFullExtent().getYMax(), 0);
		assertEquals("Stand-in imagery", layer.getCopyrightText());

		MapView map = map(true);
		map.addLayer(layer);
		Request export = request("/Elevation/ImageServer/exportImage", 1);
		// Each option set on ImageServiceParameters must appear in the export: the enum values
		// under the service's own names, and the mosaic and rendering rules as JSON.
		assertEquals("png", export.param("format"));
		assertEquals("2,1,0", export.param("bandIds"));
		assertEquals("RSP_BilinearInterpolation", export.param("interpolation"));
		assertEquals("{\"mosaicMethod\":\"esriMosaicLockRaster\",\"lockRasterIds\":[7]}", export.param("mosaicRule"));
		assertEquals("{\"rasterFunction\":\"Hillshade\",\"rasterFunctionArguments\":{\"Azimuth\":315}}",
				export.param("renderingRule"));
		assertEquals("512,256", export.param("size"));
	}

	@Test
	public void localTileCacheFromAFolder() {
		// A relative path, resolved against the directory the tests run from.
		File folder = new File("src/test/resources/tilecache/v101/Layers");
		ArcGISLocalTiledLayer layer = new ArcGISLocalTiledLayer("file://" + folder.getAbsolutePath());
		assertTrue(layer.isInitialized());
		assertEquals(102100, layer.getDefaultSpatialReference().getID());
		assertEquals(new Envelope(-1500000, 4000000, 3500000, 8000000).getYMin(), layer.getFullExtent().getYMin(), 0);
		assertEquals(3500000, layer.getFullExtent().getXMax(), 0);
		List<ArcGISLayerInfo> layers = layer.getLayers();
		assertEquals("Roads", layers.get(0).getName());
		assertEquals("Labels", layers.get(1).getName());
		assertEquals("Road", layers.get(0).getLegend().get(0).getLabel());
		// each reading of the description closes its file
		long open = openFiles();
		// Reading the description 40 times must open fewer than 20 new descriptors. This leaves
		// room for unrelated activity while showing that the description files are not left open.
		for (int i = 0; i < 40; i++) {
			layer.getLayers();
		}
		assertTrue(openFiles() < open + 20);

		// This map has no extent, so after the layer is added the map must be loaded and must take
		// the layer's spatial reference.
		MapView map = map(false);
		map.addLayer(layer);
		idle();
		assertTrue(map.isLoaded());
		assertEquals(102100, map.getSpatialReference().getID());
	}

	@Test
	public void legendPopupsAndLayerMetadata() {
		ArcGISDynamicMapServiceLayer layer = new ArcGISDynamicMapServiceLayer(url("Cities/MapServer"), null, null, false);
		layer.initLayer();
		assertTrue(layer.retrieveLegendInfo());
		List<Legend> legend = layer.getAllLayers()[1].getLegend();
		assertEquals("National", legend.get(0).getLabel());
		assertEquals(Arrays.asList("2"), legend.get(1).getValues());
		assertEquals(20, legend.get(0).getImage().getWidth());
		assertEquals("Town", layer.getAllLayers()[2].getLegend().get(0).getLabel());
		assertNull(layer.getAllLayers()[3].getLegend()); // no description, no legend

		ArcGISPopupInfo popup = layer.createPopupInfo(1);
		assertEquals(Arrays.asList("FID", "NAME", "KIND", "POP", "FOUNDED"), new ArrayList<String>(popup.getFieldInfos().keySet()));
		assertEquals("City name", popup.getFieldInfos().get("NAME").getLabel());
		assertEquals("Capitals", popup.getLayerName());
		assertEquals(50000000, popup.getMinScale(), 0);
		assertEquals("FID", popup.getObjectIdField()); // the OID field, as the description names none
		assertEquals(Geometry.Type.POINT, popup.getGeometryType());
		assertEquals(50, popup.getField("founded").getFieldType());
		// Field lookups ignore case here: "founded" and "Kind" find FOUNDED and KIND.
		assertEquals("Regional", ((CodedValueDomain) popup.getField("Kind").getDomain()).getCodedValues().get("2"));
		assertEquals("CREATOR", popup.getEditFieldsInfo().getCreatorField());
		assertEquals("Regional capital", popup.getType("2").getTemplates()[0].getName());
		// POP's domain for type 1 is an InheritedDomain, so the type takes the domain from the
		// field.
		assertTrue(popup.getType("1").getDomains().get("POP") instanceof InheritedDomain);
		SimpleMarkerSymbol symbol = (SimpleMarkerSymbol) popup.createSymbolFromTemplate(popup.getType("1").getTemplates()[0]);
		assertEquals(0xffc80000, symbol.getColor());
	}

	@Test
	public void sublayerVisibilityNeedsEveryAncestorAndLegendExclusionFollowsTheTopLayer() throws Exception {
		ArcGISDynamicMapServiceLayer leafOnly = new ArcGISDynamicMapServiceLayer(url("Cities/MapServer"), new int[] { 2 }, null, false);
		ArcGISDynamicMapServiceLayer withGroup = new ArcGISDynamicMapServiceLayer(url("Cities/MapServer"), new int[] { 2, 0 },
				new int[] { 0 }, null, false);
		leafOnly.initLayer();
		withGroup.initLayer();
		MapView map = map(true);
		map.addLayer(leafOnly);
		map.addLayer(withGroup);
		Envelope extent = new Envelope(0, 5000000, 1000000, 6000000);
		// getImage is called directly at 100 x 100 px, giving one export per layer that can be
		// told apart from the map's own 512,256 exports by its size.
		leafOnly.getImage(100, 100, extent);
		withGroup.getImage(100, 100, extent);
		List<String> sent = new ArrayList<String>();
		for (Request export : server.requests("/maps/rest/services/Cities/MapServer/export")) {
			sent.add(export.param("size") + " " + export.param("layers"));
		}
		// leafOnly hides sublayer 2 along with 1 and 3, because group 0 above it is not visible.
		// With 0 made visible as well, withGroup hides only 1 and 3.
		assertTrue(sent.toString(), sent.containsAll(Arrays.asList("100,100 hide:1,2,3", "100,100 hide:1,3")));
		// Leaving 0 out of the legend also removes sublayer 2 under it but not sublayer 3, and
		// leafOnly leaves nothing out.
		assertFalse(withGroup.getAllLayers()[2].isShowLegend());
		assertTrue(withGroup.getAllLayers()[3].isShowLegend());
		assertTrue(leafOnly.getAllLayers()[2].isShowLegend());
	}

	@Test
	public void failuresReportTheirStatusCodes() throws Exception {
		ArcGISTiledMapServiceLayer untiled = new ArcGISTiledMapServiceLayer(url("Cities/MapServer"), null, false);
		ArcGISTiledMapServiceLayer missingTiled = new ArcGISTiledMapServiceLayer(url("Nowhere/MapServer"), null, false);
		ArcGISDynamicMapServiceLayer missingDynamic = new ArcGISDynamicMapServiceLayer(url("Nowhere/MapServer"), null, null, false);
		ArcGISImageServiceLayer missingImage = new ArcGISImageServiceLayer(url("Nowhere/ImageServer"), null, null, false);
		ArcGISLocalTiledLayer missingCache = new ArcGISLocalTiledLayer("file:///nowhere/v101/Layers", false);
		ArcGISLocalTiledLayer noHandle = new ArcGISLocalTiledLayer("file://" + new File("src/test/resources/tilecache/v101/Layers")
				.getAbsolutePath(), false) {
			@Override
			protected long create() {
				return 0; // the runtime could not make the layer
			}
		};
		// The codes come in the order the layers were given, and a tiled layer on a service with
		// no tiles fails with the same code as one on a missing service.
		assertEquals(Arrays.asList(-1001, -1001, -1002, -1002, -1001, -1000),
				statuses(untiled, missingTiled, missingDynamic, missingImage, missingCache, noHandle));
		assertFalse(untiled.isInitialized() || missingDynamic.isInitialized() || missingCache.isInitialized());

		// an image option the service refuses: the text reply to an image request fails the fetch
		ArcGISImageServiceLayer image = new ArcGISImageServiceLayer(url("Elevation/ImageServer"), null, null, false);
		image.initLayer();
		// The service refuses band 5, so getImage must throw, and the layer still keeps the band
		// ids it was given.
		image.setBandIds(new int[] { 5 });
		map(true).addLayer(image);
		try {
			image.getImage(100, 100, new Envelope(0, 5000000, 1000000, 6000000));
			fail();
		} catch (Exception expected) {
			assertTrue(expected.getMessage(), expected.getMessage().contains("content type text"));
		}
		assertArrayEquals(new int[] { 5 }, image.getBandIds());
	}
}

/*
 * Robolectric tests of CSV, KML and feature layers and of the attachment manager, against a local
 * StandInServer that the class rule starts once for the whole class, with files written to a
 * temporary folder for each test. Most tests put layers in a map from ServedMap.show(EXTENT),
 * start them, and then await conditions, because loading runs off the test thread. The helpers
 * build CSV layers with a fixed "lon" field and read graphics by their position in graphic id
 * order.
 */
package com.esri.android.map;

import static com.esri.android.map.ServedMap.EXTENT;
import static com.esri.android.map.ServedMap.await;
import static com.esri.android.map.ServedMap.idle;
import static com.esri.android.map.ServedMap.show;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import org.junit.ClassRule;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import com.esri.android.map.ags.ArcGISFeatureLayer;
import com.esri.android.map.ogc.KMLLayer;
import com.esri.core.geometry.Point;
import com.esri.core.geometry.Polygon;
import com.esri.core.geometry.SpatialReference;
import com.esri.core.map.AttachmentInfo;
import com.esri.core.map.Graphic;
import com.esri.core.symbol.SimpleMarkerSymbol;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

import runtime.ShadowGraphicsLayer;
import server.StandInServer;
import server.StandInServerRule;
import unnamed.CSVParseCallback;

@RunWith(RobolectricTestRunner.class)
public class FeatureLayersTest {

	static final SpatialReference WEB_MERCATOR = SpatialReference.create(102100);
	static StandInServer server;

	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	@ClassRule
	public static final StandInServerRule serverRule = new StandInServerRule(started -> server = started);

	/**
	 * The latitude field is a parameter so that a test can pass null; the longitude field is
	 * always "lon".
	 */
	static CSVLayer csv(String url, String latitude) {
		CSVLayer$CSVConfig config = new CSVLayer$CSVConfig();
		config.url = url;
		config.latitudeField = latitude;
		config.longitudeField = "lon";
		config.columnDelimiter = ",";
		return new CSVLayer(url, config);
	}

	File write(String name, String text) throws Exception {
		File file = tmp.newFile(name);
		Files.write(file.toPath(), text.getBytes(StandardCharsets.UTF_8));
		return file;
	}

	/**
	 * index counts positions in the array returned by getGraphicIDs.
	 */
	static Graphic graphic(GraphicsLayer layer, int index) {
		return layer.getGraphic(layer.getGraphicIDs()[index]);
	}

	@Test
	public void csvLayersFromFileAndUrl() throws Exception {
		MapView map = show(EXTENT);
		// The quoted "B, x" keeps its comma, so this file gives exactly two graphics.
		final CSVLayer local = csv(write("p.csv", "name,lat,lon\nA,10,20\n\"B, x\",30,40\n").toURI().toString(), "lat");
		final CSVLayer remote = csv(server.httpUrl() + "/features/files/points.csv", "lat");
		map.addLayer(local);
		map.addLayer(remote);
		local.initializeInBackground();
		remote.initializeInBackground();
		await(() -> local.getGraphicIDs().length == 2 && remote.getGraphicIDs().length == 3);

		Graphic b = graphic(local, 1);
		assertEquals("B, x", b.getAttributeValue("name"));
		assertEquals(30.0, b.getAttributeValue("lat"));
		Point p = (Point) b.getGeometry();
		// Longitude 40 and latitude 30 projected to Web Mercator: x = 40 × 111319.49 = 4452779.63,
		// and y = 3503549.84.
		assertEquals(4452779.63, p.getX(), 0.01);
		assertEquals(3503549.84, p.getY(), 0.01);
		assertEquals("Tower \"north\"", graphic(remote, 2).getAttributeValue("name"));
		assertEquals(12.0, graphic(remote, 1).getAttributeValue("visits"));
		// The downloaded copy of the remote file no longer exists once it has been parsed.
		assertFalse(remote.csvFile.exists());
	}

	@Test
	public void kmlLayersFromUrlKmzAndFile() throws Exception {
		MapView map = show(EXTENT);
		final KMLLayer kml = new KMLLayer(server.httpUrl() + "/features/files/places.kml", WEB_MERCATOR, false);
		map.addLayer(kml);
		// initLayer runs synchronously here, so the assertions can follow it directly.
		kml.initLayer();
		assertTrue(kml.isInitialized());
		assertEquals(2, kml.pointLayer.getGraphicIDs().length);
		assertEquals(1, kml.lineLayer.getGraphicIDs().length);
		Graphic pier = graphic(kml.pointLayer, 0);
		assertEquals("Pier", pier.getAttributeValue("name"));
		assertEquals(0xffff0000, ((SimpleMarkerSymbol) pier.getSymbol()).getColor());
		// 1113194.91 is 10 × 111319.49, that is, 10 degrees east in Web Mercator.
		assertEquals(1113194.91, ((Point) pier.getGeometry()).getX(), 0.01);
		assertEquals(7, ((Polygon) graphic(kml.polygonLayer, 0).getGeometry()).getPointCount());
		assertEquals(1, kml.groundOverlays.size());
		assertEquals(1, kml.networkLinkInfos.size());
		// The first four child layers are, in order: the ground overlay, then polygons, lines and
		// points; any further children are ignored.
		assertArrayEquals(new Layer[] { kml.groundOverlays.get(0), kml.polygonLayer, kml.lineLayer, kml.pointLayer },
				Arrays.copyOf(kml.getLayers(), 4));

		// the network link becomes a child layer once the map reports the spatial reference, and
		// its document is read again every second, for the view shown
		await(() -> kml.childLayers.size() == 1 && server.requests("/features/link").size() >= 2
				&& kml.childLayers.get(0).pointLayer != null);
		KMLLayer boats = kml.childLayers.get(0);
		assertEquals("Boats", boats.getName());
		// The first request for the link carries the shown view as its BBOX parameter.
		assertTrue(server.requests("/features/link").get(0).param("BBOX").startsWith("-0.0089"));
		kml.recycle();

		// a link with a query and no view format asks for it after "?"
		final KMLLayer queried = new KMLLayer(write("q.kml", "<kml><NetworkLink><Link><href>" + server.httpUrl()
				+ "/features/link</href><httpQuery>BBOX=1,2,3,4</httpQuery></Link></NetworkLink></kml>").toURI().toString(), WEB_MERCATOR, false);
		// The file's link has an httpQuery and no view format, so its BBOX is sent after "?".
		map.addLayer(queried);
		queried.initLayer();
		await(() -> queried.childLayers.size() == 1 && queried.childLayers.get(0).pointLayer != null);

		KMLLayer kmz = new KMLLayer(server.httpUrl() + "/features/files/places.kmz", WEB_MERCATOR, false);
		kmz.initLayer();
		// The ground overlay's image is read from inside the KMZ archive, byte for byte.
		assertArrayEquals(Files.readAllBytes(new File("stubs/server/data/features/files/overlay.png").toPath()),
				kmz.groundOverlays.get(0).getItems()[0].image);
		assertEquals(2, kmz.pointLayer.getGraphicIDs().length);

		File file = write("a.kml", "<kml><Placemark><Point><coordinates>1,2</coordinates></Point></Placemark></kml>");
		KMLLayer local = new KMLLayer(file.toURI().toString(), SpatialReference.create(4326), false);
		local.initLayer();
		// In WGS84 nothing is projected, so the coordinates "1,2" give y = 2.
		assertEquals(2, ((Point) graphic(local.pointLayer, 0).getGeometry()).getY(), 0);
	}

	@Test
	public void attachmentsListedAndDownloaded() throws Exception {
		AttachmentManager manager = new AttachmentManager(RuntimeEnvironment.getApplication(), server.httpUrl()
				+ "/features/Incidents/FeatureServer/0", null, tmp.newFolder());
		final List<String> events = new CopyOnWriteArrayList<String>();
		manager.retrieveAttachmentInfos(1, new AttachmentManager$AttachmentRetrievalListener() {
			@Override
			public void onAttachmentRetrieving() {
				events.add("retrieving");
			}

			@Override
			public void onAttachmentRetrieved(List<AttachmentInfo> infos) {
				List<String> names = new ArrayList<String>();
				for (AttachmentInfo info : infos) {
					names.add(info.getId() + " " + info.getName() + " " + info.getContentType());
				}
				events.add("retrieved " + names);
			}
		});
		// Two events are expected: retrieving, then retrieved with both attachment infos.
		await(() -> events.size() == 2);
		assertEquals("[retrieving, retrieved [1 notes.txt text/plain, 2 photo.png image/png]]", events.toString());

		final List<Object> downloads = new CopyOnWriteArrayList<Object>();
		AttachmentManager$AttachmentDownloadListener listener = new AttachmentManager$AttachmentDownloadListener() {
			@Override
			public void onAttachmentDownloading() {
				downloads.add("downloading");
			}

			@Override
			public void onAttachmentDownloaded(File file) {
				downloads.add(file);
			}

			@Override
			public void onAttachmentDownloadFailed(Exception exception) {
				downloads.add(exception);
			}
		};
		manager.downloadAttachment(1, 2, "image/png", listener);
		await(() -> downloads.size() == 2);
		assertEquals("downloading", downloads.get(0));
		File file = (File) downloads.get(1);
		// Downloaded files go into the manager's download directory.
		assertEquals(manager.getAttachmentDownloadDir(), file.getParentFile());
		assertArrayEquals(Files.readAllBytes(new File("stubs/server/data/features/Incidents/attachments/1/2-photo.png")
				.toPath()), Files.readAllBytes(file.toPath()));

		// No attachment 9 exists, so the listener receives downloading and then an exception,
		// bringing the list to four entries.
		manager.downloadAttachment(1, 9, "image/png", listener);
		await(() -> downloads.size() == 4);
		assertTrue(downloads.get(3) instanceof Exception);
	}

	@Test
	public void mapRefreshAndClearReachFeatureLayers() throws Exception {
		MapView map = show(EXTENT);
		File file = write("p.csv", "name,lat,lon\nA,10,20\n");
		final CSVLayer layer = csv(file.toURI().toString(), "lat");
		KMLLayer kml = new KMLLayer(write("a.kml", "<kml><Placemark><Point><coordinates>1,2</coordinates></Point>"
				+ "</Placemark></kml>").toURI().toString(), WEB_MERCATOR, false);
		map.addLayer(layer);
		map.addLayer(kml);
		layer.initLayer();
		kml.initLayer();
		await(() -> layer.getGraphicIDs().length == 1);

		// The appended text starts with a newline, which leaves a blank line; that line gives no
		// graphic, so the refresh triggered by centerAt should find exactly two records.
		Files.write(file.toPath(), "\nB,30,40\n".getBytes(StandardCharsets.UTF_8), java.nio.file.StandardOpenOption.APPEND);
		map.centerAt(new Point(100, 100), false);
		await(() -> layer.getGraphicIDs().length == 2);

		// Detaching the map from its window clears the CSV layer's graphics and hides the KML
		// layer.
		shadowOf(map).callOnDetachedFromWindow();
		assertEquals(0, layer.getGraphicIDs().length);
		assertFalse(kml.isVisible());
	}

	@Test
	public void csvRulesAndFailures() throws Exception {
		ServedMap.Statuses statuses = new ServedMap.Statuses();
		CSVLayer missing = csv("file:///none.csv", null);
		missing.setOnStatusChangedListener(statuses);
		missing.initLayer();
		CSVLayer ftp = csv("ftp://127.0.0.1/p.csv", "lat");
		ftp.setOnStatusChangedListener(statuses);
		ftp.initLayer();
		idle();
		assertFalse(missing.isInitialized() || ftp.isInitialized());
		// A missing file and an ftp URL both fail with the same code, -1004.
		assertEquals("[CSVLayer INITIALIZATION_FAILED -1004, CSVLayer INITIALIZATION_FAILED -1004]",
				statuses.seen.toString());

		// a record with another field count or a latitude that is no number is left out; batches
		final List<String> batches = new ArrayList<String>();
		CSVParseCallback callback = new CSVParseCallback() {
			@Override
			public void onBatchParsed(List<Point> points, List<Map<String, Object>> attributes) {
				batches.add(points.size() + " " + (attributes.isEmpty() ? "" : attributes.get(0).get("name")));
			}
		};
		callback.batchSize = 2;
		// With batches of 2: A is kept, B is dropped for its non-numeric latitude, C for having
		// two fields, and D and E are kept. That gives batches A,D and then E, each reported by
		// its first name. The spaces around ";" in the delimiter argument do not stop the split.
		CSVLayer.parseFile(write("r.csv", "name;lat;lon\nA;1;2\nB;x;3\nC;4\nD;5;6\nE;7;8\n"), null, "lat", "lon", " ; ",
				callback, false);
		assertEquals("[2 A, 1 E]", batches.toString());
		// a pipe delimits like any other character
		batches.clear();
		// The pipe inside quotes stays in the value, and as a delimiter it splits like a plain
		// character.
		CSVLayer.parseFile(write("p.csv", "name|lat|lon\n\"A|x\"|1|2\n"), null, "lat", "lon", "|", callback, false);
		assertEquals("[1 A|x]", batches.toString());
	}

	@Test
	public void failedFeatureQuery() throws Exception {
		MapView map = show(EXTENT);
		ServedMap.Statuses statuses = new ServedMap.Statuses();
		ArcGISFeatureLayer layer = new ArcGISFeatureLayer(server.httpUrl() + "/features/None/FeatureServer/0", null, null,
				null, true);
		layer.setOnStatusChangedListener(statuses);
		map.addLayer(layer);
		// No service exists at this path, so initialization fails with -1004 and the layer holds
		// no graphics.
		await(() -> statuses.seen.contains("ArcGISFeatureLayer INITIALIZATION_FAILED -1004"));
		assertEquals(0, layer.getGraphicIDs().length);
	}

	/** The graphics of the layer that the runtime draws. */
	static int drawn(GraphicsLayer layer) {
		// -1 stands for a missing layer, so it differs from a layer that draws nothing.
		return layer == null ? -1 : ShadowGraphicsLayer.drawn(layer.getID()).size();
	}

	@Test
	public void kmlFolderVisibilityAndFailures() throws Exception {
		MapView map = show(EXTENT);
		KMLLayer kml = new KMLLayer(server.httpUrl() + "/features/files/places.kml", WEB_MERCATOR, false);
		map.addLayer(kml);
		// With only folder id 0 listed before initialization, none of the placemarks is drawn and
		// the ground overlay is hidden.
		kml.setServiceInfo(Arrays.asList(0));
		kml.initLayer();
		assertFalse(kml.groundOverlays.get(0).isVisible());
		// the runtime draws none of the hidden folder's placemarks; shown again, all of them
		assertEquals(Arrays.asList(0, 0, 0), Arrays.asList(drawn(kml.pointLayer), drawn(kml.lineLayer), drawn(kml.polygonLayer)));
		await(() -> kml.childLayers.size() == 1);
		kml.setServiceInfo(Arrays.asList(0, 1));
		kml.refresh();
		// Listing folders 0 and 1 and refreshing brings everything back: 2 points, 1 line and 1
		// polygon.
		await(() -> drawn(kml.pointLayer) == 2 && drawn(kml.lineLayer) == 1 && drawn(kml.polygonLayer) == 1);
		assertTrue(kml.groundOverlays.get(0).isVisible());
		kml.recycle();

		ServedMap.Statuses statuses = new ServedMap.Statuses();
		KMLLayer missing = new KMLLayer(server.httpUrl() + "/features/files/none.kml", WEB_MERCATOR, false);
		missing.setOnStatusChangedListener(statuses);
		missing.initLayer();
		idle();
		assertFalse(missing.isInitialized());
		assertNull(missing.pointLayer);
		// A missing KML fails with -1008, unlike CSV's -1004, and its point layer is never
		// created.
		assertEquals("[KMLLayer INITIALIZATION_FAILED -1008]", statuses.seen.toString());
	}
}

/*
 * Opens web maps from the test server through the MapView constructors that take a web map URL or
 * a WebMap. Each test checks the layers that were built, the additions and errors passed to
 * OnWebMapLoadListener, the status codes, and the initial view. A Recorder is both the listener
 * and the script: each load error takes the next queued MapLoadAction, and when none are left the
 * layer is skipped. This lets the same web map be opened with cancel, skip and retry answers.
 * awaitOpened polls the map's web map task, and the checks run once that task has finished.
 */
package com.esri.android.map;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.os.AsyncTask;

import org.junit.ClassRule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import com.esri.android.map.ags.ArcGISFeatureLayer;
import com.esri.android.map.event.MapLoadAction;
import com.esri.android.map.event.OnStatusChangedListener;
import com.esri.android.map.event.OnWebMapLoadListener;
import com.esri.core.geometry.Envelope;
import com.esri.core.geometry.GeometryEngine;
import com.esri.core.geometry.Point;
import com.esri.core.geometry.SpatialReference;
import com.esri.core.internal.io.handler.TokenHttpHandler;
import com.esri.core.internal.util.JsonSupport;
import com.esri.core.io.UserCredentials;
import com.esri.core.map.Graphic;
import com.esri.core.portal.BaseMap;
import com.esri.core.portal.PortalTest;
import com.esri.core.portal.WebMap;
import com.esri.core.portal.WebMapLayer;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Queue;
import java.util.concurrent.ConcurrentLinkedQueue;
import java.util.concurrent.CopyOnWriteArrayList;

import org.codehaus.jackson.JsonParser;

import server.StandInServer;
import server.StandInServerRule;
import unnamed.WebMapLayerListener;

@RunWith(RobolectricTestRunner.class)
public class WebMapTest {
	/**
	 * Static because the ClassRule starts one server for the whole class and stores it here before
	 * any test runs.
	 */
	static StandInServer server;

	@ClassRule
	public static final StandInServerRule serverRule = new StandInServerRule(started -> server = started);

	/** Records what the map reports; answers load errors with the actions queued, else skips. */
	static class Recorder implements OnWebMapLoadListener {
		final List<String> added = new CopyOnWriteArrayList<String>();
		final List<String> errors = new CopyOnWriteArrayList<String>();
		/**
		 * Answers are taken in order, one for each load error; once the queue is empty,
		 * onWebMapLoadError answers by skipping the layer.
		 */
		final Queue<MapLoadAction<UserCredentials>> answers = new ConcurrentLinkedQueue<MapLoadAction<UserCredentials>>();
		/** The status codes reported to the map's listener, for the map and its layers. */
		final List<Integer> statuses = new CopyOnWriteArrayList<Integer>();

		Recorder answer(MapLoadAction.Action action, String user) {
			// A null user gives an action with no credentials, which is what cancelling and
			// skipping are given here.
			answers.add(new MapLoadAction<UserCredentials>(action, user == null ? null : PortalTest.credentials(user)));
			return this;
		}

		@Override
		public void onWebMapLayerAdd(MapView map, WebMap webMap, WebMapLayer webMapLayer, Layer layer, UserCredentials key) {
			// Recorded as the title, or as title:user when credentials came with the layer, so a
			// test can see which user a layer was opened as.
			added.add(webMapLayer.getTitle() + (key == null ? "" : ":" + key.getUserName()));
		}

		@Override
		public MapLoadAction<UserCredentials> onWebMapLoadError(MapView map, WebMap webMap, WebMapLayer webMapLayer,
				Layer layer, Throwable error, UserCredentials credentials) {
			// A null webMapLayer means the web map itself failed to load, and it is recorded as
			// "web map".
			errors.add((webMapLayer == null ? "web map" : webMapLayer.getTitle())
					+ (credentials == null ? "" : ":" + credentials.getUserName()));
			MapLoadAction<UserCredentials> answer = answers.poll();
			return answer != null ? answer
					: new MapLoadAction<UserCredentials>(MapLoadAction.Action.CONTINUE_OPEN_AND_SKIP_CURRENT_LAYER, null);
		}
	}

	/** Lays the map out at 500 x 250 and gives its surface that size, its statuses going to the recorder. */
	static MapView show(MapView map, final Recorder recorder) {
		return ServedMap.layOut(listen(map, recorder), 500, 250);
	}

	/**
	 * Sets the status listener without laying the map out, so a test can watch the statuses that
	 * come before the map has a size.
	 */
	static MapView listen(MapView map, final Recorder recorder) {
		map.setOnStatusChangedListener(new OnStatusChangedListener() {
			private static final long serialVersionUID = 1L;

			@Override
			public void onStatusChanged(Object source, STATUS status) {
				recorder.statuses.add(status.getValue());
			}
		});
		return map;
	}

	/**
	 * Runs the main looper until the web map's layer task has finished (or, held only weakly by the
	 * map once done, is gone) and its layers are reported.
	 */
	static void awaitOpened(MapView map) throws InterruptedException {
		long end = System.currentTimeMillis() + 30000;
		// Waits up to 30 s of real time, running the looper about every 20 ms, because the task's
		// background work runs on real threads and not on the looper's clock.
		while (System.currentTimeMillis() < end) {
			ServedMap.idle();
			WebMapLayerListener task = map.mapSurface.webMapTask.get();
			if (task == null || task.getStatus() == AsyncTask.Status.FINISHED) {
				// A last idle runs whatever the task's completion posted to the looper before the
				// caller inspects the map.
				ServedMap.idle();
				return;
			}
			Thread.sleep(20);
		}
		throw new AssertionError("the web map did not open");
	}

	static List<String> describe(Layer[] layers) {
		List<String> found = new ArrayList<String>();
		for (Layer layer : layers) {
			found.add(layer.getClass().getSimpleName() + " " + layer.getTitle());
		}
		return found;
	}

	@Test
	public void opensWebMapByUrl() throws Exception {
		Recorder recorder = new Recorder();
		MapView map = show(new MapView(RuntimeEnvironment.getApplication(),
				server.httpUrl() + "/home/item.html?webmap=wm4", null, null, null, recorder), recorder);
		awaitOpened(map);

		Layer[] layers = map.getLayers();
		assertEquals(Arrays.asList("ArcGISTiledMapServiceLayer Streets", "ArcGISDynamicMapServiceLayer Cities",
				"ArcGISImageServiceLayer Elevation_ImageServer", "CSVLayer Stations", "WMSLayer Rivers", "KMLLayer Places",
				"ArcGISFeatureLayer Notes", "ArcGISFeatureLayer Incidents"), describe(layers));
		// The layers are compared in map order, but the listener's additions are sorted first, so
		// the order of its calls does not matter.
		List<String> reported = new ArrayList<String>(recorder.added);
		reported.sort(null);
		assertEquals(Arrays.asList("Cities", "Elevation_ImageServer", "Incidents", "Notes", "Places", "Rivers", "Stations",
				"Streets"), reported);
		// the feature service's layer reads its features, in the map's spatial reference
		ArcGISFeatureLayer incidents = (ArcGISFeatureLayer) layers[7];
		// The feature layer's graphics are awaited separately, because the layer can be in the map
		// before its three features arrive.
		ServedMap.await(() -> incidents.getGraphicIDs().length == 3);
		Graphic flood = incidents.getGraphic(incidents.getGraphicIDs()[0]);
		assertEquals("Flood", flood.getAttributeValue("TYPE"));
		assertEquals(261600.80, ((Point) flood.getGeometry()).getX(), 0.01);
		// The base layer flag, hidden visibility and 0.8 opacity come from each layer's entry in
		// the web map; the map's first reported status must be INITIALIZED.
		assertTrue(layers[0].isWebMapBaselayer() && !layers[1].isWebMapBaselayer());
		assertFalse(layers[2].isVisible());
		assertEquals(0.8f, layers[1].getOpacity(), 1e-6);
		assertEquals(OnStatusChangedListener.STATUS.INITIALIZED.getValue(), (int) recorder.statuses.get(0));

		// The initial extent is given in 4326 and projected to 102100. The map's center must equal
		// that extent's center, and the projected width spread over the 500 px map gives the
		// expected resolution.
		Envelope initial = (Envelope) GeometryEngine.project(new Envelope(-5, 40, 25, 55), SpatialReference.create(4326),
				SpatialReference.create(102100));
		Point center = map.getCenter();
		assertEquals(initial.getCenter().getX(), center.getX(), 1e-3);
		assertEquals(initial.getCenter().getY(), center.getY(), 1e-3);
		assertEquals(initial.getWidth() / 500, map.getResolution(), 1e-6);
	}

	/** A Bing Maps base map in place of the web map's, with the map's app id as its key. */
	@Test
	public void opensWebMapWithAnotherBaseMap() throws Exception {
		WebMap webMap = PortalTest.load(server.httpUrl() + "/home/item.html?webmap=wm1");
		JsonParser parser = JsonSupport.createParser(
				"{\"title\": \"Roads\", \"baseMapLayers\": [{\"title\": \"\", \"type\": \"BingMapsRoad\"}]}");
		// nextToken moves the parser onto the opening object before BaseMap.fromJson reads it.
		parser.nextToken();
		// the Bing Maps host is reached through the proxy setting
		TokenHttpHandler.setProxy("127.0.0.1", server.proxyPort());
		try {
			Recorder recorder = new Recorder();
			MapView map = show(new MapView(RuntimeEnvironment.getApplication(), webMap, BaseMap.fromJson(parser),
					"stand-in-bing-key", recorder), recorder);
			awaitOpened(map);

			// the roads service of wm1 is not served: the listener is asked and the layer skipped
			assertEquals(Arrays.asList("F_Roads_MapServer"), recorder.errors);
			assertEquals(Arrays.asList("BingMapsLayer Roads", "ArcGISFeatureLayer Notes"), describe(map.getLayers()));
			assertTrue(map.getLayers()[0].isWebMapBaselayer());
			assertEquals(Arrays.asList("Roads", "Notes"), recorder.added);
			// The app id passed to the constructor must be sent as the key parameter of the base
			// map's metadata request.
			assertEquals("stand-in-bing-key", server.requests("/REST/V1/Imagery/Metadata/Road").get(0).param("key"));
		} finally {
			// Resetting the proxy in finally keeps a failed assertion from leaving later tests
			// routed through the proxy.
			ServedMap.noProxy();
		}
	}

	/**
	 * wm5 is shared with bob, and its Parks layer is on a server that takes the portal's tokens but
	 * only alice's: opened anonymously, the web map is read again with bob's credentials, then the
	 * Parks layer, read with the token the portal issued bob for its server, is refused.
	 */
	@Test
	public void layerRefusingCredentials() throws Exception {
		String url = server.httpsUrl() + "/home/item.html?webmap=wm5";
		// The first answer opens the web map again as bob, and the second cancels the open when
		// Parks refuses bob. Only Streets, which was added before that point, remains.
		Recorder cancel = new Recorder().answer(MapLoadAction.Action.CONTINUE_OPEN_WITH_THE_PARAMETER, "bob")
				.answer(MapLoadAction.Action.CANCEL_OPEN, null);
		MapView map = show(new MapView(RuntimeEnvironment.getApplication(), url, null, null, null, cancel), cancel);
		awaitOpened(map);
		assertEquals(Arrays.asList("web map", "Parks:bob"), cancel.errors);
		assertEquals(Arrays.asList("ArcGISTiledMapServiceLayer Streets"), describe(map.getLayers()));

		// This time Parks is skipped, so the rest of the web map opens and Cities follows Streets.
		Recorder skip = new Recorder().answer(MapLoadAction.Action.CONTINUE_OPEN_WITH_THE_PARAMETER, "bob")
				.answer(MapLoadAction.Action.CONTINUE_OPEN_AND_SKIP_CURRENT_LAYER, null);
		map = show(new MapView(RuntimeEnvironment.getApplication(), url, null, null, null, skip), skip);
		awaitOpened(map);
		assertEquals(Arrays.asList("ArcGISTiledMapServiceLayer Streets", "ArcGISDynamicMapServiceLayer Cities"),
				describe(map.getLayers()));

		// Retrying Parks with alice's credentials adds it in its own place, between Streets and
		// Cities.
		Recorder retry = new Recorder().answer(MapLoadAction.Action.CONTINUE_OPEN_WITH_THE_PARAMETER, "bob")
				.answer(MapLoadAction.Action.CONTINUE_OPEN_WITH_THE_PARAMETER, "alice");
		map = show(new MapView(RuntimeEnvironment.getApplication(), url, null, null, null, retry), retry);
		awaitOpened(map);
		assertEquals(Arrays.asList("ArcGISTiledMapServiceLayer Streets", "ArcGISDynamicMapServiceLayer Parks",
				"ArcGISDynamicMapServiceLayer Cities"), describe(map.getLayers()));
		assertTrue(retry.added.toString(), retry.added.contains("Parks:alice"));
		// The layer must hold a token that the portal issued to alice, not the one issued to bob.
		assertEquals("alice", server.portal.userOfToken(map.getLayers()[1].getCredentials().getToken()));
	}

	/**
	 * A web map that can not be read, or a URL that is none, fails the map with the web map's code;
	 * the map then gets its size, and does not report itself initialized.
	 */
	@Test
	public void webMapThatCannotBeRead() throws Exception {
		// A string that is not a URL and a web map the server can not read must both end with the
		// same failure status.
		for (String url : new String[] { "not a url", server.httpUrl() + "/home/item.html?webmap=wm3" }) {
			Recorder recorder = new Recorder().answer(MapLoadAction.Action.CANCEL_OPEN, null);
			MapView map = listen(new MapView(RuntimeEnvironment.getApplication(), url, null, null, null, recorder), recorder);
			// The failure is awaited before the map has a size. Laying the map out afterwards
			// checks that gaining a size adds no further status, so the list holds only the
			// failure code.
			ServedMap.await(() -> recorder.statuses.contains(-3000));
			ServedMap.layOut(map, 500, 250);
			assertEquals(Arrays.asList(-3000), recorder.statuses);
			assertEquals(0, map.getLayers().length);
		}
	}
}

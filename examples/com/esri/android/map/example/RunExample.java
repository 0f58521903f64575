/*
 * Drives MapActivity under Robolectric twice against a local server started for the run: once with
 * the server extra, and once opening web map wm4. For each intent, show() builds the activity
 * through setup and calls the map surface's create, size and draw callbacks by hand. It then polls
 * the main looper until loaded() reports every layer ready or about 30 seconds pass, and returns
 * describe()'s text. The server is stopped in finally even when a run throws.
 */
package com.esri.android.map.example;

import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import com.esri.android.map.Layer;
import com.esri.android.map.MapSurface;
import com.esri.android.map.ags.ArcGISFeatureLayer;
import com.esri.android.map.ogc.KMLLayer;

import java.util.Arrays;

import server.StandInServer;

/**
 * Runs the example app under Robolectric, which plays the device, with the stand-in server serving its
 * map services and its CSV and KML files: it starts the activity, lays out its views, makes the calls a
 * device makes on the map's surface once it has a size, runs the main looper, and prints what the map
 * shows; then the same with the activity opening the web map wm4 of the stand-in portal.
 */
@RunWith(RobolectricTestRunner.class)
public class RunExample {

	/** Starts the stand-in server and the example, and returns what it prints once its layers are loaded. */
	public static String run() throws Exception {
		StandInServer server = StandInServer.start();
		try {
			// The two reports run in order and are joined by a heading line. The second intent
			// carries no server extra, so only the web map's layers and the overlay group appear
			// in it.
			return show(new Intent(RuntimeEnvironment.getApplication(), MapActivity.class).putExtra(
					MapActivity.SERVER, server.httpUrl()))
					+ "\nweb map wm4:\n" + show(new Intent(RuntimeEnvironment.getApplication(), MapActivity.class)
							.putExtra(MapActivity.WEB_MAP, server.httpUrl() + "/home/item.html?webmap=wm4"));
		} finally {
			server.stop();
		}
	}

	/** Starts the activity with the intent and returns what it prints once its layers are loaded. */
	private static String show(Intent intent) throws InterruptedException {
		ActivityController<MapActivity> controller = Robolectric.buildActivity(MapActivity.class, intent).setup();
		MapActivity activity = controller.get();
		// Reads the package-visible surface field and calls its callbacks directly with null GL
		// arguments, in the device's order: created, size changed, then one frame drawn.
		MapSurface surface = activity.mapView.mapSurface;
		surface.onSurfaceCreated(null, null);
		surface.onSurfaceChanged(null, surface.getWidth(), surface.getHeight());
		surface.onDrawFrame(null);
		// the layers initialize, and the CSV and KML layers read their files, in the background
		for (int i = 0; i < 3000 && !loaded(activity); i++) {
			shadowOf(Looper.getMainLooper()).idle();
			Thread.sleep(10);
		}
		// One last drain, so tasks posted by the final background step run before printing.
		shadowOf(Looper.getMainLooper()).idle();
		String printed = activity.describe();
		// Destroying runs onDestroy, which recycles the KML layer.
		controller.destroy();
		return printed;
	}

	/**
	 * The layers are initialized, each feature layer read from a URL (CSV file or feature service)
	 * has its features, and each KML layer its network link's.
	 */
	private static boolean loaded(MapActivity activity) {
		for (Layer layer : activity.mapView.getLayers()) {
			// A KML layer counts only once its first child has a point layer. A feature layer with
			// a URL (CSV file or service) counts only once it holds at least one graphic, so an
			// empty source keeps the loop running to its limit.
			if (!layer.isInitialized() || layer instanceof KMLLayer && (((KMLLayer) layer).childLayers.isEmpty()
					|| ((KMLLayer) layer).childLayers.get(0).pointLayer == null)
					|| layer instanceof ArcGISFeatureLayer && layer.getUrl() != null && !hasFeatures((ArcGISFeatureLayer) layer)) {
				return false;
			}
		}
		// The overlay group must also be in the top-level list; with a web map it arrives only
		// after all the web map's layers.
		return Arrays.asList(activity.mapView.getLayers()).contains(activity.overlays);
	}

	/** Whether the layer holds features; it puts the ones it reads in place of the old under its lock. */
	private static boolean hasFeatures(ArcGISFeatureLayer layer) {
		// Locks the same monitor ArcGISFeatureLayer holds while swapping its features, so the
		// count is not taken between removeAll and the re-adds.
		synchronized (layer) {
			return layer.getGraphicIDs().length > 0;
		}
	}

	@Test
	public void main() throws Exception {
		System.out.print(run());
	}
}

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

import com.esri.android.map.MapSurface;

import server.StandInServer;

/**
 * Runs the example app under Robolectric, which plays the device: it starts the activity, lays out
 * its views, makes the calls a device makes on the map's surface once it has a size, runs the main
 * looper, and prints what the map shows. The stand-in server serves the CSV and KML files.
 */
@RunWith(RobolectricTestRunner.class)
public class RunExample {

	/** Starts the example and returns what it prints. */
	public static String run() throws Exception {
		StandInServer server = StandInServer.start();
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), MapActivity.class).putExtra(MapActivity.SERVER,
				server.httpUrl());
		ActivityController<MapActivity> controller = Robolectric.buildActivity(MapActivity.class, intent).setup();
		MapActivity activity = controller.get();
		MapSurface surface = activity.mapView.mapSurface;
		surface.onSurfaceCreated(null, null);
		surface.onSurfaceChanged(null, surface.getWidth(), surface.getHeight());
		surface.onDrawFrame(null);
		// the CSV and KML layers read their files in the background
		for (int i = 0; i < 1000 && (activity.csvLayer.getGraphicIDs().length == 0 || activity.kmlLayer.childLayers.isEmpty()
				|| activity.kmlLayer.childLayers.get(0).pointLayer == null); i++) {
			shadowOf(Looper.getMainLooper()).idle();
			Thread.sleep(10);
		}
		shadowOf(Looper.getMainLooper()).idle();
		String printed = activity.describe();
		controller.destroy();
		server.stop();
		return printed;
	}

	@Test
	public void main() throws Exception {
		System.out.print(run());
	}
}

package com.esri.android.map.example;

import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import com.esri.android.map.MapSurface;

import java.util.Arrays;

import server.StandInServer;

/**
 * Runs the example app under Robolectric, which plays the device: it starts the stand-in server and
 * the activity with a web map of the stand-in portal, lays out its views, makes the calls a device
 * makes on the map's surface once it has a size, runs the main looper until the web map is open,
 * and prints what the map shows.
 */
@RunWith(RobolectricTestRunner.class)
public class RunExample {

	/** Starts the example and returns what it prints. */
	public static String run() throws Exception {
		StandInServer server = StandInServer.start();
		try {
			Intent intent = new Intent(RuntimeEnvironment.getApplication(), MapActivity.class)
					.putExtra(MapActivity.WEB_MAP, server.httpUrl() + "/home/item.html?webmap=wm4");
			MapActivity activity = Robolectric.buildActivity(MapActivity.class, intent).setup().get();
			MapSurface surface = activity.mapView.mapSurface;
			surface.onSurfaceCreated(null, null);
			surface.onSurfaceChanged(null, surface.getWidth(), surface.getHeight());
			long end = System.currentTimeMillis() + 30000;
			while (!Arrays.asList(activity.mapView.getLayers()).contains(activity.overlays)
					&& System.currentTimeMillis() < end) {
				shadowOf(Looper.getMainLooper()).idle();
				Thread.sleep(20);
			}
			surface.onDrawFrame(null);
			shadowOf(Looper.getMainLooper()).idle();
			return activity.describe();
		} finally {
			server.stop();
		}
	}

	@Test
	public void main() throws Exception {
		System.out.print(run());
	}
}

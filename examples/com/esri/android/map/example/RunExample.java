package com.esri.android.map.example;

import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import com.esri.android.map.Layer;
import com.esri.android.map.MapSurface;
import com.esri.android.map.MapView;

import server.StandInServer;

/**
 * Runs the example app under Robolectric, which plays the device, with the stand-in server serving
 * its map services: it starts the activity, lays out its views, makes the calls a device makes on the map's surface once it has a size, runs the main
 * looper, and prints what the map shows.
 */
@RunWith(RobolectricTestRunner.class)
public class RunExample {

	/** Starts the stand-in server and the example, and returns what it prints once its layers are loaded. */
	public static String run() {
		StandInServer server = null;
		try {
			server = StandInServer.start();
			MapActivity activity = Robolectric.buildActivity(MapActivity.class,
					new Intent().putExtra("server", server.httpUrl())).setup().get();
			MapSurface surface = activity.mapView.mapSurface;
			surface.onSurfaceCreated(null, null);
			surface.onSurfaceChanged(null, surface.getWidth(), surface.getHeight());
			surface.onDrawFrame(null);
			for (int i = 0; i < 500 && !loaded(activity.mapView); i++) {
				shadowOf(Looper.getMainLooper()).idle();
				Thread.sleep(10);
			}
			shadowOf(Looper.getMainLooper()).idle();
			return activity.describe();
		} catch (Exception e) {
			throw new IllegalStateException(e);
		} finally {
			if (server != null) {
				server.stop();
			}
		}
	}

	private static boolean loaded(MapView map) {
		for (Layer layer : map.getLayers()) {
			if (!layer.isInitialized()) {
				return false;
			}
		}
		return true;
	}

	@Test
	public void main() {
		System.out.print(run());
	}
}

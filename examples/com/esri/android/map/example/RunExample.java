package com.esri.android.map.example;

import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import com.esri.android.map.Layer;
import com.esri.android.map.MapSurface;

import java.time.Duration;

import server.StandInServer;

/**
 * Runs the example app under Robolectric, which plays the device: it starts the stand-in server and
 * the activity, lays out its views, makes the calls a device makes on the map's surface once it has a
 * size, runs the main looper until the layers have loaded (10 s at most), and prints what the map
 * shows.
 */
@RunWith(RobolectricTestRunner.class)
public class RunExample {

	/** Starts the example and returns what it prints. */
	public static String run() {
		StandInServer server = null;
		try {
			server = StandInServer.start();
			Intent intent = new Intent(RuntimeEnvironment.getApplication(), MapActivity.class).putExtra("server",
					server.httpUrl());
			MapActivity activity = Robolectric.buildActivity(MapActivity.class, intent).setup().get();
			MapSurface surface = activity.mapView.mapSurface;
			surface.onSurfaceCreated(null, null);
			surface.onSurfaceChanged(null, surface.getWidth(), surface.getHeight());
			surface.onDrawFrame(null);
			shadowOf(Looper.getMainLooper()).idle();
			for (int i = 0; i < 200 && !loaded(activity); i++) {
				Thread.sleep(10);
				shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
			}
			return activity.describe();
		} catch (Exception e) {
			throw new IllegalStateException(e);
		} finally {
			if (server != null) {
				server.stop();
			}
		}
	}

	private static boolean loaded(MapActivity activity) {
		for (Layer layer : activity.mapView.getLayers()) {
			if (!activity.statuses.containsKey(layer)) {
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

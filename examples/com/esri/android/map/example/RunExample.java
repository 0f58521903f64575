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

import java.util.Arrays;

import server.StandInServer;

/**
 * Runs the example app under Robolectric, which plays the device, with the stand-in server serving
 * its map services: it starts the activity, lays out its views, makes the calls a device makes on the map's surface once it has a size, runs the main
 * looper, and prints what the map shows; then the same with the activity opening the web map wm4 of
 * the stand-in portal.
 */
@RunWith(RobolectricTestRunner.class)
public class RunExample {

	/** Starts the stand-in server and the example, and returns what it prints once its layers are loaded. */
	public static String run() {
		StandInServer server = null;
		try {
			server = StandInServer.start();
			return show(new Intent().putExtra("server", server.httpUrl())) + "\nweb map wm4:\n"
					+ show(new Intent().putExtra(MapActivity.WEB_MAP, server.httpUrl() + "/home/item.html?webmap=wm4"));
		} catch (Exception e) {
			throw new IllegalStateException(e);
		} finally {
			if (server != null) {
				server.stop();
			}
		}
	}

	/** Starts the activity with the intent and returns what it prints once its layers are loaded. */
	private static String show(Intent intent) throws InterruptedException {
		MapActivity activity = Robolectric.buildActivity(MapActivity.class, intent).setup().get();
		MapSurface surface = activity.mapView.mapSurface;
		surface.onSurfaceCreated(null, null);
		surface.onSurfaceChanged(null, surface.getWidth(), surface.getHeight());
		surface.onDrawFrame(null);
		for (int i = 0; i < 3000 && !(loaded(activity.mapView)
				&& Arrays.asList(activity.mapView.getLayers()).contains(activity.overlays)); i++) {
			shadowOf(Looper.getMainLooper()).idle();
			Thread.sleep(10);
		}
		shadowOf(Looper.getMainLooper()).idle();
		return activity.describe();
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

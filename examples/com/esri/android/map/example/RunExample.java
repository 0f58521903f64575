package com.esri.android.map.example;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import com.esri.android.map.MapSurface;

/**
 * Runs the example app under Robolectric, which plays the device: it starts the activity, lays out
 * its views, makes the calls a device makes on the map's surface once it has a size, runs the main
 * looper, and prints what the map shows.
 */
@RunWith(RobolectricTestRunner.class)
public class RunExample {

	/** Starts the example and returns what it prints. */
	public static String run() {
		MapActivity activity = Robolectric.buildActivity(MapActivity.class).setup().get();
		MapSurface surface = activity.mapView.mapSurface;
		surface.onSurfaceCreated(null, null);
		surface.onSurfaceChanged(null, surface.getWidth(), surface.getHeight());
		surface.onDrawFrame(null);
		shadowOf(Looper.getMainLooper()).idle();
		return activity.describe();
	}

	@Test
	public void main() {
		System.out.print(run());
	}
}

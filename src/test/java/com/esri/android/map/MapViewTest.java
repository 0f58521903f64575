package com.esri.android.map;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import com.esri.core.geometry.Envelope;
import com.esri.core.geometry.Point;
import com.esri.core.geometry.SpatialReference;

@RunWith(RobolectricTestRunner.class)
public class MapViewTest {

	@Test
	public void showAndNavigate() {
		MapView map = new MapView(RuntimeEnvironment.getApplication(), SpatialReference.create(102100),
				new Envelope(-1000, -1000, 1000, 1000));
		map.mapSurface.onSurfaceChanged(null, 500, 500);
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(map.isLoaded());
		assertEquals(0, map.getCenter().getX(), 1e-9);
		assertEquals(4, map.getResolution(), 1e-9);
		map.centerAt(new Point(100, 200), false);
		assertEquals(200, map.getCenter().getY(), 1e-9);
	}
}

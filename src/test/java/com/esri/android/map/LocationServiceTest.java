/*
 * Drives the map's LocationService with locations pushed through Robolectric's location manager
 * shadow. It checks what the service keeps, what the map does with auto-pan and bearing, and which
 * providers are heeded. Each test gets a map inside an activity. The helper builds a location,
 * hands it to the shadow and runs the main looper for a second, so the delivered callbacks take
 * effect before the assertions.
 */
package com.esri.android.map;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.location.Location;
import android.location.LocationManager;

import com.esri.core.geometry.GeometryEngine;
import com.esri.core.geometry.Point;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLocationManager;
import org.robolectric.shadows.ShadowLooper;

@RunWith(RobolectricTestRunner.class)
public class LocationServiceTest {

	private MapView map;
	/**
	 * Shadow of the activity's location manager, used to enable providers and inject locations.
	 */
	private ShadowLocationManager device;

	@Before
	public void loadMap() {
		map = ServedMap.inActivity();
		device = shadowOf((LocationManager) map.getContext().getSystemService(Context.LOCATION_SERVICE));
	}

	/**
	 * Accuracy and bearing are always 30; time is in milliseconds and the elapsed-realtime stamp
	 * is the same instant in nanoseconds, so later calls carry later times.
	 */
	private Location fix(String provider, double lon, double lat, long time) {
		Location location = new Location(provider);
		location.setLongitude(lon);
		location.setLatitude(lat);
		location.setAccuracy(30);
		location.setBearing(30);
		location.setTime(time);
		location.setElapsedRealtimeNanos(time * 1000000);
		device.simulateLocation(location);
		// Runs queued main-looper work so the service has handled the location before the method
		// returns.
		ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
		return location;
	}

	@Test
	public void followsTheDeviceLocation() {
		LocationService service = map.getLocationService();
		List<Location> heard = new ArrayList<Location>();
		// The listener receives every accepted location, collected here in order.
		service.setLocationListener(heard::add);
		service.setAutoPan(true);
		service.setBearing(true);
		service.start();
		assertTrue(service.isStarted());
		Location location = fix(LocationManager.GPS_PROVIDER, 10, 20, 1000);
		assertEquals(location.getLongitude(), service.getLocation().getLongitude(), 0);
		assertEquals(10, heard.get(0).getLongitude(), 0);
		// heading up: the map turns back by the bearing
		assertEquals(-30, map.getRotationAngle(), 1e-6);
		Point expected = GeometryEngine.project(10, 20, map.getSpatialReference());
		// getPoint is the location projected into the map's spatial reference; auto-pan centres
		// the map on it, within a looser tolerance.
		assertEquals(expected.getX(), service.getPoint().getX(), 1e-6);
		assertEquals(expected.getY(), service.getPoint().getY(), 1e-6);
		assertEquals(expected.getX(), map.getCenter().getX(), 1e-3);
		assertEquals(expected.getY(), map.getCenter().getY(), 1e-3);
		Point screen = map.toScreenPoint(expected);
		// A hit test 3 px off the symbol's screen position with a 5 px tolerance counts as found.
		assertTrue(service.isSymbolFound((float) screen.getX() + 3, (float) screen.getY(), 5));

		service.stop();
		assertFalse(service.isStarted());
		fix(LocationManager.GPS_PROVIDER, 11, 21, 2000);
		// After stop, the new location is ignored and the last accepted one is kept.
		assertEquals(10, service.getLocation().getLongitude(), 0);
	}

	@Test
	public void networkLocationOnlyWhenAllowedAndGpsSilent() {
		device.setProviderEnabled(LocationManager.NETWORK_PROVIDER, true);
		LocationService service = map.getLocationService();
		service.start();
		fix(LocationManager.NETWORK_PROVIDER, 1, 2, 1000);
		// Network locations are ignored until they are allowed, even with the provider enabled, so
		// nothing is held yet.
		assertNull(service.getLocation());

		service.setAllowNetworkLocation(true);
		fix(LocationManager.GPS_PROVIDER, 10, 20, 2000);
		// a network fix soon after a GPS fix is passed over; a later one is taken
		fix(LocationManager.NETWORK_PROVIDER, 1, 2, 5000);
		assertEquals(LocationManager.GPS_PROVIDER, service.getLocation().getProvider());
		fix(LocationManager.NETWORK_PROVIDER, 1, 2, 20000);
		assertEquals(LocationManager.NETWORK_PROVIDER, service.getLocation().getProvider());

		// a paused map hears no fixes until it goes on
		map.pause();
		fix(LocationManager.GPS_PROVIDER, 30, 40, 30000);
		// The location at 30000 is dropped while paused, so longitude 1 from the last network
		// location remains.
		assertEquals(1, service.getLocation().getLongitude(), 0);
		map.unpause();
		fix(LocationManager.GPS_PROVIDER, 30, 40, 40000);
		assertEquals(30, service.getLocation().getLongitude(), 0);
	}
}

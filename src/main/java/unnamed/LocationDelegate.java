package unnamed;

import android.content.Context;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.Looper;
import android.util.Log;
import android.widget.TextView;

import com.esri.android.map.LocationService;
import com.esri.android.map.MapView;
import com.esri.core.geometry.GeometryEngine;
import com.esri.core.geometry.Point;
import com.esri.core.geometry.SpatialReference;
import com.esri.core.symbol.Symbol;

/**
 * The work of a LocationService: listens to the device's GPS (and network, when allowed) while
 * started, keeps the last fix and its point in the map's spatial reference, passes fixes on to the
 * app's listener, and centres the map on them when auto-pan is on. Drawing the symbol and the
 * accuracy circle on the map's GPS layer is not done yet.
 */
public class LocationDelegate implements LocationListener {

	public boolean started = false;
	public boolean bearingOn = false;
	public boolean autoPan = false;
	public boolean allowNetworkLocation = false;

	private final LocationService service;
	private final MapView mapView;
	private LocationListener locationListener;
	private Location location;
	private Point point;
	private Symbol symbol;
	private TextView debugView;
	private boolean accuracyCircleOn = true;
	private int maxAccuracyCircleSize = 100;
	private float opacity = 1f;

	public LocationDelegate(LocationService service, MapView mapView) {
		this.service = service;
		this.mapView = mapView;
	}

	private LocationManager manager() {
		return (LocationManager) mapView.getContext().getSystemService(Context.LOCATION_SERVICE);
	}

	public void start() {
		if (!started) {
			started = true;
			listen();
		}
	}

	public void pause() {
		manager().removeUpdates(this);
	}

	public void resume() {
		if (started) {
			listen();
		}
	}

	public void stop() {
		started = false;
		manager().removeUpdates(this);
	}

	public void recycle() {
		stop();
		locationListener = null;
	}

	private void listen() {
		LocationManager manager = manager();
		try {
			manager.requestLocationUpdates(LocationManager.GPS_PROVIDER, 1000, 0, this, Looper.getMainLooper());
			if (allowNetworkLocation) {
				manager.requestLocationUpdates(LocationManager.NETWORK_PROVIDER, 1000, 0, this, Looper.getMainLooper());
			}
		} catch (RuntimeException e) {
			Log.e("ArcGIS", "Can not listen to the location of " + service, e);
		}
	}

	/** Projects the last fix into the map's spatial reference again, e.g. after the map changed. */
	public void update() {
		SpatialReference mapReference = mapView.getSpatialReference();
		point = location == null ? null
				: mapReference == null ? new Point(location.getLongitude(), location.getLatitude())
						: GeometryEngine.project(location.getLongitude(), location.getLatitude(), mapReference);
	}

	@Override
	public void onLocationChanged(Location newLocation) {
		location = newLocation;
		update();
		if (autoPan && point != null) {
			mapView.centerAt(point, true);
		}
		if (bearingOn && newLocation.hasBearing()) {
			mapView.setRotationAngle(-newLocation.getBearing());
		}
		if (debugView != null) {
			debugView.setText(newLocation.getProvider() + " " + newLocation.getLongitude() + ","
					+ newLocation.getLatitude() + " ±" + newLocation.getAccuracy() + "m");
		}
		if (locationListener != null) {
			locationListener.onLocationChanged(newLocation);
		}
	}

	@Override
	public void onStatusChanged(String provider, int status, Bundle extras) {
		if (locationListener != null) {
			locationListener.onStatusChanged(provider, status, extras);
		}
	}

	@Override
	public void onProviderEnabled(String provider) {
		if (locationListener != null) {
			locationListener.onProviderEnabled(provider);
		}
	}

	@Override
	public void onProviderDisabled(String provider) {
		if (locationListener != null) {
			locationListener.onProviderDisabled(provider);
		}
	}

	public void setDebugView(TextView textView) {
		this.debugView = textView;
	}

	public Location getLocation() {
		return location;
	}

	public Point getPoint() {
		return point;
	}

	public Symbol getSymbol() {
		return symbol;
	}

	public void setSymbol(Symbol symbol) {
		this.symbol = symbol;
	}

	public LocationListener getLocationListener() {
		return locationListener;
	}

	public void setLocationListener(LocationListener listener) {
		this.locationListener = listener;
	}

	public void setAutoPan(boolean autoPan) {
		this.autoPan = autoPan;
	}

	public void setBearing(boolean enabled) {
		this.bearingOn = enabled;
	}

	/** Whether the fix shows within the tolerance (pixels) of the screen point. */
	public boolean isSymbolFound(float x, float y, int tolerance) {
		Point screen = point == null ? null : mapView.toScreenPoint(point);
		return screen != null && Math.hypot(screen.getX() - x, screen.getY() - y) <= tolerance;
	}

	public void setAllowNetworkLocation(boolean allowNetworkLocation) {
		this.allowNetworkLocation = allowNetworkLocation;
	}

	public boolean isAccuracyCircleOn() {
		return accuracyCircleOn;
	}

	public void setAccuracyCircleOn(boolean on) {
		this.accuracyCircleOn = on;
	}

	public void setMaxAccuracyCircleSize(int maxPixels) {
		this.maxAccuracyCircleSize = maxPixels;
	}

	public int getMaxAccuracyCircleSize() {
		return maxAccuracyCircleSize;
	}

	public float getOpacity() {
		return opacity;
	}

	public void setOpacity(float opacity) {
		this.opacity = opacity;
	}
}

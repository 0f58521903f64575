/*
 * Drives the location display of a MapView. start and resume register this object for GPS updates,
 * and network ones when allowed, on the main looper; pause, stop and recycle unregister it. Each
 * accepted fix is stored, projected into the map's reference by update, and drawn by draw on a
 * GraphicsLayer that wraps the map surface's GPS handle. It then may pan or rotate the map before
 * going to the app's listener. Every setter that changes the look redraws at once.
 */
package unnamed;

import android.content.Context;
import android.graphics.Color;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.Looper;
import android.util.Log;
import android.widget.TextView;

import com.esri.android.map.GraphicsLayer;
import com.esri.android.map.LocationService;
import com.esri.android.map.MapView;
import com.esri.core.geometry.GeometryEngine;
import com.esri.core.geometry.MultiPath;
import com.esri.core.geometry.Point;
import com.esri.core.geometry.Polygon;
import com.esri.core.geometry.Polyline;
import com.esri.core.geometry.SpatialReference;
import com.esri.core.map.Graphic;
import com.esri.core.symbol.PictureMarkerSymbol;
import com.esri.core.symbol.SimpleFillSymbol;
import com.esri.core.symbol.SimpleLineSymbol;
import com.esri.core.symbol.Symbol;

/**
 * The work of a LocationService: listens to the device's GPS (and network, when allowed) while
 * started, keeps the last fix and its point in the map's spatial reference, passes fixes on to the
 * app's listener, and centres the map on them when auto-pan is on. The fix is drawn on the map's
 * GPS layer with its symbol and, below it, a circle of the fix's accuracy (at most
 * maxAccuracyCircleSize pixels across). A network fix is taken only when no GPS fix came lately.
 */
public class LocationDelegate implements LocationListener {

	/**
	 * started records that tracking is wanted: pause leaves it set so resume can register again,
	 * and only stop clears it.
	 */
	public boolean started = false;
	public boolean bearingOn = false;
	public boolean autoPan = false;
	public boolean allowNetworkLocation = false;

	private final LocationService service;
	private final MapView mapView;
	private LocationListener locationListener;
	/**
	 * The last accepted fix, with point as its projection; stop keeps both and only stops them
	 * being drawn.
	 */
	private Location location;
	private Point point;
	private Symbol symbol;
	private TextView debugView;
	private boolean accuracyCircleOn = true;
	/**
	 * Upper bound, in screen pixels, on the accuracy circle's diameter, applied in accuracyCircle.
	 */
	private int maxAccuracyCircleSize = 100;
	/**
	 * Scales the alpha of the circle colours only; the fix symbol is drawn unchanged.
	 */
	private float opacity = 1f;
	/** The map's GPS layer, wrapped on the first drawing. */
	private GraphicsLayer gpsLayer;
	/** A network fix within this time of the last GPS fix is not taken. */
	private static final long GPS_PREFERRED_MS = 10000;
	/**
	 * Equatorial WGS84 radius in metres, used to turn the accuracy distance into an angle.
	 */
	private static final double EARTH_RADIUS_M = 6378137;

	public LocationDelegate(LocationService service, MapView mapView) {
		this.service = service;
		this.mapView = mapView;
	}

	private LocationManager manager() {
		return (LocationManager) mapView.getContext().getSystemService(Context.LOCATION_SERVICE);
	}

	/**
	 * Calling start twice registers only once, since listening begins only when started turns from
	 * false to true.
	 */
	public void start() {
		if (!started) {
			started = true;
			listen();
		}
	}

	/**
	 * Unregisters without clearing started, so resume listens again; the drawn fix stays on the
	 * map.
	 */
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
		// Redraws after clearing started, which leaves the GPS layer empty.
		draw();
	}

	public void recycle() {
		// Stops first so no more fixes arrive, then drops the app's listener.
		stop();
		locationListener = null;
	}

	private void listen() {
		listen(LocationManager.GPS_PROVIDER);
		if (allowNetworkLocation) {
			listen(LocationManager.NETWORK_PROVIDER);
		}
	}

	private void listen(String provider) {
		try {
			// Minimum interval 1000 ms and minimum distance 0 m; callbacks come on the main
			// looper, so drawing and map calls run on the UI thread.
			manager().requestLocationUpdates(provider, 1000, 0, this, Looper.getMainLooper());
		} catch (RuntimeException e) {
			Log.e("ArcGIS", "Can not listen to the " + provider + " location of " + service, e);
		}
	}

	/** Projects the last fix into the map's spatial reference again, e.g. after the map changed. */
	public void update() {
		SpatialReference mapReference = mapView.getSpatialReference();
		// Without a map reference the fix stays in longitude and latitude, used as x and y.
		point = location == null ? null
				: mapReference == null ? new Point(location.getLongitude(), location.getLatitude())
						: GeometryEngine.project(location.getLongitude(), location.getLatitude(), mapReference);
		draw();
	}

	/** Draws the fix (or nothing, when stopped) on the map's GPS layer. */
	private void draw() {
		if (gpsLayer == null) {
			// The GPS handle is 0 until the map surface provides one; then nothing is drawn and
			// wrapping is tried again on the next draw.
			long handle = mapView.mapSurface == null ? 0 : mapView.mapSurface.getGpsLayerHandle();
			if (handle == 0) {
				return;
			}
			gpsLayer = new GraphicsLayer(handle);
		}
		// Earlier graphics are removed first, so each draw replaces the fix instead of adding to
		// it.
		gpsLayer.removeAll();
		if (!started || point == null) {
			return;
		}
		// A missing or zero accuracy draws no circle; the fill polygon and the outline polyline
		// are built from the same vertices.
		if (accuracyCircleOn && location.hasAccuracy() && location.getAccuracy() > 0) {
			Polygon circle = new Polygon();
			Polyline outline = new Polyline();
			accuracyCircle(circle);
			accuracyCircle(outline);
			gpsLayer.addGraphic(new Graphic(circle, new SimpleFillSymbol(withOpacity(LocationService.fillColor))));
			gpsLayer.addGraphic(new Graphic(outline, new SimpleLineSymbol(withOpacity(LocationService.strokeColor), 1)));
		}
		gpsLayer.addGraphic(new Graphic(point, getSymbol()));
	}

	/**
	 * Adds the circle of the accuracy around the fix, made in longitude and latitude and projected
	 * like the fix, then shrunk about the fix to at most maxAccuracyCircleSize pixels across.
	 */
	private void accuracyCircle(MultiPath path) {
		SpatialReference mapReference = mapView.getSpatialReference();
		// Accuracy divided by the radius gives the angular radius; e.g. 100 m gives about 0.000898
		// degrees.
		double angle = Math.toDegrees(location.getAccuracy() / EARTH_RADIUS_M);
		double latitude = location.getLatitude();
		Point[] vertices = new Point[36];
		double radius = 0;
		for (int i = 0; i < vertices.length; i++) {
			double bearing = Math.toRadians(i * 10);
			// The longitude offset is widened by 1/cos(latitude) so the circle stays round on the
			// ground; at 60 degrees it is doubled.
			double lon = location.getLongitude() + angle * Math.sin(bearing) / Math.cos(Math.toRadians(latitude));
			// Latitude is clamped to -90..90 so that vertices passing a pole stay valid.
			double lat = Math.max(-90, Math.min(90, latitude + angle * Math.cos(bearing)));
			vertices[i] = mapReference == null ? new Point(lon, lat) : GeometryEngine.project(lon, lat, mapReference);
			// radius ends as the largest map-unit distance from the fix to any projected vertex.
			radius = Math.max(radius, Math.hypot(vertices[i].getX() - point.getX(), vertices[i].getY() - point.getY()));
		}
		double resolution = mapView.getResolution();
		// The scale can shrink the circle but never enlarge it: the pixel limit times the
		// resolution is the allowed diameter in map units; e.g. 100 px at 2 units per px against a
		// radius of 400 gives 200/800 = 0.25, while a NaN resolution or zero radius keeps 1.
		double scale = Double.isNaN(resolution) || radius == 0 ? 1
				: Math.min(1, maxAccuracyCircleSize * resolution / (2 * radius));
		// The loop runs to vertices.length inclusive and reuses vertex 0 at the end, so the path
		// closes on its start.
		for (int i = 0; i <= vertices.length; i++) {
			Point vertex = vertices[i % vertices.length];
			double x = point.getX() + (vertex.getX() - point.getX()) * scale;
			double y = point.getY() + (vertex.getY() - point.getY()) * scale;
			if (i == 0) {
				path.startPath(x, y);
			} else {
				path.lineTo(x, y);
			}
		}
	}

	private int withOpacity(int color) {
		// The alpha is scaled by opacity and clamped to 0..255; e.g. alpha 200 gives 100 at
		// opacity 0.5 and 255 at opacity 2.
		return Color.argb(Math.max(0, Math.min(255, Math.round(Color.alpha(color) * opacity))), Color.red(color), Color.green(color),
				Color.blue(color));
	}

	@Override
	public void onLocationChanged(Location newLocation) {
		// A network fix is dropped when the current fix is from GPS and less than 10 s older by
		// fix time; e.g. GPS at 0 ms and network at 9999 ms is dropped, at 10000 ms it is taken;
		// GPS fixes are always taken.
		if (LocationManager.NETWORK_PROVIDER.equals(newLocation.getProvider()) && location != null
				&& LocationManager.GPS_PROVIDER.equals(location.getProvider())
				&& newLocation.getTime() - location.getTime() < GPS_PREFERRED_MS) {
			return;
		}
		location = newLocation;
		update();
		if (autoPan && point != null) {
			// Panning uses the projected point, so it happens only when update produced one.
			mapView.centerAt(point, true);
		}
		// With bearing on, a fix without a bearing leaves the map's rotation as it was.
		if (bearingOn && newLocation.hasBearing()) {
			mapView.setRotationAngle(-newLocation.getBearing());
		}
		if (debugView != null) {
			debugView.setText(newLocation.getProvider() + " " + newLocation.getLongitude() + ","
					+ newLocation.getLatitude() + " ±" + newLocation.getAccuracy() + "m");
		}
		if (locationListener != null) {
			// The app's listener gets only the fixes accepted above, after the map has been
			// updated.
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

	/** The symbol of the fix: unless one is set, a placeholder dot (location.png beside this class). */
	public Symbol getSymbol() {
		// The default is decoded once from a resource beside this class and kept; setSymbol
		// replaces it, and setting null brings the default back on next use.
		if (symbol == null) {
			symbol = new PictureMarkerSymbol(new BitmapDrawable(mapView.getResources(),
					BitmapFactory.decodeStream(LocationDelegate.class.getResourceAsStream("location.png"))));
		}
		return symbol;
	}

	public void setSymbol(Symbol symbol) {
		this.symbol = symbol;
		draw();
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
		// Compares a straight-line distance in screen pixels against the tolerance; false when
		// there is no fix or no screen point for it.
		Point screen = point == null ? null : mapView.toScreenPoint(point);
		return screen != null && Math.hypot(screen.getX() - x, screen.getY() - y) <= tolerance;
	}

	public void setAllowNetworkLocation(boolean allowNetworkLocation) {
		this.allowNetworkLocation = allowNetworkLocation;
		if (started) {
			// Registering again applies the new provider set at once; when not started, it takes
			// effect on the next start.
			manager().removeUpdates(this);
			listen();
		}
	}

	public boolean isAccuracyCircleOn() {
		return accuracyCircleOn;
	}

	public void setAccuracyCircleOn(boolean on) {
		this.accuracyCircleOn = on;
		draw();
	}

	public void setMaxAccuracyCircleSize(int maxPixels) {
		this.maxAccuracyCircleSize = maxPixels;
		draw();
	}

	public int getMaxAccuracyCircleSize() {
		return maxAccuracyCircleSize;
	}

	public float getOpacity() {
		return opacity;
	}

	public void setOpacity(float opacity) {
		this.opacity = opacity;
		draw();
	}
}

/*
 * Helpers shared by the map tests. They build MapViews at a fixed pixel size, so the map has a
 * width, height and resolution to work with, and they drive Robolectric's main looper either once
 * until it is idle or in rounds until a condition holds. Statuses collects status events into a
 * list the test can read from another thread. noProxy resets the route planner on
 * TokenHttpHandler's shared HTTP client after setProxy, so later requests are not sent through the
 * proxy.
 */
package com.esri.android.map;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.view.View;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import com.esri.android.map.event.OnStatusChangedListener;
import com.esri.core.geometry.Envelope;
import com.esri.core.geometry.SpatialReference;
import com.esri.core.internal.io.handler.TokenHttpHandler;

import java.net.ProxySelector;
import java.time.Duration;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.CopyOnWriteArrayList;

import org.apache.http.impl.conn.ProxySelectorRoutePlanner;

/**
 * For the tests of the map and of the layers in it: a laid-out web mercator map, waiting while the
 * main looper runs, the statuses a layer reports, and undoing the proxy setting.
 */
public final class ServedMap {

	/** -1000,-500 to 1000,500: at 500 x 250 px, 4 units a pixel. */
	static final Envelope EXTENT = new Envelope(-1000, -500, 1000, 500);

	private ServedMap() {
	}

	/** A 500 x 250 web mercator map showing the extent, laid out and with its surface made. */
	public static MapView show(Envelope extent) {
		return layOut(new MapView(RuntimeEnvironment.getApplication(), SpatialReference.create(102100), extent), 500, 250);
	}

	/** Lays the map out at width x height px and gives its surface that size, as a device does. */
	public static MapView layOut(MapView map, int width, int height) {
		map.measure(View.MeasureSpec.makeMeasureSpec(width, View.MeasureSpec.EXACTLY),
				View.MeasureSpec.makeMeasureSpec(height, View.MeasureSpec.EXACTLY));
		map.layout(0, 0, width, height);
		// The surface callback that a device would make is called directly with the laid-out size,
		// and idle then runs whatever the map posted in response.
		map.mapSurface.onSurfaceChanged(null, width, height);
		idle();
		return map;
	}

	/** A web mercator map showing -1000,-1000 to 1000,1000 as an activity's content, with its surface made. */
	public static MapView inActivity() {
		Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
		MapView map = new MapView(activity, SpatialReference.create(102100), new Envelope(-1000, -1000, 1000, 1000));
		activity.setContentView(map);
		// setContentView lays the map out through the looper, so this idle must run before
		// getWidth and getHeight are read for the surface.
		idle();
		map.mapSurface.onSurfaceChanged(null, map.getWidth(), map.getHeight());
		idle();
		return map;
	}

	public static void idle() {
		// Runs the tasks on the main looper that are due at its current clock, without advancing
		// that clock; delayed tasks stay queued.
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** Runs the main looper (50 ms of its clock at a time) until the condition holds, for up to 10 s. */
	public static void await(Callable<Boolean> condition) throws Exception {
		// At most 1000 rounds. Each round advances the looper's clock by 50 ms so that delayed
		// tasks become due, and sleeps 10 ms of real time so background threads can progress,
		// which comes to about 10 s of real waiting.
		for (int i = 0; i < 1000 && !condition.call(); i++) {
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
			Thread.sleep(10);
		}
		// The condition is checked once more after the loop, so a condition that became true in
		// the last round passes instead of timing out.
		if (!condition.call()) {
			throw new AssertionError("timed out");
		}
	}

	/** Records "source status value" for every status change. */
	public static class Statuses implements OnStatusChangedListener {
		private static final long serialVersionUID = 1L;
		/**
		 * The list is copy-on-write because the listener may be called on a thread other than the
		 * one that reads seen.
		 */
		public final List<String> seen = new CopyOnWriteArrayList<String>();

		@Override
		public void onStatusChanged(Object source, STATUS status) {
			seen.add(source.getClass().getSimpleName() + " " + status + " " + status.getValue());
		}
	}

	/** Undoes TokenHttpHandler.setProxy. */
	public static void noProxy() {
		Direct.routes();
	}

	/**
	 * Extends TokenHttpHandler to reach its httpClient field from a static method; the class is
	 * abstract and is never instantiated.
	 */
	private abstract static class Direct extends TokenHttpHandler {
		private static final long serialVersionUID = 1L;

		static void routes() {
			// The new planner follows the JVM's default ProxySelector, so requests go out directly
			// unless a system proxy is set.
			httpClient.setRoutePlanner(new ProxySelectorRoutePlanner(httpClient.getConnectionManager().getSchemeRegistry(),
					ProxySelector.getDefault()));
		}
	}

	/** The logo of a layer's data provider, shown in the map's lower right corner. */
	public static View providerLogo(MapView map) {
		// The logo is found by its child index alone, so if the order of the attribution view's
		// children changes, this returns a different view.
		return map.attributionView.getChildAt(1);
	}
}

package com.esri.android.map;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.View;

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
 * For the tests of layers served by the stand-in server: a laid-out web mercator map, waiting while
 * the main looper runs, the status codes a layer reports, and undoing the proxy setting.
 */
public final class ServedMap {

	private ServedMap() {
	}

	/** A 500 x 250 web mercator map showing the extent, laid out and with its surface made. */
	public static MapView show(Envelope extent) {
		MapView map = new MapView(RuntimeEnvironment.getApplication(), SpatialReference.create(102100), extent);
		map.measure(View.MeasureSpec.makeMeasureSpec(500, View.MeasureSpec.EXACTLY),
				View.MeasureSpec.makeMeasureSpec(250, View.MeasureSpec.EXACTLY));
		map.layout(0, 0, 500, 250);
		map.mapSurface.onSurfaceChanged(null, 500, 250);
		shadowOf(Looper.getMainLooper()).idle();
		return map;
	}

	/** Runs the main looper (50 ms of its clock at a time) until the condition holds, for up to 10 s. */
	public static void await(Callable<Boolean> condition) throws Exception {
		for (int i = 0; i < 1000 && !condition.call(); i++) {
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
			Thread.sleep(10);
		}
		if (!condition.call()) {
			throw new AssertionError("timed out");
		}
	}

	/** The status codes the layer reports from now on. */
	public static List<Integer> statuses(Layer layer) {
		final List<Integer> codes = new CopyOnWriteArrayList<Integer>();
		layer.setOnStatusChangedListener(new OnStatusChangedListener() {
			private static final long serialVersionUID = 1L;

			@Override
			public void onStatusChanged(Object source, STATUS status) {
				codes.add(status.getValue());
			}
		});
		return codes;
	}

	/** Undoes TokenHttpHandler.setProxy. */
	public static void noProxy() {
		Direct.routes();
	}

	private abstract static class Direct extends TokenHttpHandler {
		private static final long serialVersionUID = 1L;

		static void routes() {
			httpClient.setRoutePlanner(new ProxySelectorRoutePlanner(httpClient.getConnectionManager().getSchemeRegistry(),
					ProxySelector.getDefault()));
		}
	}

	/** The logo of a layer's data provider, shown in the map's lower right corner. */
	public static View providerLogo(MapView map) {
		return map.attributionView.getChildAt(1);
	}
}

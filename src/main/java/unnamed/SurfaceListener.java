/*
 * Each surface change sets the surface state to 1 and resumes it. compareAndSet lets only the
 * first call post the one-time startup to the main looper, even when calls race, and failed is
 * volatile so a flag set on another thread is seen by the posted Runnable.
 */
package unnamed;

import android.os.Handler;
import android.os.Looper;

import com.esri.android.map.MapSurface;
import com.esri.android.map.MapView;
import com.esri.android.map.event.OnStatusChangedListener;

import java.util.concurrent.atomic.AtomicBoolean;

/**
 * Told on the render thread when the map surface has its size: the map becomes active and its native
 * map, which starts paused, runs. The first time, the MapView applies its initial extent and reports
 * itself initialized, on the UI thread, unless its initialization failed before.
 */
public class SurfaceListener {

	private final MapView mapView;
	private final AtomicBoolean initialized = new AtomicBoolean(false);
	private volatile boolean failed;

	public SurfaceListener(MapView mapView) {
		this.mapView = mapView;
	}

	/** The map's initialization failed: it is not to report itself initialized. */
	public void initFailed() {
		failed = true;
	}

	public void onSurfaceChanged() {
		MapSurface surface = mapView.mapSurface;
		surface.state.set(1);
		surface.resume();
		if (initialized.compareAndSet(false, true)) {
			new Handler(Looper.getMainLooper()).post(new Runnable() {
				@Override
				public void run() {
					mapView.adjustMapInitExtent();
					// The extent is adjusted even after a failure; only the INITIALIZED status is
					// held back.
					if (!failed) {
						mapView.notifyStatus(OnStatusChangedListener.STATUS.INITIALIZED);
					}
				}
			});
		}
	}
}

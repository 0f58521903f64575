/*
 * Polls on the main looper until the layer is initialized, then shows its logo in the map's
 * attribution view. Each run while the layer is not ready reposts itself after 250 ms, but only
 * while the same layer still sits under its ID in the map, for at most 119 reposts.
 */
package unnamed;

import android.os.Handler;
import android.os.Looper;

import com.esri.android.map.Layer;
import com.esri.android.map.MapView;
import com.esri.android.map.bing.BingMapsLayer;

/**
 * Shows the logo of a Bing layer added to a MapView, on the UI thread. The logo is read while the
 * layer initializes, so until then this looks again a little later, for as long as the layer is in
 * the map, up to half a minute.
 */
public class LayerPostRunnable implements Runnable {

	private static final long RETRY_MS = 250;
	private static final int ATTEMPTS = 120;

	private final MapView mapView;
	private final Layer layer;
	private int attempts = 0;

	public LayerPostRunnable(MapView mapView, Layer layer) {
		this.mapView = mapView;
		this.layer = layer;
	}

	@Override
	public void run() {
		// Nothing is shown and polling ends if the map has no attribution view or either the layer
		// or the map was recycled.
		if (mapView.attributionView == null || layer.isRecycled() || mapView.isRecycled()) {
			return;
		}
		if (layer.isInitialized()) {
			// The logo is a quarter of the screen width at a 4:1 ratio; e.g. a screen 1080 px wide
			// gives 270 by 67.
			int width = mapView.attributionView.getResources().getDisplayMetrics().widthPixels / 4;
			mapView.attributionView.setLogoVisible(true,
					((BingMapsLayer) layer).getBingLogo(width, width / 4));
		} else if (++attempts < ATTEMPTS && mapView.getLayerByID(layer.getID()) == layer) {
			new Handler(Looper.getMainLooper()).postDelayed(this, RETRY_MS);
		}
	}
}

/*
 * Sets the visibility of the MapView attribution view's logo; it runs as a Runnable so it can be
 * posted to the UI thread.
 */
package unnamed;

import com.esri.android.map.MapView;

/**
 * Shows or hides the SDK logo of a MapView, on the UI thread.
 */
public class EsriLogoRunnable implements Runnable {

	private final MapView mapView;
	private final boolean visible;

	public EsriLogoRunnable(MapView mapView, boolean visible) {
		this.mapView = mapView;
		this.visible = visible;
	}

	@Override
	public void run() {
		// Before the attribution view exists, the call does nothing, and the visibility is not
		// stored anywhere for later.
		if (mapView.attributionView != null) {
			mapView.attributionView.setEsriLogoVisible(visible);
		}
	}
}

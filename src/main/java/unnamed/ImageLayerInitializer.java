/*
 * Calls ArcGISImageServiceLayer.initLayer on whatever thread runs this Runnable.
 */
package unnamed;

import com.esri.android.map.ags.ArcGISImageServiceLayer;

/**
 * Initializes an image service layer on the service executor.
 */
public class ImageLayerInitializer implements Runnable {

	private final ArcGISImageServiceLayer layer;

	public ImageLayerInitializer(ArcGISImageServiceLayer layer) {
		this.layer = layer;
	}

	@Override
	public void run() {
		layer.initLayer();
	}
}

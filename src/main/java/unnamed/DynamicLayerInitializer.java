/*
 * Calls ArcGISDynamicMapServiceLayer.initLayer on whatever thread runs this Runnable.
 */
package unnamed;

import com.esri.android.map.ags.ArcGISDynamicMapServiceLayer;

/**
 * Initializes a dynamic map service layer on the executor it is submitted to.
 */
public class DynamicLayerInitializer implements Runnable {

	private final ArcGISDynamicMapServiceLayer layer;

	public DynamicLayerInitializer(ArcGISDynamicMapServiceLayer layer) {
		this.layer = layer;
	}

	@Override
	public void run() {
		layer.initLayer();
	}
}

package unnamed;

import com.esri.android.map.ags.ArcGISDynamicMapServiceLayer;

/**
 * Initializes a dynamic map service layer on the pool executor.
 */
public class DynamicLayerPoolInitializer implements Runnable {

	private final ArcGISDynamicMapServiceLayer layer;

	public DynamicLayerPoolInitializer(ArcGISDynamicMapServiceLayer layer) {
		this.layer = layer;
	}

	@Override
	public void run() {
		layer.initLayer();
	}
}

/*
 * Calls initLayer on the given WMS layer when run, so the layer's initialization can be handed to
 * an executor as a plain Runnable.
 */
package unnamed;

import com.esri.android.map.ogc.WMSLayer;

/**
 * Initializes a WMS layer on the pool executor.
 */
public class WMSLayerInitTask implements Runnable {

	private final WMSLayer layer;

	public WMSLayerInitTask(WMSLayer layer) {
		this.layer = layer;
	}

	@Override
	public void run() {
		layer.initLayer();
	}
}

/*
 * Wraps the layer's initLayer call in a Runnable so it can be handed to an executor instead of
 * running on the caller's thread.
 */
package unnamed;

import com.esri.android.map.osm.OpenStreetMapLayer;

/**
 * Initializes an OpenStreetMap layer on the service executor.
 */
public class OpenStreetMapLayerInitTask implements Runnable {

	private final OpenStreetMapLayer layer;

	public OpenStreetMapLayerInitTask(OpenStreetMapLayer layer) {
		this.layer = layer;
	}

	@Override
	public void run() {
		layer.initLayer();
	}
}

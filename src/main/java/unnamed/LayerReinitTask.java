/*
 * Runs initLayer on the given layer when executed, for use as an executor task.
 */
package unnamed;

import com.esri.android.map.Layer;

/**
 * Initializes a layer on the service executor.
 */
public class LayerReinitTask implements Runnable {

	private final Layer layer;

	public LayerReinitTask(Layer layer) {
		this.layer = layer;
	}

	@Override
	public void run() {
		layer.initLayer();
	}
}

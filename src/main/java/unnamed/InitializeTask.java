/*
 * Runs initLayer on the given tiled map service layer when executed, so an executor can initialize
 * the layer off the calling thread.
 */
package unnamed;

import com.esri.android.map.ags.ArcGISTiledMapServiceLayer;

/**
 * Initializes a tiled map service layer on the service executor.
 */
public class InitializeTask implements Runnable {

	private final ArcGISTiledMapServiceLayer layer;

	public InitializeTask(ArcGISTiledMapServiceLayer layer) {
		this.layer = layer;
	}

	@Override
	public void run() {
		layer.initLayer();
	}
}

/*
 * Calls KMLLayer.initLayer on whatever thread runs this Runnable.
 */
package unnamed;

import com.esri.android.map.ogc.KMLLayer;

/**
 * Loads a KML layer on the service executor.
 */
public class InitialLoadTask implements Runnable {

	private final KMLLayer layer;

	public InitialLoadTask(KMLLayer layer) {
		this.layer = layer;
	}

	@Override
	public void run() {
		layer.initLayer();
	}
}

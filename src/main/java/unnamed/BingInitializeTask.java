/*
 * Runs the layer's initialization on whatever thread executes this Runnable, so it stays off the
 * caller's thread.
 */
package unnamed;

import com.esri.android.map.bing.BingMapsLayer;

/**
 * Initializes a Bing layer on the service executor.
 */
public class BingInitializeTask implements Runnable {

	private final BingMapsLayer layer;

	public BingInitializeTask(BingMapsLayer layer) {
		this.layer = layer;
	}

	@Override
	public void run() {
		layer.initLayer();
	}
}

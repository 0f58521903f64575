/*
 * Calls GroupLayer.initLayer on whatever thread runs this Runnable.
 */
package unnamed;

import com.esri.android.map.GroupLayer;

/**
 * Initializes a group layer on the service executor.
 */
public class GroupLayerInitTask implements Runnable {

	private final GroupLayer layer;

	public GroupLayerInitTask(GroupLayer layer) {
		this.layer = layer;
	}

	@Override
	public void run() {
		layer.initLayer();
	}
}

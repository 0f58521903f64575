/*
 * A TimerTask whose every run calls refresh on the layer; how often it runs is set by the schedule
 * the Timer was given.
 */
package unnamed;

import com.esri.android.map.ogc.KMLLayer;

import java.util.TimerTask;

/**
 * Refreshes a KML layer at each interval of its network link.
 */
public class RefreshTimerTask extends TimerTask {

	private final KMLLayer layer;

	public RefreshTimerTask(KMLLayer layer) {
		this.layer = layer;
	}

	@Override
	public void run() {
		layer.refresh();
	}
}

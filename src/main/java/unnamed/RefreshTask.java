/*
 * Holds exactly one of two layers, chosen by the constructor used, and run dispatches on whichever
 * field is non-null.
 */
package unnamed;

import android.util.Log;

import com.esri.android.map.bing.BingMapsLayer;
import com.esri.android.map.ogc.KMLLayer;

/**
 * Reloads a layer on the service executor: a KML layer reads its document again; a Bing layer reads
 * its imagery metadata again and drops its tiles, so a new style, culture or key shows.
 */
public class RefreshTask implements Runnable {

	private final KMLLayer kmlLayer;
	private final BingMapsLayer bingLayer;

	public RefreshTask(KMLLayer layer) {
		this.kmlLayer = layer;
		this.bingLayer = null;
	}

	public RefreshTask(BingMapsLayer layer) {
		this.kmlLayer = null;
		this.bingLayer = layer;
	}

	@Override
	public void run() {
		if (kmlLayer != null) {
			kmlLayer.createMainHandler();
		} else {
			// Only the Bing branch catches, so a Bing failure is logged and run returns normally,
			// while a KML failure propagates out of run.
			try {
				bingLayer.createMainHandler();
				bingLayer.clearTiles();
			} catch (Exception e) {
				Log.e("ArcGIS", "Can not refresh the Bing layer.", e);
			}
		}
	}
}

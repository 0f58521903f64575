/*
 * Runs for one tile named by key: it fetches by level, column and row, but stores by level, row
 * and column, and then clears the key from the layer's pending entries.
 */
package unnamed;

import android.util.Log;

import com.esri.android.map.TiledServiceLayer;

/**
 * Fetches one tile of a tiled service layer on the pool and hands it to the map: an empty tile
 * when there is none or the fetch failed. A cancelled request (interrupted) delivers nothing, since
 * cancelRequest has already sent the empty tile.
 */
public class TileRequestTask implements Runnable {

	private final TiledServiceLayer layer;
	private final String key;
	private final int level;
	private final int row;
	private final int col;

	public TileRequestTask(TiledServiceLayer layer, String key, int level, int row, int col) {
		this.layer = layer;
		this.key = key;
		this.level = level;
		this.row = row;
		this.col = col;
	}

	@Override
	public void run() {
		// After a failed fetch this stays null and becomes an empty array below, so the map always
		// gets a tile unless the thread was interrupted.
		byte[] tile = null;
		try {
			tile = layer.getTile(level, col, row);
		} catch (Exception e) {
			Log.w("ArcGIS.ThreadPool", "Can not get the tile " + key, e);
		}
		// a cancelled request has had its empty tile and its pending entry removed already
		if (!Thread.currentThread().isInterrupted()) {
			layer.setTile(level, row, col, tile != null ? tile : new byte[0]);
			layer.pending.remove(key);
		}
	}
}

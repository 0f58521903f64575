package com.esri.android.map;

import android.util.Log;

import com.esri.android.map.event.OnStatusChangedListener;
import com.esri.android.map.event.OnStatusChangedListener.EsriStatusException;
import com.esri.core.geometry.Envelope;
import com.esri.core.geometry.SpatialReference;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.Future;
import java.util.concurrent.FutureTask;
import java.util.concurrent.RejectedExecutionException;

import unnamed.TileRequestTask;

/**
 * A layer that displays map service tiled layer.
 * 
 */
public abstract class TiledServiceLayer extends TiledLayer {
	public final static int WEB_MERCATOR_SPATIAL_REFERENCE_WKID = 102100;
	public final static int initWithDpi = 96;

	TiledServiceLayer$TileInfo tileInfo;

	public TiledServiceLayer(String url) {
		super(url, true);
	}

  protected boolean isBingMap = false;

	public TiledServiceLayer(boolean create) {
		super(create);
	}

	native long nativeCreateLayer();

	native boolean nativeInitialize(long nativeHandle, int wkid, String wkt,
			double originX, double originY, double xmin, double ymin,
			double xmax, double ymax, double[] scales, double[] resolutions,
			int levels, int dpi, int tileWidth, int tileHeight);

	native void nativeSetCachePath(long nativeHandle, String cachePath);

	native void nativeSetTile(long nativeHandle, int level, int col, int row,
			byte[] buffer, int length);

	@Override
	protected long create() {
		return nativeCreateLayer();
	}

	/**
	 * Returns the tile information for the current layer.
	 * 
   * @return TileInfo
   *           tile information for the current layer
	 */
	public TiledServiceLayer$TileInfo getTileInfo() {
		return tileInfo;
	}

	/**
	 * Sets the tile information for the current layer.
	 * 
   * @param tileInfo
   *         tile information for current layer
	 */
	protected void setTileInfo(TiledServiceLayer$TileInfo tileInfo) {
		this.tileInfo = tileInfo;
	}

	/**
	 * Sets cache file with given pathname for caching tiles.
	 * 
	 * @param path
	 *            file path for caching tiles
	 */
	final void setCachePath(String path) {
		if (nativeHandle != 0) {
			nativeSetCachePath(nativeHandle, path);
		}
	}

	@Override
	public void initLayer() {
		SpatialReference defaultRef = getDefaultSpatialReference();		
		boolean inited = false;
		if (defaultRef != null) {
			int wkid = defaultRef.getID();
			String wkt = defaultRef.getText();
			Envelope fullEnv = getFullExtent();
			if (fullEnv != null && !fullEnv.isEmpty()){
			// tileInfo is dereferenced here, so it must be set before initLayer(). A missing or
			// empty full extent skips native initialization.
			inited = nativeInitialize(getID(), wkid, wkt, tileInfo.origin
					.getX(), tileInfo.origin.getY(), fullEnv.getXMin(), fullEnv.getYMin(),
					fullEnv.getXMax(), fullEnv.getYMax(), tileInfo.getScales(), tileInfo
					.getResolutions(), tileInfo.getLevels(), tileInfo.getDPI(), 
							tileInfo.getTileWidth(), tileInfo.getTileHeight());
			} else {
				// envelope is missing or empty
				inited = false;
			}
		}

		// Failure reports one status code when isBingMap is set and a different one otherwise.
		if (inited) {
			changeStatus(OnStatusChangedListener.STATUS.INITIALIZED);
		} else if (isBingMap) {
      changeStatus(OnStatusChangedListener.STATUS.fromInt(EsriStatusException.INIT_FAILED_BING_LAYER));
    } else { 
      changeStatus(OnStatusChangedListener.STATUS.fromInt(EsriStatusException.INIT_FAILED_ARCGIS_TILE_LAYER));
    } 
	}

	/**
	 * Keyed by buildTileKey(). An entry blocks resubmitting the same tile while it is present.
	 * ConcurrentHashMap allows access from several threads without external locking.
	 */
	public final ConcurrentHashMap<String, Future<?>> pending = new ConcurrentHashMap<String, Future<?>>();

	/**
	 * Requests the tile for given level, row and col.
	 * 
	 * @param level
	 *            level of the tile to be fetched
	 * @param row
	 *            row of the tile to be fetched
	 * @param col
	 *            column of the tile to be fetched
	 */
	public void requestTile(final int level, final int row, final int col) {
		final String key = buildTileKey(level, row, col);

		Log.d("ArcGIS.ThreadPool", "----->" + key);

		if (!pending.containsKey(key)) {
			try {
				// Recorded before it can run, so the task's removal of the key never comes first.
				FutureTask<Object> future = new FutureTask<Object>(
						new TileRequestTask(this, key, level, row, col), null);
				pending.put(key, future);
				getPoolExecutor().execute(future);
			} catch (RejectedExecutionException e) {
				// On rejection nothing stays recorded, so a later request for the same tile submits
				// again.
				pending.remove(key);
			}

		} 
	}

	protected void cancelRequest(int level, int row, int col) {
		String key = buildTileKey(level, row, col);
		Future<?> f = pending.get(key);
		if ( f != null)
		  try {
        // cancel(true) may interrupt a task that is already running.
        f.cancel(true);
      } catch (NullPointerException e) {
        // ignored
      }
		// An empty buffer is sent for the tile even when no request was pending for it.
		setTile(level, row, col, new byte[0]);
		pending.remove(key);
		Log.d("ArcGIS.ThreadPool", "cancelRequest urlToken=" + key
				+ " pending size=" + pending.size());
	}
	
	public abstract byte[] getTile(int level, int col, int row)
			throws Exception;

	@Override
	public void recycle() {
		// Pending requests are cancelled before the base class recycles.
		cancelPendingTasks();
		super.recycle();
	}
	
	protected void cancelPendingTasks(){
		if (!pending.isEmpty()){
			for(Map.Entry<String, Future<?>> p : pending.entrySet()) {
				Future<?> f = p.getValue();
				if ( f != null)
				try {
					f.cancel(true);
				} catch (Exception e) {
					// ignored
				}    	
			}
			// Cleared after cancelling, so later requests for the same tiles are submitted afresh.
			pending.clear();
			Log.i("ArcGIS.ThreadPool", "cancelPendingTasks...");
		}
	}

	/**
	 * Sets image specified by the bytes for given level, row and column to the
	 * map.
	 * 
	 * @param level
	 *            level of the tile to be set
	 * @param row
	 *            row of the tile to be set
	 * @param col
	 *            column of the tile to be set
	 * @param buffer
	 *            image bytes
	 */
	public final void setTile(int level, int row, int col, byte[] buffer) {
		if (nativeHandle != 0) {
			// buffer must be non-null because its length is read. Nothing is sent without a native
			// layer.
			nativeSetTile(getID(), level, col, row, buffer, buffer.length); 
		}
	}

	/**
	 * Creates tile key with the given level, row and col.
	 * 
	 * @param level
	 *            level of the tile
	 * @param row
	 *            row of the tile
	 * @param col
	 *            col of the tile
	 * 
	 */
	private String buildTileKey(int level, int row, int col) {
		// Format is urlHash,level.row.col. For example, hash 12345 with level 3, row 7, col 9
		// gives "12345,3.7.9".
		StringBuilder sb = new StringBuilder("" + getUrlHashCode());
		sb.append(",").append(level).append(".").append(row).append(".")
				.append(col);
		return sb.toString();
	}
}

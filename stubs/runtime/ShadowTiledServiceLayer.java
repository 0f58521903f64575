/*
 * Stand-in for the native map runtime: the natives of TiledServiceLayer (the tiling scheme given at
 * initialization, the tile cache path and the tiles delivered), kept in NativeRuntime. The runtime
 * asks the layer for tiles through requestTile and cancelRequest (NativeRuntime.update).
 */
package runtime;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

import com.esri.android.map.TiledServiceLayer;

import runtime.NativeRuntime.LayerState;
import runtime.NativeRuntime.MapState;
import runtime.NativeRuntime.SpatialRef;

@Implements(TiledServiceLayer.class)
public class ShadowTiledServiceLayer extends ShadowTiledLayer {

	@Implementation
	protected long nativeCreateLayer() {
		return createHandle(NativeRuntime.TILED);
	}

	/** Stores the tiling scheme; false on a scheme or extent it cannot use. */
	@Implementation
	protected boolean nativeInitialize(long handle, int wkid, String wkt, double originX, double originY,
			double xmin, double ymin, double xmax, double ymax, double[] scales, double[] resolutions, int levels,
			int dpi, int tileWidth, int tileHeight) {
		SpatialRef spatialReference = new SpatialRef(wkid, wkt);
		if (!spatialReference.isValid() || !(xmin < xmax) || !(ymin < ymax) || levels <= 0 || dpi <= 0
				|| tileWidth <= 0 || tileHeight <= 0 || (resolutions == null || resolutions.length < levels)
						&& (scales == null || scales.length < levels)) {
			return false;
		}
		synchronized (NativeRuntime.LOCK) {
			LayerState layer = NativeRuntime.layer(handle);
			if (layer == null) {
				return false;
			}
			layer.spatialReference = spatialReference;
			layer.fullExtent = new double[] { xmin, ymin, xmax, ymax };
			layer.originX = originX;
			layer.originY = originY;
			layer.levels = levels;
			layer.tileDpi = dpi;
			layer.tileWidth = tileWidth;
			layer.tileHeight = tileHeight;
			layer.scales = scales;
			if (resolutions == null || resolutions.length < levels) {
				resolutions = new double[levels];
				double metersPerUnit = spatialReference.isGeographic() ? NativeRuntime.METERS_PER_DEGREE : 1;
				for (int i = 0; i < levels; i++) {
					resolutions[i] = scales[i] / (dpi * NativeRuntime.INCHES_PER_METER * metersPerUnit);
				}
			}
			layer.resolutions = resolutions;
			layer.initialized = true;
			NativeRuntime.scheduleUpdate(NativeRuntime.mapOf(layer));
			return true;
		}
	}

	@Implementation
	protected void nativeSetCachePath(long handle, String cachePath) {
		synchronized (NativeRuntime.LOCK) {
			LayerState layer = NativeRuntime.layer(handle);
			if (layer != null) {
				layer.cachePath = cachePath;
			}
		}
	}

	/** A tile arrives: kept when it has bytes; an empty one (failed or cancelled) is only no longer asked for. */
	@Implementation
	protected void nativeSetTile(long handle, int level, int col, int row, byte[] buffer, int length) {
		MapState map;
		synchronized (NativeRuntime.LOCK) {
			LayerState layer = NativeRuntime.layer(handle);
			if (layer == null) {
				return;
			}
			String key = level + "/" + row + "/" + col;
			layer.requestedTiles.remove(key);
			if (length > 0) {
				layer.tiles.put(key, java.util.Arrays.copyOf(buffer, length));
			}
			map = NativeRuntime.mapOf(layer);
		}
		if (map != null) {
			map.surface.requestRender();
		}
	}
}

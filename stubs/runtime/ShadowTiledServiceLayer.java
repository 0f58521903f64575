/*
 * Stand-in for the native map runtime: the natives of TiledServiceLayer (the tiling scheme given at
 * initialization and the tiles delivered), kept in NativeRuntime. The runtime asks the layer for
 * tiles through requestTile and cancelRequest (NativeRuntime.update). The runtime's disk cache of
 * tiles is not stood in for: nativeSetCachePath has no shadow method, and Robolectric makes a native
 * without one do nothing.
 */
package runtime;

import java.util.Arrays;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

import com.esri.android.map.TiledServiceLayer;

import runtime.NativeRuntime.SpatialRef;

/**
 * When fewer resolutions than levels are given, resolutions are derived from the scales instead,
 * in degrees for geographic references. A tile's bytes are copied up to the given length, and a
 * zero length counts as a failed tile.
 */
@Implements(TiledServiceLayer.class)
public class ShadowTiledServiceLayer extends ShadowTiledLayer {

	@Implementation
	protected long nativeCreateLayer() {
		return createHandle(NativeRuntime.TILED, realLayer);
	}

	/** Stores the tiling scheme (resolutions from scales when not given); false on a scheme or extent it cannot use. */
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
		if (resolutions == null || resolutions.length < levels) {
			resolutions = new double[levels];
			double metersPerUnit = spatialReference.isGeographic() ? NativeRuntime.METERS_PER_DEGREE : 1;
			for (int i = 0; i < levels; i++) {
				resolutions[i] = scales[i] / (dpi * NativeRuntime.INCHES_PER_METER * metersPerUnit);
			}
		}
		return initialize(handle, spatialReference, new double[] { xmin, ymin, xmax, ymax }, originX, originY, levels,
				resolutions, dpi, tileWidth, tileHeight);
	}

	/** A tile arrives (an empty one when it failed or was cancelled). */
	@Implementation
	protected void nativeSetTile(long handle, int level, int col, int row, byte[] buffer, int length) {
		tileArrived(handle, level, row, col, length > 0 ? Arrays.copyOf(buffer, length) : null);
	}
}

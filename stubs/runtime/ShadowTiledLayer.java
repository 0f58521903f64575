/*
 * Stand-in for the native map runtime: the natives of TiledLayer (display dpi, level of detail,
 * image adjustments and the tiles held), kept in NativeRuntime, and what its subclasses' shadows
 * share: the tiling scheme given at initialization and the tiles arriving.
 */
package runtime;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

import com.esri.android.map.TiledLayer;

import runtime.NativeRuntime.MapState;
import runtime.NativeRuntime.SpatialRef;

/**
 * Tiles are keyed as "level/row/col". A delivered tile clears its request and is kept only when it
 * has bytes. The level-of-detail lookup takes the dpi of the layer's map, otherwise the display
 * dpi if it is set, otherwise the tile dpi.
 */
@Implements(TiledLayer.class)
public class ShadowTiledLayer extends ShadowLayer {

	/** Initializes the live layer with its tiling scheme; false without one. */
	static boolean initialize(long handle, SpatialRef spatialReference, double[] fullExtent, double originX,
			double originY, int levels, double[] resolutions, int dpi, int tileWidth, int tileHeight) {
		return NativeRuntime.initialize(handle, spatialReference, fullExtent, layer -> {
			layer.originX = originX;
			layer.originY = originY;
			layer.levels = levels;
			layer.resolutions = resolutions;
			layer.tileDpi = dpi;
			layer.tileWidth = tileWidth;
			layer.tileHeight = tileHeight;
		});
	}

	/** A tile arrives: kept when it has bytes; one without (failed or cancelled) is only no longer asked for. */
	static void tileArrived(long handle, int level, int row, int col, byte[] tile) {
		NativeRuntime.delivered(handle, layer -> {
			String key = level + "/" + row + "/" + col;
			layer.requestedTiles.remove(key);
			if (tile != null) {
				layer.tiles.put(key, tile);
			}
			return true;
		});
	}

	@Implementation
	protected void clearTiles(long handle) {
		change(handle, layer -> {
			layer.tiles.clear();
			NativeRuntime.refreshMapOf(layer);
		});
	}

	/** The level whose scale, at the display dpi, best matches the map scale; -1 before initialization. */
	@Implementation
	protected int nativeComputeLOD(long handle, double scale) {
		return read(handle, layer -> {
			if (!layer.initialized) {
				return -1;
			}
			MapState map = NativeRuntime.mapOf(layer);
			float dpi = map != null ? map.dpi : layer.displayDpi > 0 ? layer.displayDpi : layer.tileDpi;
			double metersPerUnit = map != null ? map.metersPerUnit() : 1;
			return layer.levelFor(scale / (dpi * NativeRuntime.INCHES_PER_METER * metersPerUnit), dpi);
		}, -1);
	}

	@Implementation
	protected void nativeSetDisplayDPI(long handle, float dpi) {
		change(handle, layer -> layer.displayDpi = dpi);
	}

	@Implementation
	protected float nativeGetGamma(long handle) {
		return read(handle, layer -> layer.gamma, Float.NaN);
	}

	@Implementation
	protected void nativeSetGamma(long handle, float value) {
		change(handle, layer -> layer.gamma = value);
	}

	@Implementation
	protected float nativeGetBrightness(long handle) {
		return read(handle, layer -> layer.brightness, Float.NaN);
	}

	@Implementation
	protected void nativeSetBrightness(long handle, float value) {
		change(handle, layer -> layer.brightness = value);
	}

	@Implementation
	protected float nativeGetContrast(long handle) {
		return read(handle, layer -> layer.contrast, Float.NaN);
	}

	@Implementation
	protected void nativeSetContrast(long handle, float value) {
		change(handle, layer -> layer.contrast = value);
	}
}

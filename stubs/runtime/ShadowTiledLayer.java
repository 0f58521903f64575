/*
 * Stand-in for the native map runtime: the natives of TiledLayer (display dpi, level of detail,
 * image adjustments and the tiles held), kept in NativeRuntime.
 */
package runtime;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

import com.esri.android.map.TiledLayer;

import runtime.NativeRuntime.LayerState;
import runtime.NativeRuntime.MapState;

@Implements(TiledLayer.class)
public class ShadowTiledLayer extends ShadowLayer {

	@Implementation
	protected void clearTiles(long handle) {
		synchronized (NativeRuntime.LOCK) {
			LayerState layer = NativeRuntime.layer(handle);
			if (layer != null) {
				layer.tiles.clear();
				MapState map = NativeRuntime.mapOf(layer);
				if (map != null) {
					map.viewVersion++;
					NativeRuntime.scheduleUpdate(map);
				}
			}
		}
	}

	/** The level whose scale, at the display dpi, best matches the map scale; -1 before initialization. */
	@Implementation
	protected int nativeComputeLOD(long handle, double scale) {
		synchronized (NativeRuntime.LOCK) {
			LayerState layer = NativeRuntime.layer(handle);
			if (layer == null || !layer.initialized) {
				return -1;
			}
			MapState map = NativeRuntime.mapOf(layer);
			float dpi = map != null ? map.dpi : layer.displayDpi > 0 ? layer.displayDpi : layer.tileDpi;
			double metersPerUnit = map != null ? map.metersPerUnit() : 1;
			return layer.levelFor(scale / (dpi * NativeRuntime.INCHES_PER_METER * metersPerUnit), dpi);
		}
	}

	@Implementation
	protected void nativeSetDisplayDPI(long handle, float dpi) {
		synchronized (NativeRuntime.LOCK) {
			LayerState layer = NativeRuntime.layer(handle);
			if (layer != null) {
				layer.displayDpi = dpi;
			}
		}
	}

	@Implementation
	protected float nativeGetGamma(long handle) {
		synchronized (NativeRuntime.LOCK) {
			LayerState layer = NativeRuntime.layer(handle);
			return layer == null ? Float.NaN : layer.gamma;
		}
	}

	@Implementation
	protected void nativeSetGamma(long handle, float value) {
		synchronized (NativeRuntime.LOCK) {
			LayerState layer = NativeRuntime.layer(handle);
			if (layer != null) {
				layer.gamma = value;
			}
		}
	}

	@Implementation
	protected float nativeGetBrightness(long handle) {
		synchronized (NativeRuntime.LOCK) {
			LayerState layer = NativeRuntime.layer(handle);
			return layer == null ? Float.NaN : layer.brightness;
		}
	}

	@Implementation
	protected void nativeSetBrightness(long handle, float value) {
		synchronized (NativeRuntime.LOCK) {
			LayerState layer = NativeRuntime.layer(handle);
			if (layer != null) {
				layer.brightness = value;
			}
		}
	}

	@Implementation
	protected float nativeGetContrast(long handle) {
		synchronized (NativeRuntime.LOCK) {
			LayerState layer = NativeRuntime.layer(handle);
			return layer == null ? Float.NaN : layer.contrast;
		}
	}

	@Implementation
	protected void nativeSetContrast(long handle, float value) {
		synchronized (NativeRuntime.LOCK) {
			LayerState layer = NativeRuntime.layer(handle);
			if (layer != null) {
				layer.contrast = value;
			}
		}
	}
}

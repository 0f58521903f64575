/*
 * Stand-in for the native map runtime: the natives of Layer (name, visibility, opacity, scales,
 * extents, lock and release of a layer handle), kept in NativeRuntime.
 */
package runtime;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.annotation.Resetter;

import com.esri.android.map.Layer;

import runtime.NativeRuntime.LayerState;
import runtime.NativeRuntime.MapState;

@Implements(Layer.class)
public class ShadowLayer {

	@RealObject
	protected Layer realLayer;

	@Resetter
	public static void reset() {
		NativeRuntime.reset();
	}

	/** A new handle for the real layer, of the given kind. */
	protected long createHandle(int kind) {
		long handle = NativeRuntime.newHandle();
		synchronized (NativeRuntime.LOCK) {
			NativeRuntime.layers.put(handle, new LayerState(handle, kind, realLayer));
		}
		return handle;
	}

	@Implementation
	protected long nativeLock(long handle) {
		LayerState layer;
		synchronized (NativeRuntime.LOCK) {
			layer = NativeRuntime.layer(handle);
		}
		if (layer == null) {
			return 0;
		}
		layer.lock.lock();
		return handle;
	}

	@Implementation
	protected long nativeUnlock(long handle) {
		LayerState layer;
		synchronized (NativeRuntime.LOCK) {
			layer = NativeRuntime.layers.get(handle);
		}
		if (layer != null && layer.lock.isHeldByCurrentThread()) {
			layer.lock.unlock();
		}
		return handle;
	}

	@Implementation
	protected double[] navtiveGetInitialExtent(long handle) {
		synchronized (NativeRuntime.LOCK) {
			LayerState layer = NativeRuntime.layer(handle);
			double[] extent = layer == null ? null
					: layer.initialExtent != null ? layer.initialExtent : layer.fullExtent;
			return extent == null ? null : extent.clone();
		}
	}

	@Implementation
	protected void nativeSetInitialExtent(long handle, double xmin, double ymin, double xmax, double ymax) {
		synchronized (NativeRuntime.LOCK) {
			LayerState layer = NativeRuntime.layer(handle);
			if (layer != null) {
				layer.initialExtent = new double[] { xmin, ymin, xmax, ymax };
			}
		}
	}

	@Implementation
	protected void nativeSetName(long handle, String name) {
		synchronized (NativeRuntime.LOCK) {
			LayerState layer = NativeRuntime.layer(handle);
			if (layer != null) {
				layer.name = name;
			}
		}
	}

	@Implementation
	protected void nativeSetVisible(long handle, boolean visible) {
		synchronized (NativeRuntime.LOCK) {
			LayerState layer = NativeRuntime.layer(handle);
			if (layer != null && layer.visible != visible) {
				layer.visible = visible;
				MapState map = NativeRuntime.mapOf(layer);
				if (map != null) {
					map.viewVersion++;
					NativeRuntime.scheduleUpdate(map);
				}
			}
		}
	}

	@Implementation
	protected void nativeSetOpacity(long handle, float opacity) {
		synchronized (NativeRuntime.LOCK) {
			LayerState layer = NativeRuntime.layer(handle);
			if (layer != null) {
				layer.opacity = opacity;
			}
		}
	}

	@Implementation
	protected void nativeRelease(long handle) {
		synchronized (NativeRuntime.LOCK) {
			LayerState layer = NativeRuntime.layers.get(handle);
			if (layer != null) {
				layer.released = true;
				layer.tiles.clear();
				layer.requestedTiles.clear();
				layer.image = null;
			}
		}
	}

	@Implementation
	protected double[] nativeGetFullExtent(long handle) {
		synchronized (NativeRuntime.LOCK) {
			LayerState layer = NativeRuntime.layer(handle);
			return layer == null || layer.fullExtent == null ? null : layer.fullExtent.clone();
		}
	}

	@Implementation
	protected void nativeSetMaxScale(long handle, double maxScale) {
		synchronized (NativeRuntime.LOCK) {
			LayerState layer = NativeRuntime.layer(handle);
			if (layer != null) {
				layer.maxScale = maxScale;
			}
		}
	}

	@Implementation
	protected void nativeSetMinScale(long handle, double minScale) {
		synchronized (NativeRuntime.LOCK) {
			LayerState layer = NativeRuntime.layer(handle);
			if (layer != null) {
				layer.minScale = minScale;
			}
		}
	}

	@Implementation
	protected double nativeGetMaxScale(long handle) {
		synchronized (NativeRuntime.LOCK) {
			LayerState layer = NativeRuntime.layer(handle);
			return layer == null ? 0 : layer.maxScale;
		}
	}

	@Implementation
	protected double nativeGetMinScale(long handle) {
		synchronized (NativeRuntime.LOCK) {
			LayerState layer = NativeRuntime.layer(handle);
			return layer == null ? 0 : layer.minScale;
		}
	}
}

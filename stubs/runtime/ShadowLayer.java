/*
 * Stand-in for the native map runtime: the natives of Layer (name, visibility, scales, extents, lock
 * and release of a layer handle), kept in NativeRuntime. The opacity is not kept, as nothing reads it
 * back and nothing is drawn: nativeSetOpacity has no shadow method, and Robolectric makes a native
 * without one do nothing.
 */
package runtime;

import java.util.function.Consumer;
import java.util.function.Function;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;

import com.esri.android.map.Layer;

import runtime.NativeRuntime.LayerState;

/**
 * Layer state lives in NativeRuntime.layers, keyed by handle. A handle with no live layer is read
 * as the default it is given (null or 0.0), and changes to it are dropped. Where no initial extent
 * was ever set, the initial extent falls back to the full extent.
 */
@Implements(Layer.class)
public class ShadowLayer {

	@RealObject
	protected Layer realLayer;

	/** A new layer handle of the given kind, whose calls back from the runtime go to the given object. */
	static long createHandle(int kind, Object layer) {
		long handle = NativeRuntime.newHandle();
		synchronized (NativeRuntime.LOCK) {
			NativeRuntime.layers.put(handle, new LayerState(handle, kind, layer));
		}
		return handle;
	}

	/** The value read from the live layer of the handle, or none without one. */
	static <T> T read(long handle, Function<LayerState, T> read, T none) {
		return NativeRuntime.read(NativeRuntime.layers, handle, read, none);
	}

	/** Changes the live layer of the handle; nothing without one. */
	static void change(long handle, Consumer<LayerState> change) {
		NativeRuntime.change(NativeRuntime.layers, handle, change);
	}

	@Implementation
	protected long nativeLock(long handle) {
		return NativeRuntime.lock(NativeRuntime.layers, handle);
	}

	@Implementation
	protected long nativeUnlock(long handle) {
		return NativeRuntime.unlock(NativeRuntime.layers, handle);
	}

	@Implementation
	protected double[] navtiveGetInitialExtent(long handle) {
		return read(handle, layer -> {
			double[] extent = layer.initialExtent != null ? layer.initialExtent : layer.fullExtent;
			return extent == null ? null : extent.clone();
		}, null);
	}

	@Implementation
	protected void nativeSetInitialExtent(long handle, double xmin, double ymin, double xmax, double ymax) {
		change(handle, layer -> layer.initialExtent = new double[] { xmin, ymin, xmax, ymax });
	}

	@Implementation
	protected void nativeSetName(long handle, String name) {
		change(handle, layer -> layer.name = name);
	}

	@Implementation
	protected void nativeSetVisible(long handle, boolean visible) {
		change(handle, layer -> {
			if (layer.visible != visible) {
				layer.visible = visible;
				NativeRuntime.refreshMapOf(layer);
			}
		});
	}

	@Implementation
	protected void nativeRelease(long handle) {
		change(handle, layer -> {
			layer.released = true;
			layer.tiles.clear();
			layer.requestedTiles.clear();
		});
	}

	@Implementation
	protected double[] nativeGetFullExtent(long handle) {
		return read(handle, layer -> layer.fullExtent == null ? null : layer.fullExtent.clone(), null);
	}

	@Implementation
	protected void nativeSetMaxScale(long handle, double maxScale) {
		change(handle, layer -> layer.maxScale = maxScale);
	}

	@Implementation
	protected void nativeSetMinScale(long handle, double minScale) {
		change(handle, layer -> layer.minScale = minScale);
	}

	@Implementation
	protected double nativeGetMaxScale(long handle) {
		return read(handle, layer -> layer.maxScale, 0.0);
	}

	@Implementation
	protected double nativeGetMinScale(long handle) {
		return read(handle, layer -> layer.minScale, 0.0);
	}
}

/*
 * Stand-in for the native map runtime: the natives of DynamicLayer (spatial reference, extent and the
 * spatial references it can draw in, image adjustments, the image delivered for an extent), kept in
 * NativeRuntime. The runtime asks the layer for one image per view through requestImage
 * (NativeRuntime.update).
 */
package runtime;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

import com.esri.android.map.DynamicLayer;

import runtime.NativeRuntime.LayerState;
import runtime.NativeRuntime.MapState;
import runtime.NativeRuntime.SpatialRef;

@Implements(DynamicLayer.class)
public class ShadowDynamicLayer extends ShadowLayer {

	@Implementation
	protected long nativeCreateLayer() {
		return createHandle(NativeRuntime.DYNAMIC);
	}

	@Implementation
	protected boolean nativeInitialize(long handle, int wkid, String wkt, double xmin, double ymin, double xmax,
			double ymax, int[] supportedWkids, String[] supportedWkts, boolean wrapAround) {
		SpatialRef spatialReference = new SpatialRef(wkid, wkt);
		if (!spatialReference.isValid() || !(xmin < xmax) || !(ymin < ymax)) {
			return false;
		}
		synchronized (NativeRuntime.LOCK) {
			LayerState layer = NativeRuntime.layer(handle);
			if (layer == null) {
				return false;
			}
			layer.spatialReference = spatialReference;
			layer.fullExtent = new double[] { xmin, ymin, xmax, ymax };
			layer.supportedWkids = supportedWkids;
			layer.supportedWkts = supportedWkts;
			layer.wrapAround = wrapAround;
			layer.initialized = true;
			NativeRuntime.scheduleUpdate(NativeRuntime.mapOf(layer));
			return true;
		}
	}

	/** Drops the image, so the runtime asks for the current view again. */
	@Implementation
	protected void nativeRefresh(long handle) {
		synchronized (NativeRuntime.LOCK) {
			LayerState layer = NativeRuntime.layer(handle);
			if (layer != null) {
				layer.image = null;
				layer.imageViewVersion = -1;
				NativeRuntime.scheduleUpdate(NativeRuntime.mapOf(layer));
			}
		}
	}

	/** Keeps the image of the latest request for its extent. */
	@Implementation
	protected void nativeSetImage(long handle, double xmin, double ymin, double xmax, double ymax, byte[] pixels,
			int id) {
		MapState map;
		synchronized (NativeRuntime.LOCK) {
			LayerState layer = NativeRuntime.layer(handle);
			if (layer == null || id < layer.imageId) {
				return;
			}
			layer.imageId = id;
			layer.image = pixels;
			layer.imageExtent = new double[] { xmin, ymin, xmax, ymax };
			map = NativeRuntime.mapOf(layer);
		}
		if (map != null) {
			map.surface.requestRender();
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

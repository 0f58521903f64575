/*
 * Stand-in for the native map runtime: the natives of DynamicLayer (spatial reference, extent and the
 * spatial references it can draw in, image adjustments, the image delivered for an extent), kept in
 * NativeRuntime. The runtime asks the layer for one image per view through requestImage
 * (NativeRuntime.update). Robolectric finds a shadow method only in the shadow of the class that
 * declares the native, so the image adjustments are declared here as in ShadowTiledLayer.
 */
package runtime;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

import com.esri.android.map.DynamicLayer;

import runtime.NativeRuntime.SpatialRef;

@Implements(DynamicLayer.class)
public class ShadowDynamicLayer extends ShadowLayer {

	@Implementation
	protected long nativeCreateLayer() {
		return createHandle(NativeRuntime.DYNAMIC, realLayer);
	}

	@Implementation
	protected boolean nativeInitialize(long handle, int wkid, String wkt, double xmin, double ymin, double xmax,
			double ymax, int[] supportedWkids, String[] supportedWkts, boolean wrapAround) {
		SpatialRef spatialReference = new SpatialRef(wkid, wkt);
		if (!spatialReference.isValid() || !(xmin < xmax) || !(ymin < ymax)) {
			return false;
		}
		return NativeRuntime.initialize(handle, spatialReference, new double[] { xmin, ymin, xmax, ymax }, layer -> {
			layer.supportedWkids = supportedWkids;
			layer.supportedWkts = supportedWkts;
		});
	}

	/** Forgets the view the last image was asked for, so the runtime asks for the current view again. */
	@Implementation
	protected void nativeRefresh(long handle) {
		change(handle, layer -> {
			layer.imageViewVersion = -1;
			NativeRuntime.scheduleUpdate(NativeRuntime.mapOf(layer));
		});
	}

	/** The image of a request newer than the last one shown is drawn (nothing is: the map only redraws). */
	@Implementation
	protected void nativeSetImage(long handle, double xmin, double ymin, double xmax, double ymax, byte[] pixels,
			int id) {
		NativeRuntime.delivered(handle, layer -> {
			if (id < layer.imageId) {
				return false;
			}
			layer.imageId = id;
			return true;
		});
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

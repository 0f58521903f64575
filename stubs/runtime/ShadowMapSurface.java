/*
 * Stand-in for the native map runtime: the natives of MapSurface. Per map handle it keeps the view
 * (size, dpi, centre, resolution, rotation, minimum and maximum resolution), the spatial reference
 * and maximum extent, the ordered layer handles, wrap-around, background, pause and animation flags
 * and a lock (NativeRuntime.MapState), and computes the screen/map transforms, scale and extents.
 * Every change of the view asks the layers for what they must show (NativeRuntime.update) and a
 * redraw. Rendering to the screen draws nothing; rendering into a bitmap fills it with the
 * background colour.
 */
package runtime;

import android.graphics.Bitmap;
import android.graphics.Color;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadows.ShadowGLSurfaceView;

import com.esri.android.map.MapSurface;

import runtime.NativeRuntime.LayerState;
import runtime.NativeRuntime.MapState;
import runtime.NativeRuntime.SpatialRef;

@Implements(MapSurface.class)
public class ShadowMapSurface extends ShadowGLSurfaceView {

	@RealObject
	private MapSurface realSurface;

	private static MapState map(long handle) {
		return NativeRuntime.map(handle);
	}

	@Implementation
	protected long nativeMapCreate(String localPath, int width, int height, float dpi, boolean framebuffer) {
		long handle = NativeRuntime.newHandle();
		synchronized (NativeRuntime.LOCK) {
			NativeRuntime.maps.put(handle, new MapState(handle, realSurface, localPath, width, height, dpi));
		}
		return handle;
	}

	/** Sets the viewport; an extent asked for and not moved from since stays fitted. */
	@Implementation
	protected void nativeMapSetup(long handle, int width, int height) {
		synchronized (NativeRuntime.LOCK) {
			MapState map = map(handle);
			if (map != null && width > 0 && height > 0) {
				map.width = width;
				map.height = height;
				if (map.fitExtent != null) {
					map.fit(map.fitExtent);
				}
				map.viewChanged();
			}
		}
	}

	@Implementation
	protected void nativeMapRender(long handle) {
		// draws nothing
	}

	@Implementation
	protected boolean nativeMapRenderToFile(long handle, float x, float y, Bitmap bitmap) {
		synchronized (NativeRuntime.LOCK) {
			MapState map = map(handle);
			if (map == null || bitmap == null) {
				return false;
			}
			int[] c = map.backgroundStart;
			bitmap.eraseColor(Color.argb(c[3], c[0], c[1], c[2]));
			return true;
		}
	}

	@Implementation
	protected void nativeMapPause(long handle, boolean clean) {
		synchronized (NativeRuntime.LOCK) {
			MapState map = map(handle);
			if (map != null) {
				map.paused = true;
			}
		}
	}

	@Implementation
	protected void nativeMapUnPause(long handle) {
		synchronized (NativeRuntime.LOCK) {
			MapState map = map(handle);
			if (map != null) {
				map.paused = false;
				map.viewChanged();
			}
		}
	}

	/** Appends (index -1) or inserts the layer; its spatial reference is checked at the next update. */
	@Implementation
	protected int nativeMapAddLayer(long handle, long layerHandle, int index) {
		synchronized (NativeRuntime.LOCK) {
			MapState map = map(handle);
			LayerState layer = NativeRuntime.layer(layerHandle);
			if (map == null || layer == null || map.layers.contains(layerHandle)) {
				return -1;
			}
			if (index < 0 || index >= map.layers.size()) {
				map.layers.add(layerHandle);
			} else {
				map.layers.add(index, layerHandle);
			}
			layer.map = handle;
			NativeRuntime.scheduleUpdate(map);
			return map.layers.indexOf(layerHandle);
		}
	}

	/** Removes the layer by its handle (the index that MapSurface passes is not always its place). */
	@Implementation
	protected void nativeMapRemoveLayerAtIndex(long handle, long layerHandle, int index) {
		synchronized (NativeRuntime.LOCK) {
			MapState map = map(handle);
			if (map != null && map.layers.remove(Long.valueOf(layerHandle))) {
				LayerState layer = NativeRuntime.layers.get(layerHandle);
				if (layer != null) {
					layer.map = 0;
					NativeRuntime.detach(layer);
				}
				NativeRuntime.scheduleUpdate(map);
			}
		}
	}

	@Implementation
	protected double[] nativeMapGetMapAnchor(long handle) {
		synchronized (NativeRuntime.LOCK) {
			MapState map = map(handle);
			return map == null || Double.isNaN(map.centerX) ? null : new double[] { map.centerX, map.centerY };
		}
	}

	@Implementation
	protected void nativeMapSetMapAnchor(long handle, double x, double y) {
		synchronized (NativeRuntime.LOCK) {
			MapState map = map(handle);
			if (map != null) {
				map.centerX = x;
				map.centerY = y;
				map.fitExtent = null;
				map.viewChanged();
			}
		}
	}

	@Implementation
	protected double nativeMapGetResolution(long handle) {
		synchronized (NativeRuntime.LOCK) {
			MapState map = map(handle);
			return map == null ? Double.NaN : map.resolution;
		}
	}

	@Implementation
	protected void nativeMapSetResolution(long handle, double resolution) {
		synchronized (NativeRuntime.LOCK) {
			MapState map = map(handle);
			if (map != null && resolution > 0) {
				map.setResolution(resolution);
				map.fitExtent = null;
				map.viewChanged();
			}
		}
	}

	/** Centre in the middle of the extent, resolution showing all of it; kept fitted until the view moves. */
	@Implementation
	protected void nativeMapSetExtent(long handle, double left, double bottom, double right, double top) {
		synchronized (NativeRuntime.LOCK) {
			MapState map = map(handle);
			if (map != null && left < right && bottom < top) {
				map.fitExtent = new double[] { left, bottom, right, top };
				map.fit(map.fitExtent);
				map.viewChanged();
			}
		}
	}

	@Implementation
	protected double[] nativeMapGetMaxExtent(long handle) {
		synchronized (NativeRuntime.LOCK) {
			MapState map = map(handle);
			return map == null || map.maxExtent == null ? null : map.maxExtent.clone();
		}
	}

	@Implementation
	protected float[] nativeMapToScreenPoint(long handle, double mx, double my) {
		synchronized (NativeRuntime.LOCK) {
			MapState map = map(handle);
			if (map == null || !map.hasView()) {
				return null;
			}
			double[] p = map.toScreen(mx, my);
			return new float[] { (float) p[0], (float) p[1] };
		}
	}

	@Implementation
	protected double[] nativeMapToMapPoint(long handle, float sx, float sy) {
		synchronized (NativeRuntime.LOCK) {
			MapState map = map(handle);
			return map == null || !map.hasView() ? null : map.toMap(sx, sy);
		}
	}

	@Implementation
	protected double[] nativeQueryExtent(long handle) {
		synchronized (NativeRuntime.LOCK) {
			MapState map = map(handle);
			if (map == null || !map.hasView()) {
				return new double[] { Double.NaN, Double.NaN, Double.NaN, Double.NaN };
			}
			return map.visibleExtent();
		}
	}

	@Implementation
	protected void nativeMapRelease(long handle) {
		synchronized (NativeRuntime.LOCK) {
			MapState map = NativeRuntime.maps.remove(handle);
			if (map != null) {
				map.released = true;
				for (Long layerHandle : map.layers) {
					LayerState layer = NativeRuntime.layers.get(layerHandle);
					if (layer != null) {
						layer.map = 0;
						NativeRuntime.detach(layer);
					}
				}
				map.layers.clear();
				NativeRuntime.layers.remove(map.gpsLayer);
			}
		}
	}

	/** Moves the content by (dx, dy) pixels. */
	@Implementation
	protected void nativeMapPan(long handle, float dx, float dy) {
		synchronized (NativeRuntime.LOCK) {
			MapState map = map(handle);
			if (map != null && map.hasView()) {
				double[] center = map.toMap(map.width / 2.0 - dx, map.height / 2.0 - dy);
				map.centerX = center[0];
				map.centerY = center[1];
				map.fitExtent = null;
				map.viewChanged();
			}
		}
	}

	/** Divides the resolution by the factor, keeping the map point under (x, y) in place. */
	@Implementation
	protected void nativeMapZoomAt(long handle, double factor, float x, float y) {
		synchronized (NativeRuntime.LOCK) {
			MapState map = map(handle);
			if (map != null && map.hasView() && factor > 0) {
				double[] p = map.toMap(x, y);
				map.setResolution(map.resolution / factor);
				map.keepUnder(p, x, y);
				map.fitExtent = null;
				map.viewChanged();
			}
		}
	}

	@Implementation
	protected void nativeMapSetScale(long handle, double scale) {
		synchronized (NativeRuntime.LOCK) {
			MapState map = map(handle);
			if (map != null && scale > 0) {
				map.setResolution(scale / (map.dpi * NativeRuntime.INCHES_PER_METER * map.metersPerUnit()));
				map.fitExtent = null;
				map.viewChanged();
			}
		}
	}

	@Implementation
	protected double nativeMapGetScale(long handle) {
		synchronized (NativeRuntime.LOCK) {
			MapState map = map(handle);
			return map == null ? Double.NaN : map.scale();
		}
	}

	/** Rotates (clockwise, degrees) about the screen point (x, y), which keeps its map point. */
	@Implementation
	protected void nativeMapSetOrientationAt(long handle, double angle, float x, float y) {
		synchronized (NativeRuntime.LOCK) {
			MapState map = map(handle);
			if (map != null) {
				double[] p = map.hasView() ? map.toMap(x, y) : null;
				map.rotation = angle % 360;
				if (p != null) {
					map.keepUnder(p, x, y);
				}
				map.viewChanged();
			}
		}
	}

	@Implementation
	protected void nativeMapSetOrientation(long handle, double angle) {
		synchronized (NativeRuntime.LOCK) {
			MapState map = map(handle);
			if (map != null) {
				map.rotation = angle % 360;
				map.viewChanged();
			}
		}
	}

	@Implementation
	protected double nativeMapGetOrientation(long handle) {
		synchronized (NativeRuntime.LOCK) {
			MapState map = map(handle);
			return map == null ? 0 : map.rotation;
		}
	}

	/** The map's built-in graphics layer for the location display. */
	@Implementation
	protected long nativeGetGPSLayer(long handle) {
		synchronized (NativeRuntime.LOCK) {
			MapState map = map(handle);
			if (map == null) {
				return 0;
			}
			if (map.gpsLayer == 0) {
				map.gpsLayer = NativeRuntime.newHandle();
				LayerState layer = new LayerState(map.gpsLayer, NativeRuntime.GRAPHICS, null);
				layer.map = handle;
				NativeRuntime.layers.put(map.gpsLayer, layer);
			}
			return map.gpsLayer;
		}
	}

	@Implementation
	protected long nativeLock(long handle) {
		MapState map;
		synchronized (NativeRuntime.LOCK) {
			map = map(handle);
		}
		if (map == null) {
			return 0;
		}
		map.lock.lock();
		return handle;
	}

	@Implementation
	protected long nativeUnlock(long handle) {
		MapState map;
		synchronized (NativeRuntime.LOCK) {
			map = NativeRuntime.maps.get(handle);
		}
		if (map != null && map.lock.isHeldByCurrentThread()) {
			map.lock.unlock();
		}
		return handle;
	}

	/** A swatch: the bitmap filled with the background colour (given as ABGR); no symbol is drawn. */
	@Implementation
	protected void nativeCreateGraphicImage(long handle, String symbolJson, int color, Bitmap bitmap, byte[] shape) {
		if (bitmap != null) {
			bitmap.eraseColor(Color.argb(Color.alpha(color), Color.blue(color), Color.green(color), Color.red(color)));
		}
	}

	@Implementation
	protected void nativeCreateGraphicImages(long handle, int count, String[] symbolJsons, Object[] shapes, int width,
			int height, int background, Bitmap[] bitmaps) {
		for (int i = 0; i < count && bitmaps != null && i < bitmaps.length; i++) {
			nativeCreateGraphicImage(handle, symbolJsons[i], background, bitmaps[i], (byte[]) shapes[i]);
		}
	}

	/** One more frame. */
	@Implementation
	protected void nativeForceRedraw(long handle) {
		if (map(handle) != null) {
			realSurface.requestRender();
		}
	}

	@Implementation
	protected double nativeGetMinResolution(long handle) {
		synchronized (NativeRuntime.LOCK) {
			MapState map = map(handle);
			return map == null ? Double.NaN : map.minResolution;
		}
	}

	@Implementation
	protected void nativeSetMinResolution(long handle, double minResolution) {
		synchronized (NativeRuntime.LOCK) {
			MapState map = map(handle);
			if (map != null) {
				map.minResolution = minResolution;
			}
		}
	}

	@Implementation
	protected double nativeGetMaxResolution(long handle) {
		synchronized (NativeRuntime.LOCK) {
			MapState map = map(handle);
			return map == null ? Double.NaN : map.maxResolution;
		}
	}

	@Implementation
	protected void nativeSetMaxResolution(long handle, double maxResolution) {
		synchronized (NativeRuntime.LOCK) {
			MapState map = map(handle);
			if (map != null) {
				map.maxResolution = maxResolution;
			}
		}
	}

	/** Sets the spatial reference and maximum extent; a map with no view yet starts at that extent. */
	@Implementation
	protected boolean nativeSetSpatialReference(long handle, int wkid, String wkt, double xmin, double ymin,
			double xmax, double ymax) {
		SpatialRef spatialReference = new SpatialRef(wkid, wkt);
		synchronized (NativeRuntime.LOCK) {
			MapState map = map(handle);
			if (map == null || !spatialReference.isValid() || !(xmin < xmax) || !(ymin < ymax)) {
				return false;
			}
			map.spatialReference = spatialReference;
			map.maxExtent = new double[] { xmin, ymin, xmax, ymax };
			if (Double.isNaN(map.resolution)) {
				map.fitExtent = map.maxExtent.clone();
				map.fit(map.fitExtent);
			}
			map.viewChanged();
			return true;
		}
	}

	@Implementation
	protected String[] nativeMapGetSpatialReference(long handle) {
		synchronized (NativeRuntime.LOCK) {
			MapState map = map(handle);
			return map == null || map.spatialReference == null ? null
					: new String[] { String.valueOf(map.spatialReference.wkid), map.spatialReference.wkt };
		}
	}

	@Implementation
	protected void nativeSetAnimating(long handle, boolean animating) {
		synchronized (NativeRuntime.LOCK) {
			MapState map = map(handle);
			if (map != null) {
				map.animating = animating;
			}
		}
	}

	@Implementation
	protected void nativeSetBackground(long handle, int[] start, int[] end, float ringSize, float radius) {
		synchronized (NativeRuntime.LOCK) {
			MapState map = map(handle);
			if (map != null) {
				map.backgroundStart = start.clone();
				map.backgroundEnd = end.clone();
				map.backgroundRingSize = ringSize;
				map.backgroundRadius = radius;
			}
		}
		realSurface.requestRender();
	}

	@Implementation
	protected void nativeEnableWrapAround(long handle) {
		synchronized (NativeRuntime.LOCK) {
			MapState map = map(handle);
			if (map != null) {
				map.wrapAround = true;
			}
		}
	}

	@Implementation
	protected void nativeDisableWrapAround(long handle) {
		synchronized (NativeRuntime.LOCK) {
			MapState map = map(handle);
			if (map != null) {
				map.wrapAround = false;
			}
		}
	}

	/** On only when enabled and the spatial reference is WGS84 or Web Mercator. */
	@Implementation
	protected boolean nativeIsWrapAroundEnabled(long handle) {
		synchronized (NativeRuntime.LOCK) {
			MapState map = map(handle);
			return map != null && map.wrapAround && map.spatialReference != null
					&& (map.spatialReference.wkid == 4326 || map.spatialReference.isWebMercator());
		}
	}
}

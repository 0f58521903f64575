/*
 * Stand-in for the native map runtime: the natives of MapSurface. Per map handle it keeps the view
 * (size, dpi, centre, resolution, rotation, minimum and maximum resolution), the spatial reference
 * and maximum extent, the ordered layer handles, wrap-around, background colour, pause flag and a
 * lock (NativeRuntime.MapState), and computes the screen/map transforms, scale and extents. Every
 * change of the view asks the layers for what they must show (NativeRuntime.update) and a redraw.
 * Rendering to the screen draws nothing; rendering into a bitmap fills it with the background
 * colour. Animation only changes how the runtime draws: nativeSetAnimating has no shadow method,
 * and Robolectric makes a native without one do nothing.
 */
package runtime;

import android.graphics.Bitmap;
import android.graphics.Color;

import java.util.function.Consumer;
import java.util.function.Function;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadows.ShadowGLSurfaceView;

import com.esri.android.map.MapSurface;

import runtime.NativeRuntime.LayerState;
import runtime.NativeRuntime.MapState;
import runtime.NativeRuntime.SpatialRef;

/**
 * Each native call looks up the MapState of its handle in NativeRuntime.maps and returns the given
 * default (null, NaN, 0 or false) when there is none, so a released map, which is removed there,
 * answers as empty. View changes go through moved() or viewChanged(). An extent from
 * nativeMapSetExtent, or from a first spatial reference, is refitted on each resize until the view
 * moves.
 */
@Implements(MapSurface.class)
public class ShadowMapSurface extends ShadowGLSurfaceView {

	@RealObject
	private MapSurface realSurface;

	/** The value read from the live map of the handle, or none without one. */
	private static <T> T read(long handle, Function<MapState, T> read, T none) {
		return NativeRuntime.read(NativeRuntime.maps, handle, read, none);
	}

	/** Changes the live map of the handle; nothing without one. */
	private static void change(long handle, Consumer<MapState> change) {
		NativeRuntime.change(NativeRuntime.maps, handle, change);
	}

	/** The layer leaves its map: its requests are dropped and its status forgotten. */
	private static void leave(long layerHandle) {
		LayerState layer = NativeRuntime.layers.get(layerHandle);
		if (layer != null) {
			layer.map = 0;
			NativeRuntime.detach(layer);
		}
	}

	@Implementation
	protected long nativeMapCreate(String localPath, int width, int height, float dpi, boolean framebuffer) {
		long handle = NativeRuntime.newHandle();
		synchronized (NativeRuntime.LOCK) {
			NativeRuntime.maps.put(handle, new MapState(realSurface, width, height, dpi));
		}
		return handle;
	}

	/** Sets the viewport; an extent asked for and not moved from since stays fitted. */
	@Implementation
	protected void nativeMapSetup(long handle, int width, int height) {
		if (width > 0 && height > 0) {
			change(handle, map -> {
				map.width = width;
				map.height = height;
				if (map.fitExtent != null) {
					map.fit(map.fitExtent);
				}
				map.viewChanged();
			});
		}
	}

	@Implementation
	protected void nativeMapRender(long handle) {
		// draws nothing
	}

	@Implementation
	protected boolean nativeMapRenderToFile(long handle, float x, float y, Bitmap bitmap) {
		int[] c = read(handle, map -> map.background, null);
		if (c == null || bitmap == null) {
			return false;
		}
		bitmap.eraseColor(Color.argb(c[3], c[0], c[1], c[2]));
		return true;
	}

	@Implementation
	protected void nativeMapPause(long handle, boolean clean) {
		change(handle, map -> map.paused = true);
	}

	@Implementation
	protected void nativeMapUnPause(long handle) {
		change(handle, map -> {
			map.paused = false;
			map.viewChanged();
		});
	}

	/** Appends (index -1) or inserts the layer; its spatial reference is checked at the next update. */
	@Implementation
	protected int nativeMapAddLayer(long handle, long layerHandle, int index) {
		synchronized (NativeRuntime.LOCK) {
			MapState map = NativeRuntime.map(handle);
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
		change(handle, map -> {
			if (map.layers.remove(Long.valueOf(layerHandle))) {
				leave(layerHandle);
				NativeRuntime.scheduleUpdate(map);
			}
		});
	}

	@Implementation
	protected double[] nativeMapGetMapAnchor(long handle) {
		return read(handle, map -> Double.isNaN(map.centerX) ? null : new double[] { map.centerX, map.centerY }, null);
	}

	@Implementation
	protected void nativeMapSetMapAnchor(long handle, double x, double y) {
		change(handle, map -> {
			map.centerX = x;
			map.centerY = y;
			map.moved();
		});
	}

	@Implementation
	protected double nativeMapGetResolution(long handle) {
		return read(handle, map -> map.resolution, Double.NaN);
	}

	@Implementation
	protected void nativeMapSetResolution(long handle, double resolution) {
		if (resolution > 0) {
			change(handle, map -> {
				map.setResolution(resolution);
				map.moved();
			});
		}
	}

	/** Centre in the middle of the extent, resolution showing all of it; kept fitted until the view moves. */
	@Implementation
	protected void nativeMapSetExtent(long handle, double left, double bottom, double right, double top) {
		if (left < right && bottom < top) {
			change(handle, map -> {
				map.fitExtent = new double[] { left, bottom, right, top };
				map.fit(map.fitExtent);
				map.viewChanged();
			});
		}
	}

	@Implementation
	protected double[] nativeMapGetMaxExtent(long handle) {
		return read(handle, map -> map.maxExtent == null ? null : map.maxExtent.clone(), null);
	}

	@Implementation
	protected float[] nativeMapToScreenPoint(long handle, double mx, double my) {
		double[] p = read(handle, map -> map.hasView() ? map.toScreen(mx, my) : null, null);
		return p == null ? null : new float[] { (float) p[0], (float) p[1] };
	}

	@Implementation
	protected double[] nativeMapToMapPoint(long handle, float sx, float sy) {
		return read(handle, map -> map.hasView() ? map.toMap(sx, sy) : null, null);
	}

	@Implementation
	protected double[] nativeQueryExtent(long handle) {
		double[] extent = read(handle, map -> map.hasView() ? map.visibleExtent() : null, null);
		return extent != null ? extent : new double[] { Double.NaN, Double.NaN, Double.NaN, Double.NaN };
	}

	@Implementation
	protected void nativeMapRelease(long handle) {
		synchronized (NativeRuntime.LOCK) {
			MapState map = NativeRuntime.maps.remove(handle);
			if (map != null) {
				map.released = true;
				for (Long layerHandle : map.layers) {
					leave(layerHandle);
				}
				map.layers.clear();
				NativeRuntime.layers.remove(map.gpsLayer);
			}
		}
	}

	/** Moves the content by (dx, dy) pixels. */
	@Implementation
	protected void nativeMapPan(long handle, float dx, float dy) {
		change(handle, map -> {
			if (map.hasView()) {
				double[] center = map.toMap(map.width / 2.0 - dx, map.height / 2.0 - dy);
				map.centerX = center[0];
				map.centerY = center[1];
				map.moved();
			}
		});
	}

	/** Divides the resolution by the factor, keeping the map point under (x, y) in place. */
	@Implementation
	protected void nativeMapZoomAt(long handle, double factor, float x, float y) {
		change(handle, map -> {
			if (map.hasView() && factor > 0) {
				double[] p = map.toMap(x, y);
				map.setResolution(map.resolution / factor);
				map.keepUnder(p, x, y);
				map.moved();
			}
		});
	}

	@Implementation
	protected void nativeMapSetScale(long handle, double scale) {
		if (scale > 0) {
			change(handle, map -> {
				// Scale equals dpi times inches per metre times metres per unit times resolution.
				// For example, at 96 dpi with metre units, a scale of 3780 gives a resolution of
				// about 1.0.
				map.setResolution(scale / (map.dpi * NativeRuntime.INCHES_PER_METER * map.metersPerUnit()));
				map.moved();
			});
		}
	}

	@Implementation
	protected double nativeMapGetScale(long handle) {
		return read(handle, map -> map.scale(), Double.NaN);
	}

	/** Rotates (clockwise, degrees) about the screen point (x, y), which keeps its map point. */
	@Implementation
	protected void nativeMapSetOrientationAt(long handle, double angle, float x, float y) {
		change(handle, map -> {
			double[] p = map.hasView() ? map.toMap(x, y) : null;
			map.rotation = angle % 360;
			if (p != null) {
				map.keepUnder(p, x, y);
			}
			map.viewChanged();
		});
	}

	@Implementation
	protected void nativeMapSetOrientation(long handle, double angle) {
		change(handle, map -> {
			map.rotation = angle % 360;
			map.viewChanged();
		});
	}

	@Implementation
	protected double nativeMapGetOrientation(long handle) {
		return read(handle, map -> map.rotation, 0.0);
	}

	/** The map's built-in graphics layer for the location display. */
	@Implementation
	protected long nativeGetGPSLayer(long handle) {
		return read(handle, map -> {
			if (map.gpsLayer == 0) {
				map.gpsLayer = NativeRuntime.newHandle();
				LayerState layer = new LayerState(map.gpsLayer, NativeRuntime.GRAPHICS, null);
				layer.map = handle;
				NativeRuntime.layers.put(map.gpsLayer, layer);
			}
			return map.gpsLayer;
		}, 0L);
	}

	@Implementation
	protected long nativeLock(long handle) {
		return NativeRuntime.lock(NativeRuntime.maps, handle);
	}

	@Implementation
	protected long nativeUnlock(long handle) {
		return NativeRuntime.unlock(NativeRuntime.maps, handle);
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
		if (read(handle, map -> true, false)) {
			realSurface.requestRender();
		}
	}

	@Implementation
	protected double nativeGetMinResolution(long handle) {
		return read(handle, map -> map.minResolution, Double.NaN);
	}

	@Implementation
	protected void nativeSetMinResolution(long handle, double minResolution) {
		change(handle, map -> map.minResolution = minResolution);
	}

	@Implementation
	protected double nativeGetMaxResolution(long handle) {
		return read(handle, map -> map.maxResolution, Double.NaN);
	}

	@Implementation
	protected void nativeSetMaxResolution(long handle, double maxResolution) {
		change(handle, map -> map.maxResolution = maxResolution);
	}

	/** Sets the spatial reference and maximum extent; a map with no view yet starts at that extent. */
	@Implementation
	protected boolean nativeSetSpatialReference(long handle, int wkid, String wkt, double xmin, double ymin,
			double xmax, double ymax) {
		SpatialRef spatialReference = new SpatialRef(wkid, wkt);
		if (!spatialReference.isValid() || !(xmin < xmax) || !(ymin < ymax)) {
			return false;
		}
		return read(handle, map -> {
			map.spatialReference = spatialReference;
			map.maxExtent = new double[] { xmin, ymin, xmax, ymax };
			if (Double.isNaN(map.resolution)) {
				map.fitExtent = map.maxExtent.clone();
				map.fit(map.fitExtent);
			}
			map.viewChanged();
			return true;
		}, false);
	}

	@Implementation
	protected String[] nativeMapGetSpatialReference(long handle) {
		return read(handle, map -> map.spatialReference == null ? null
				: new String[] { String.valueOf(map.spatialReference.wkid), map.spatialReference.wkt }, null);
	}

	/** Keeps the start colour {r, g, b, a} of the background gradient as the background colour. */
	@Implementation
	protected void nativeSetBackground(long handle, int[] start, int[] end, float ringSize, float radius) {
		change(handle, map -> map.background = start.clone());
		realSurface.requestRender();
	}

	@Implementation
	protected void nativeEnableWrapAround(long handle) {
		change(handle, map -> map.wrapAround = true);
	}

	@Implementation
	protected void nativeDisableWrapAround(long handle) {
		change(handle, map -> map.wrapAround = false);
	}

	/** On only when enabled and the spatial reference is WGS84 or Web Mercator. */
	@Implementation
	protected boolean nativeIsWrapAroundEnabled(long handle) {
		return read(handle, map -> map.wrapAround && map.spatialReference != null
				&& (map.spatialReference.wkid == 4326 || map.spatialReference.isWebMercator()), false);
	}
}

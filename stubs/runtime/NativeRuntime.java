/*
 * Stand-in for the native map runtime (a renderer, not rebuilt here): the plain state that the
 * runtime keeps per map handle and per layer handle, the view arithmetic (size, centre, resolution,
 * rotation, scale, extents, screen/map transforms), and the calls back into the Java layers that only
 * the runtime makes (updateSpatialReferenceStatus, requestTile, cancelRequest, requestImage,
 * graphicsLayerAddRequest, requestRender). It draws nothing. The shadows in this package forward the
 * native methods of MapSurface and the layer classes here.
 */
package runtime;

import android.opengl.GLSurfaceView;
import android.os.Handler;
import android.os.Looper;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.atomic.AtomicLong;
import java.util.concurrent.locks.ReentrantLock;
import java.util.function.Consumer;
import java.util.function.Function;
import java.util.function.Predicate;


public final class NativeRuntime {

	static final int TILED = 1, DYNAMIC = 2, GROUP = 3, GRAPHICS = 4;

	/** Inches per meter and meters per degree, for scales. */
	static final double INCHES_PER_METER = 39.37, METERS_PER_DEGREE = 111319.5;

	/** Guards all state; the Java callbacks run outside it. */
	static final Object LOCK = new Object();
	private static final AtomicLong nextHandle = new AtomicLong(1);
	static final Map<Long, MapState> maps = new HashMap<Long, MapState>();
	static final Map<Long, LayerState> layers = new HashMap<Long, LayerState>();
	/** Callback handles of nativeCreateAddGraphicLayerRequestCallback -> group handle. */
	static final Map<Long, Long> graphicsLayerRequests = new HashMap<Long, Long>();

	private NativeRuntime() {
	}

	static long newHandle() {
		return nextHandle.getAndIncrement();
	}

	/** What the runtime keeps for every handle: a lock for the Java side, and whether it was released. */
	static class State {
		final ReentrantLock lock = new ReentrantLock();
		boolean released;
	}

	/** The state of the handle, or null when there is none or it was released. */
	static <S extends State> S live(Map<Long, S> states, long handle) {
		S state = states.get(handle);
		return state == null || state.released ? null : state;
	}

	/** The value read from the live state of the handle under the state lock, or none without one. */
	static <S extends State, T> T read(Map<Long, S> states, long handle, Function<S, T> read, T none) {
		synchronized (LOCK) {
			S state = live(states, handle);
			return state == null ? none : read.apply(state);
		}
	}

	/** Changes the live state of the handle under the state lock; nothing without one. */
	static <S extends State> void change(Map<Long, S> states, long handle, Consumer<S> change) {
		synchronized (LOCK) {
			S state = live(states, handle);
			if (state != null) {
				change.accept(state);
			}
		}
	}

	/** Takes the lock of the live state of the handle (the Java side's lock()): the handle, or 0 without one. */
	static <S extends State> long lock(Map<Long, S> states, long handle) {
		S state = read(states, handle, s -> s, null);
		if (state == null) {
			return 0;
		}
		state.lock.lock();
		return handle;
	}

	/** Releases the lock taken by this thread, also of a state released meanwhile. */
	static <S extends State> long unlock(Map<Long, S> states, long handle) {
		S state;
		synchronized (LOCK) {
			state = states.get(handle);
		}
		if (state != null && state.lock.isHeldByCurrentThread()) {
			state.lock.unlock();
		}
		return handle;
	}

	/** A spatial reference as the runtime holds it: a wkid (> 0) or a WKT. */
	static final class SpatialRef {
		final int wkid;
		final String wkt;

		SpatialRef(int wkid, String wkt) {
			this.wkid = wkid;
			this.wkt = wkt;
		}

		boolean isValid() {
			return wkid > 0 || (wkt != null && wkt.length() > 0);
		}

		boolean isWebMercator() {
			return wkid == 102100 || wkid == 102113 || wkid == 3857 || wkid == 3785 || wkid == 900913;
		}

		boolean isGeographic() {
			return (wkid >= 4000 && wkid < 5000) || (wkid <= 0 && wkt != null && wkt.startsWith("GEOGCS"));
		}

		boolean sameAs(SpatialRef other) {
			if (wkid > 0 && other.wkid > 0) {
				return wkid == other.wkid || (isWebMercator() && other.isWebMercator());
			}
			return wkt != null && wkt.equals(other.wkt);
		}
	}

	static final class LayerState extends State {
		final long handle;
		final int kind;
		/** What the runtime calls back: the Java layer (the shadow of a local tiled layer), null for the GPS layer. */
		final Object layer;
		String name;
		boolean visible = true;
		double minScale, maxScale;
		double[] initialExtent, fullExtent;
		SpatialRef spatialReference;
		boolean initialized;
		/** The map the layer was added to (0 if none) and the group that holds it (0 if none). */
		long map, parent;
		/** Status reported to the layer by updateSpatialReferenceStatus, 0 while not reported. */
		int reportedStatus;
		final List<Long> children = new ArrayList<Long>();
		// tiled layers
		double originX, originY;
		double[] resolutions;
		int levels, tileDpi, tileWidth, tileHeight;
		float displayDpi;
		final Set<String> requestedTiles = new LinkedHashSet<String>();
		final Map<String, byte[]> tiles = new HashMap<String, byte[]>();
		float gamma = 1f, brightness, contrast;
		// dynamic layers
		int[] supportedWkids;
		String[] supportedWkts;
		long imageViewVersion = -1;
		int imageId = -1;
		// graphics layers: the graphics handed on, as JSON by id, and the ids of those hidden
		final Map<Integer, String> graphics = new LinkedHashMap<Integer, String>();
		final Set<Integer> hiddenGraphics = new HashSet<Integer>();

		LayerState(long handle, int kind, Object layer) {
			this.handle = handle;
			this.kind = kind;
			this.layer = layer;
		}

		/** The level whose resolution, shown at the display dpi, is nearest the given resolution. */
		int levelFor(double mapResolution, float mapDpi) {
			if (!(mapResolution > 0)) {
				return -1;
			}
			float display = displayDpi > 0 ? displayDpi : mapDpi;
			double factor = display > 0 && tileDpi > 0 ? tileDpi / (double) display : 1;
			int best = -1;
			double bestDistance = Double.MAX_VALUE;
			for (int i = 0; i < levels; i++) {
				double distance = Math.abs(Math.log(resolutions[i] * factor / mapResolution));
				if (distance < bestDistance) {
					bestDistance = distance;
					best = i;
				}
			}
			return best;
		}

		boolean inScaleRange(double scale) {
			return !(minScale > 0 && scale > minScale) && !(maxScale > 0 && scale < maxScale);
		}
	}

	static final class MapState extends State {
		final GLSurfaceView surface;
		final float dpi;
		int width, height;
		SpatialRef spatialReference;
		double[] maxExtent;
		/** An extent asked for that the view keeps fitted when its size changes, until it moves. */
		double[] fitExtent;
		double centerX = Double.NaN, centerY = Double.NaN, resolution = Double.NaN, rotation;
		double minResolution = Double.NaN, maxResolution = Double.NaN;
		final List<Long> layers = new ArrayList<Long>();
		boolean wrapAround, paused = true, updatePosted;
		/** The background colour as {r, g, b, a}: the start colour of the runtime's background gradient. */
		int[] background = { 255, 255, 255, 255 };
		long gpsLayer;
		/** Counts view changes, so a dynamic layer is asked for one image per view. */
		long viewVersion;

		MapState(GLSurfaceView surface, int width, int height, float dpi) {
			this.surface = surface;
			this.width = width;
			this.height = height;
			this.dpi = dpi;
		}

		boolean hasView() {
			return width > 0 && height > 0 && resolution > 0 && !Double.isNaN(centerX);
		}

		double metersPerUnit() {
			return spatialReference != null && spatialReference.isGeographic() ? METERS_PER_DEGREE : 1;
		}

		double scale() {
			return resolution * dpi * INCHES_PER_METER * metersPerUnit();
		}

		void setResolution(double value) {
			if (!Double.isNaN(minResolution) && value < minResolution) {
				value = minResolution;
			}
			if (!Double.isNaN(maxResolution) && value > maxResolution) {
				value = maxResolution;
			}
			resolution = value;
		}

		/** Centre and resolution that show the envelope in the view. */
		void fit(double[] e) {
			centerX = (e[0] + e[2]) / 2;
			centerY = (e[1] + e[3]) / 2;
			setResolution(Math.max((e[2] - e[0]) / width, (e[3] - e[1]) / height));
		}

		double[] toScreen(double mx, double my) {
			double angle = Math.toRadians(rotation);
			double dx = (mx - centerX) / resolution, dy = (my - centerY) / resolution;
			double rx = dx * Math.cos(angle) + dy * Math.sin(angle);
			double ry = -dx * Math.sin(angle) + dy * Math.cos(angle);
			return new double[] { width / 2.0 + rx, height / 2.0 - ry };
		}

		double[] toMap(double sx, double sy) {
			double angle = Math.toRadians(rotation);
			double rx = sx - width / 2.0, ry = height / 2.0 - sy;
			double dx = rx * Math.cos(angle) - ry * Math.sin(angle);
			double dy = rx * Math.sin(angle) + ry * Math.cos(angle);
			return new double[] { centerX + dx * resolution, centerY + dy * resolution };
		}

		/** Moves the centre so that the map point p is again under the screen point (x, y). */
		void keepUnder(double[] p, double x, double y) {
			double[] q = toMap(x, y);
			centerX += p[0] - q[0];
			centerY += p[1] - q[1];
		}

		/** The envelope of the view's four corners. */
		double[] visibleExtent() {
			double[][] corners = { toMap(0, 0), toMap(width, 0), toMap(width, height), toMap(0, height) };
			double[] e = { Double.MAX_VALUE, Double.MAX_VALUE, -Double.MAX_VALUE, -Double.MAX_VALUE };
			for (double[] c : corners) {
				e[0] = Math.min(e[0], c[0]);
				e[1] = Math.min(e[1], c[1]);
				e[2] = Math.max(e[2], c[0]);
				e[3] = Math.max(e[3], c[1]);
			}
			return e;
		}

		/** Called after every change of the view. */
		void viewChanged() {
			viewVersion++;
			scheduleUpdate(this);
		}

		/** The view moved: an extent asked for is no longer kept fitted. */
		void moved() {
			fitExtent = null;
			viewChanged();
		}
	}

	static MapState map(long handle) {
		return live(maps, handle);
	}

	static LayerState layer(long handle) {
		return live(layers, handle);
	}

	/** The map a layer is in, directly or through its groups. */
	static MapState mapOf(LayerState layer) {
		while (layer != null) {
			if (layer.map != 0) {
				return map(layer.map);
			}
			layer = layer.parent != 0 ? layers.get(layer.parent) : null;
		}
		return null;
	}

	/** The map showing the layer, if any, asks again for all that its view needs. */
	static void refreshMapOf(LayerState layer) {
		MapState map = mapOf(layer);
		if (map != null) {
			map.viewChanged();
		}
	}

	/**
	 * Marks the live layer initialized with its spatial reference, full extent and what more sets, and
	 * lets its map check it at the next update; false without a live layer.
	 */
	static boolean initialize(long handle, SpatialRef spatialReference, double[] fullExtent, Consumer<LayerState> more) {
		synchronized (LOCK) {
			LayerState layer = layer(handle);
			if (layer == null) {
				return false;
			}
			layer.spatialReference = spatialReference;
			layer.fullExtent = fullExtent;
			more.accept(layer);
			layer.initialized = true;
			scheduleUpdate(mapOf(layer));
			return true;
		}
	}

	/** Something the live layer asked for arrives: keep takes it, and when it says so the map draws again. */
	static void delivered(long handle, Predicate<LayerState> keep) {
		MapState map;
		synchronized (LOCK) {
			LayerState layer = layer(handle);
			if (layer == null || !keep.test(layer)) {
				return;
			}
			map = mapOf(layer);
		}
		if (map != null) {
			map.surface.requestRender();
		}
	}

	/** The layers of the map with the children of its groups, in drawing order. */
	static void collect(List<Long> handles, List<LayerState> out) {
		for (Long handle : handles) {
			LayerState layer = layer(handle);
			if (layer != null) {
				out.add(layer);
				if (layer.kind == GROUP) {
					collect(layer.children, out);
				}
			}
		}
	}

	static boolean isVisible(LayerState layer) {
		for (LayerState l = layer; l != null; l = l.parent != 0 ? layers.get(l.parent) : null) {
			if (!l.visible) {
				return false;
			}
		}
		return true;
	}

	/** Detaches a layer and its children from the map: its requests are dropped and its status forgotten. */
	static void detach(LayerState layer) {
		layer.reportedStatus = 0;
		layer.requestedTiles.clear();
		layer.imageViewVersion = -1;
		for (Long child : layer.children) {
			LayerState childState = layers.get(child);
			if (childState != null) {
				detach(childState);
			}
		}
	}

	static void scheduleUpdate(final MapState map) {
		if (map != null && !map.updatePosted) {
			map.updatePosted = true;
			new Handler(Looper.getMainLooper()).post(new Runnable() {
				@Override
				public void run() {
					update(map);
				}
			});
		}
	}

	/**
	 * What the runtime does for a map between two frames: checks the spatial reference of each
	 * layer that arrived (the first one gives the map its spatial reference and extent when it has
	 * none), then asks the layers for what the view needs: the tiles that became visible, the
	 * cancelling of tiles no longer visible, and one image per view for dynamic layers.
	 */
	static void update(MapState map) {
		List<Runnable> calls = new ArrayList<Runnable>();
		synchronized (LOCK) {
			map.updatePosted = false;
			if (map.released) {
				return;
			}
			List<LayerState> all = new ArrayList<LayerState>();
			collect(map.layers, all);
			// a second pass reports the graphics layers of a map that took its spatial reference in the first;
			// like the drawing, the reports wait until the surface has resumed the map
			for (int pass = 0; pass < 2 && !map.paused; pass++) {
				for (LayerState layer : all) {
					if (layer.reportedStatus == 0 && layer.layer != null
							&& (layer.initialized || layer.kind == GRAPHICS || layer.kind == GROUP)) {
						int status = checkSpatialReference(map, layer);
						if (status != 0) {
							layer.reportedStatus = status;
							calls.add(call(layer.layer, "updateSpatialReferenceStatus", status));
						}
					}
				}
			}
			if (!map.paused && map.hasView()) {
				double[] view = map.visibleExtent();
				double scale = map.scale();
				for (LayerState layer : all) {
					if (layer.reportedStatus <= 0 || layer.layer == null) {
						continue;
					}
					boolean shown = isVisible(layer) && layer.inScaleRange(scale);
					if (layer.kind == TILED) {
						requestTiles(map, layer, shown ? view : null, calls);
					} else if (layer.kind == DYNAMIC && shown && layer.imageViewVersion != map.viewVersion) {
						layer.imageViewVersion = map.viewVersion;
						calls.add(call(layer.layer, "requestImage", map.width, map.height, view[0], view[1], view[2],
								view[3]));
					}
				}
			}
		}
		for (Runnable call : calls) {
			call.run();
		}
		map.surface.requestRender();
	}

	/**
	 * 1: the layer's spatial reference is the map's (or the map takes it), 2: another one that the
	 * layer can draw in the map's, -1: one it cannot, 0: not known yet (a graphics layer before the map
	 * has a spatial reference, a group layer before the map also draws a view).
	 */
	static int checkSpatialReference(MapState map, LayerState layer) {
		if (layer.kind == GRAPHICS || layer.kind == GROUP) {
			return map.spatialReference != null && (layer.kind == GRAPHICS || !map.paused && map.hasView()) ? 1 : 0;
		}
		if (map.spatialReference == null) {
			map.spatialReference = layer.spatialReference;
			map.maxExtent = layer.fullExtent;
			if (Double.isNaN(map.resolution) && map.fitExtent == null && layer.fullExtent != null) {
				map.fitExtent = layer.fullExtent;
				map.fit(layer.fullExtent);
				map.viewVersion++;
			}
			return 1;
		}
		if (map.spatialReference.sameAs(layer.spatialReference)) {
			return 1;
		}
		if (layer.kind == DYNAMIC) {
			if (layer.supportedWkids == null && layer.supportedWkts == null) {
				return 2;
			}
			for (int i = 0; layer.supportedWkids != null && i < layer.supportedWkids.length; i++) {
				String wkt = layer.supportedWkts != null && i < layer.supportedWkts.length ? layer.supportedWkts[i] : null;
				if (map.spatialReference.sameAs(new SpatialRef(layer.supportedWkids[i], wkt))) {
					return 2;
				}
			}
		}
		return -1;
	}

	/** Asks for the visible tiles not yet held and cancels the asked ones that are no longer visible. */
	static void requestTiles(MapState map, LayerState layer, double[] view, List<Runnable> calls) {
		Set<String> visible = new LinkedHashSet<String>();
		int level = view == null ? -1 : layer.levelFor(map.resolution, map.dpi);
		if (level >= 0 && layer.fullExtent != null) {
			double xmin = Math.max(view[0], layer.fullExtent[0]), ymin = Math.max(view[1], layer.fullExtent[1]);
			double xmax = Math.min(view[2], layer.fullExtent[2]), ymax = Math.min(view[3], layer.fullExtent[3]);
			double tileWidth = layer.resolutions[level] * layer.tileWidth;
			double tileHeight = layer.resolutions[level] * layer.tileHeight;
			if (xmin < xmax && ymin < ymax) {
				int colMin = (int) Math.max(0, Math.floor((xmin - layer.originX) / tileWidth));
				int colMax = (int) Math.floor((xmax - layer.originX) / tileWidth - 1e-9);
				int rowMin = (int) Math.max(0, Math.floor((layer.originY - ymax) / tileHeight));
				int rowMax = (int) Math.floor((layer.originY - ymin) / tileHeight - 1e-9);
				if ((long) (colMax - colMin + 1) * (rowMax - rowMin + 1) <= 4096) {
					for (int row = rowMin; row <= rowMax; row++) {
						for (int col = colMin; col <= colMax; col++) {
							visible.add(level + "/" + row + "/" + col);
						}
					}
				}
			}
		}
		for (Iterator<String> it = layer.requestedTiles.iterator(); it.hasNext();) {
			String key = it.next();
			if (!visible.contains(key)) {
				it.remove();
				int[] t = tileOf(key);
				calls.add(call(layer.layer, "cancelRequest", t[0], t[1], t[2]));
			}
		}
		for (String key : visible) {
			if (!layer.tiles.containsKey(key) && layer.requestedTiles.add(key)) {
				int[] t = tileOf(key);
				calls.add(call(layer.layer, "requestTile", t[0], t[1], t[2]));
			}
		}
	}

	static int[] tileOf(String key) {
		String[] parts = key.split("/");
		return new int[] { Integer.parseInt(parts[0]), Integer.parseInt(parts[1]), Integer.parseInt(parts[2]) };
	}

	/** A call of a Java method of the layer (any access level), made once the state lock is released. */
	static Runnable call(final Object target, final String name, final Object... args) {
		return new Runnable() {
			@Override
			public void run() {
				for (Class<?> type = target.getClass(); type != null; type = type.getSuperclass()) {
					for (Method method : type.getDeclaredMethods()) {
						if (method.getName().equals(name) && method.getParameterTypes().length == args.length) {
							method.setAccessible(true);
							try {
								method.invoke(target, args);
							} catch (IllegalAccessException e) {
								throw new IllegalStateException(e);
							} catch (InvocationTargetException e) {
								throw e.getCause() instanceof RuntimeException ? (RuntimeException) e.getCause()
										: new IllegalStateException(e.getCause());
							}
							return;
						}
					}
				}
			}
		};
	}
}

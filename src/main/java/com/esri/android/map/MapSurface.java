package com.esri.android.map;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.opengl.GLSurfaceView;
import android.os.Build;
import android.os.Handler;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.WindowManager;
import android.view.animation.Animation;

import com.esri.android.io.IoHelper;
import com.esri.core.geometry.Envelope;
import com.esri.core.geometry.Geometry;
import com.esri.core.geometry.GeometryEngine;
import com.esri.core.geometry.MultiPath;
import com.esri.core.geometry.MultiPoint;
import com.esri.core.geometry.Point;
import com.esri.core.geometry.Polygon;
import com.esri.core.geometry.SpatialReference;
import com.esri.core.internal.tasks.TaskThreadPool;
import com.esri.core.symbol.Symbol;

import java.io.File;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicInteger;

import javax.microedition.khronos.egl.EGL10;
import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.opengles.GL10;

import unnamed.ContextFactory;
import unnamed.ContextReleaseEvent;
import unnamed.EglConfigChooser;
import unnamed.MapAnimation;
import unnamed.RenderState;
import unnamed.SurfaceListener;
import unnamed.WebMapLayerListener;

/**
 * The OpenGL surface that hosts the native map and its layers.
 */
public class MapSurface extends GLSurfaceView implements GLSurfaceView.Renderer{
    private static final HashSet<String> excludedModels;

    static {
    	// Devices on which the framebuffer is not used.
    	excludedModels = new HashSet<String>();
    	excludedModels.add("PC36100");
    	excludedModels.add("Nexus One");
        
        // Runs once when the class loads, before any surface is constructed.
        IoHelper.initialize();
    }

    private float dpi = 120;
	/**
	 * The layers of the map while the context is active.
	 */
	public final List<Layer> layers = Collections.synchronizedList(new ArrayList<Layer>());
	final AtomicBoolean contextReleased = new AtomicBoolean(false);
	/**
	 * The state of the map: 0 initialized, 1 active.
	 */
	public final AtomicInteger state = new AtomicInteger(0);
	transient final Handler handler;
	/**
	 * Absolute path of the cache folder passed to the native map.
	 */
	final String cacheDirPath;

	/**
	 * Reference to the running web map task; cancelled when the context is destroyed.
	 */
	WeakReference<WebMapLayerListener> webMapTask;

	/**
	 * The factory used to create the context
	 */
	volatile ContextFactory contextFactory;
	/**
	 * The spatial reference of the native map, initialized as NULL.
	 */
	SpatialReference spatialReference = null;

	/** The drawing mode of the render thread. */
	final RenderState renderState = new RenderState();
	/**
	 * The pause state of the native map:
	 * -1: released
	 *  0: paused
	 *  1: running
	 */
	final AtomicInteger pauseState = new AtomicInteger(0);

	/** The worker that performs the tasks. */
	public transient final TaskThreadPool threadPool = new TaskThreadPool();

	private final AtomicBoolean animating = new AtomicBoolean(false);
	SurfaceListener surfaceListener = null;
	boolean wrapAround = false;
	
	/**
	 * The native map's handle.
	 */
	volatile long mapHandle = 0;
	
	public MapSurface(final Context context, final Handler handler) {
		super(context);

		this.handler = handler;
		// In edit mode no native map is created, so mapHandle stays 0 and every native-backed
		// method does nothing.
		if (isInEditMode()) {
			// In edit mode (in the IDE we don't have a valid Android context).
			this.cacheDirPath = null;
		} else {
			// Get the caching directory
			final File dir = IoHelper.getCacheDirectory(context);
			this.cacheDirPath = dir != null ? dir.getAbsolutePath() : null;

			// Get the DPI on this device
			final WindowManager wm = (WindowManager) context.getSystemService(
					Context.WINDOW_SERVICE);
			final DisplayMetrics metrics = new DisplayMetrics();
			wm.getDefaultDisplay().getMetrics(metrics);
			// The geometric mean of both axes, e.g. xdpi 160 and ydpi 250 give sqrt(40000) = 200.
			this.dpi = (float) Math.sqrt(metrics.xdpi * metrics.ydpi);

			// Set EGL context factory
			this.contextFactory = new ContextFactory(this);
			this.setEGLContextFactory(this.contextFactory);

			// Set EGL config chooser
			this.setEGLConfigChooser(new EglConfigChooser());
			this.setRenderer(this);
			this.setRenderMode(GLSurfaceView.RENDERMODE_WHEN_DIRTY);

			// The 100 x 100 size is only a start value; onSurfaceChanged passes the real size
			// through nativeMapSetup.
			this.mapHandle = nativeMapCreate(this.cacheDirPath, 100,
					100, this.dpi,
					// the framebuffer is used only on newer SDKs and devices not excluded
					Build.VERSION.SDK_INT > Build.VERSION_CODES.FROYO
							&& !MapSurface.excludedModels.contains(Build.MODEL));

			Log.d("ArcGIS.LifeCycle", "   MapSurface initialize " + this.toString());
		}
	}

	/**
	 * Recycle the context.
	 */
	@Override
    public void finalize(){
		// Queued so the release runs on the render thread that owns the GL context, not on the
		// finalizer thread.
		this.queueEvent(new ContextReleaseEvent(this));
		try {
			super.finalize();
		} catch (Throwable e) {
		}
		// The render thread may exit (super.finalize) before it takes the queued release; the
		// release then runs here, and a second call does nothing.
		destroyContext();
	}

	public final void destroyContext() {
		// prevent the other threads operating on the map
		this.state.set(0);
		// Only the first caller runs the teardown, so an explicit call and the release queued by
		// finalize cannot free the native map twice.
		if (this.contextReleased.compareAndSet(false, true)) {
			synchronized (this) {
				// The handle is copied and the field zeroed before anything else, so other
				// threads' mapHandle != 0 checks fail while the native map is still being
				// released.
				final long handle = this.mapHandle;
				this.mapHandle = 0;
				// terminate the query task 
				Log.d("ArcGIS.LifeCycle", "   MapSurface.destroyContext <- release WebMapTask>:" + Thread.currentThread().getName());
				if (this.webMapTask != null) {
					try {
						final WebMapLayerListener task = this.webMapTask.get();
						if (task != null) {
							task.cancel(true);
						}
						this.webMapTask = null;
					} catch (NullPointerException e) {
					}
				}
				// terminate the threadpool
				Log.d("ArcGIS.LifeCycle", "   MapSurface.destroyContext <- shutdown threadpool>");
				// The pool is shut down before rendering stops, so no queued task runs against a
				// released map.
				this.threadPool.shutdown();
				// stop the rendering
				Log.d("ArcGIS.LifeCycle", "   MapSurface.destroyContext <- pause (release)>");
				try {
					// The captured handle is passed here because mapHandle is already 0;
					// pause(true) would do nothing at this point.
					this.applyPause(true, handle);
				} catch (Exception e) {
					Log.w("ArcGIS", "Can not release the context.", e);
				}
				// destroy the layers 
				Log.d("ArcGIS.LifeCycle", "   MapSurface.destroyContext <- recycle layers>");
				try {
					for (Layer layer : this.layers) {
						layer.recycle();
					}
				} catch (Exception e) {
					Log.w("ArcGIS", "Can not release layers.", e);
				}finally{
					// Cleared in finally, so the list is emptied even when a layer's recycle
					// throws partway through.
					layers.clear();
				}
				// release the map
				Log.d("ArcGIS.LifeCycle", "   MapSurface.destroyContext <- release map>");
				// The native map is released last, after its layers have been recycled and
				// rendering has stopped.
				if (handle != 0) {
					nativeMapRelease(handle);
					Log.d("ArcGIS.LifeCycle", " < MapSurface.Context recycled. "+ this.toString());
				}
			}
			Log.d("ArcGIS.LifeCycle", "   MapSurface.destroyContext <- release done!>");
		}
	}

	final boolean isActive() {
		// Returns true only while state is 1, leaving it unchanged; this is the same as checking
		// state.get() == 1. Every method gated on it is a no-op before activation and after
		// destroyContext.
		return this.state.compareAndSet(1, 1);
	}

	/**
	 * Pan the current map to the new location.
	 * @param x 
	 * Float number. The x of the anchor point in the latest frame.
	 * @param y 
	 * Float number. The y of the anchor point in the latest frame.
	 * 
	 */
	public final void pan(float x, float y) {
		if (this.mapHandle!=0 && isActive() )
			nativeMapPan(mapHandle, x, y);
	}

	/**
	 * @param scale Double number. The scale to be set.
	 */
	final void setScale(double scale) {
		if (this.mapHandle!=0 && isActive())
			nativeMapSetScale(mapHandle, scale);
	}

	final double getScale() {
		if (this.mapHandle!=0 && isActive()) {
			return nativeMapGetScale(mapHandle);
		}
		// NaN marks "no map or not active"; callers compare with Double.isNaN.
		return Double.NaN;
	}

	/**
	 * Queue a map animation to the destined scale
	 * @param scale Double number. The target scale in the animation.
	 */
	final void animateTo(double scale, float pivotX, float pivotY,
			Animation.AnimationListener listener) {
		if (this.mapHandle!=0 && isActive()){
			Envelope extent = this.getMaxExtent();
			if (extent != null && !extent.isEmpty()){
				Point LL = extent.getLowerLeft();
				Point UR = extent.getUpperRight();
				Point lowerLeft = this.toScreenPoint(LL);
				Point upperRight = this.toScreenPoint(UR);
				if (lowerLeft != null && upperRight != null
						&& !lowerLeft.isEmpty() && !upperRight.isEmpty()){
					// fix the position where it is out of the max extent, in no-wrap-around and zero-rotation case.
					if (!this.wrapAround && this.getOrientation() == 0){
						// Clamps the pivot between the screen x of the max extent's corners, e.g.
						// corners at 50 and 700 turn a pivot of 900 into 700.
						pivotX = Math.min(
								Math.max(pivotX, (float)lowerLeft.getX()),
								(float)upperRight.getX());
					}
					if (this.getOrientation() == 0){
						// Screen y grows downward, so the lower-left corner has the larger y; with
						// lower-left at 800 and upper-right at 100, a pivot of 900 becomes 800 and
						// 50 becomes 100.
						pivotY = Math.max(
								Math.min(pivotY, (float) lowerLeft.getY()),
								(float)upperRight.getY());
					}
				}
			}
			this.startAnimation(new MapAnimation(this, (float) scale, pivotX,
					pivotY, listener));
		}
	}

	/**
	 * Zoom in or out of the map, centered at the specified point.
	 * This does nothing if no map is loaded.
	 * 
	 * @param zoomFactor
	 *            Double number. If greater than 1, the map is zoomed in,
	 *            otherwise out.
	 * @param x 
	 * Float number. The X coordinate of the pivot point.
	 * @param y 
	 * Float number. The Y coordinate of the pivot point.
	 */
	public final void zoomAt(double zoomFactor, float x, float y) {
		if (this.mapHandle!=0 && isActive())
			nativeMapZoomAt(mapHandle, zoomFactor, x, y);
	}

	/**
	 * Pause the rendering.
	 * @param release
	 *            boolean. true to release the context.
	 */
	public final void pause(boolean release) {
		this.applyPause(release, this.mapHandle);
	}

	private synchronized void applyPause(boolean release, long handle) {
		if (handle != 0) {
			if (release) {
				// release the native map
				if (this.pauseState.getAndSet(-1) != -1) {
					Log.d("ArcGIS.LifeCycle", "   MapSurface released");
					nativeMapPause(handle, true);
				}
			} else {
				// pause the renderer.
				if (this.pauseState.compareAndSet(1, 0)) {
					Log.d("ArcGIS.LifeCycle", "   MapSurface paused");
					nativeMapPause(handle, false);
				}
			}
		}
	}

	/**
	 * Resume the rendering, creating the native map first if it has been released.
	 */
	public final synchronized void resume() {
		// A zeroed handle is recreated with the current view size, so resume after destroyContext
		// builds a new native map, which the next destroyContext releases.
		if (this.mapHandle == 0) {
			this.mapHandle = nativeMapCreate(
					this.cacheDirPath, this.getWidth(), this.getHeight(), this.dpi,
					Build.VERSION.SDK_INT > Build.VERSION_CODES.FROYO
							&& !MapSurface.excludedModels.contains(Build.MODEL));
			this.contextReleased.set(false);
		}
		// Only a paused map (0) is unpaused; a released map (-1) is not unpaused here.
		if (this.mapHandle != 0 && this.pauseState.compareAndSet(0, 1)) {
			Log.d("ArcGIS.LifeCycle", "   MapSurface unpaused");
			nativeMapUnPause(this.mapHandle);
		}
	}
	
	public final long getGpsLayerHandle() {
		long handle = 0;
		if (this.mapHandle != 0) {
			handle = nativeGetGPSLayer(this.mapHandle);
		}
		return handle;
	}

	public static void checkEglError(String prompt, EGL10 egl) {
		int error;
		// Loops until EGL reports success, logging every pending error, not just the first.
		while ((error = egl.eglGetError()) != EGL10.EGL_SUCCESS) {
			Log.e("ArcGIS", String.format("%s: EGL error: 0x%x", prompt, error));
		}
	}

	@Override
	public void onSurfaceCreated(GL10 gl, EGLConfig config) {
		Log.d("ArcGIS.LifeCycle", "   MapSurface SurfaceCreated");
	}

	@Override
	public void onSurfaceChanged(GL10 gl, int width, int height) {
		Log.d("ArcGIS.LifeCycle", "   MapSurface SurfaceChanged:"+width+","+height);
		if (this.mapHandle != 0) {
			nativeMapSetup(this.mapHandle, width, height);
			// The listener is called only when a native map exists to set up.
			if (this.surfaceListener != null){
				this.surfaceListener.onSurfaceChanged();
			}
		}
	}

	@Override
	public void onDrawFrame(GL10 gl) {
		if (this.mapHandle != 0) {
			// Modes -1 and 1 render to the surface; mode 0 renders the requested region into the
			// render state's bitmap.
			switch (this.renderState.mode) {
			case -1:
			case 1:
				final long handle = this.lock();
				try {
					nativeMapRender(handle);
				} finally{
					// Unlocked in finally so a failing render never leaves the native map locked.
					this.unlock(handle);
				}
				break;
			case 0:
				// A region with zero or negative size is skipped, leaving the current bitmap as it
				// is.
				if (this.renderState.width > 0 && this.renderState.height > 0) {
					synchronized (this.renderState) {
						final long lockedHandle = this.lock();
						try {
							// A new bitmap is made only when none exists or the region size
							// changed; otherwise the existing one is reused.
							if (this.renderState.bitmap == null
									|| this.renderState.width != this.renderState.bitmap
											.getWidth()
									|| this.renderState.height != this.renderState.bitmap
											.getHeight()) {
			
								final Bitmap bitmap = Bitmap.createBitmap(
										this.renderState.width,
										this.renderState.height,
										Bitmap.Config.ARGB_8888);
			
								// The new bitmap is filled before the old one is recycled, and
								// both steps run under the render state lock.
								nativeMapRenderToFile(this.mapHandle,
										this.renderState.x, this.renderState.y,
										bitmap);
			
								try {
									if (this.renderState.bitmap != null
											&& !this.renderState.bitmap.isRecycled()) {
										this.renderState.bitmap.recycle();
									}
								} catch (Exception e) {
								} finally {
									this.renderState.bitmap = null;
								}
								this.renderState.bitmap = bitmap;
							} else {
								// Renders the map into the existing bitmap of the render state.
								nativeMapRenderToFile(this.mapHandle,
										this.renderState.x, this.renderState.y,
										this.renderState.bitmap);
							}
						}finally{
							this.unlock(lockedHandle);
						}
					}
				}
				break;
			}
		}
	}

	/**
	 * Add a {@link Layer} to the map.
	 */
	final int addLayer(Layer layer, int index) {
		int layerId = -1;
		if (this.mapHandle != 0 && layer.nativeHandle != 0) {
			if (layer instanceof TiledLayer){
				// The dpi is applied before the layer is handed to the native map.
				this.applyTiledLayerResolution((TiledLayer)layer);
			}
			layerId = nativeMapAddLayer(this.mapHandle, layer.nativeHandle, index);
			Log.d("ArcGIS.LifeCycle", "surface.addLayer ->"+layer.getUrl());
			// A negative id from the native map is thrown as an error, while a destroyed map or
			// layer only logs and returns -1.
			if (layerId < 0) {
				throw new RuntimeException("Failed to add the layer: " + layer);
			}
			layer.statusHandler = this.handler;
			layer.mapSurface = this;
			if (layer instanceof GroupLayer){
				attachGroupLayer((GroupLayer)layer);
			}
			// A negative index appends; any other index must be valid for the list.
			if (index < 0){
				this.layers.add(layer);
			}else{
				this.layers.add(index, layer);
			}
		} else {
			Log.e("ArcGIS", "The map or layer has been destroyed or recycled.");
		}
		return layerId;
	}
	
	private void attachGroupLayer(GroupLayer layer){
		Layer[] subLayers = layer.getLayers();
		if (subLayers != null && subLayers.length > 0){
			for (Layer child: subLayers){
				// Nested group layers are walked recursively; only non-group children get the
				// handler, the surface and the dpi here.
				if (child instanceof GroupLayer){
					attachGroupLayer((GroupLayer)child);
					continue;
				}else{
					child.statusHandler = this.handler;
					child.mapSurface = this;
					if (child instanceof TiledLayer){
						this.applyTiledLayerResolution((TiledLayer)child);
					}
				}
			}
		}
	}
	
	private void applyTiledLayerResolution(TiledLayer layer){
		// The display dpi is capped at TiledLayer.maxNativeDpi unless the layer renders at native
		// resolution.
		if (!layer.isRenderNativeResolution() && this.dpi >= TiledLayer.maxNativeDpi) {
			layer.setDisplayDpi(TiledLayer.maxNativeDpi);
		} else {
			layer.setDisplayDpi(this.dpi);
		}
	}

	/**
	 * Remove a {@link Layer} from the map at the given index.
	 */
	public final void removeLayer(int index) {
		if (this.mapHandle != 0 && isActive()) {
			// get throws IndexOutOfBoundsException for an index outside the list.
			Layer layer = this.layers.get(index);
			if (layer != null) {
				nativeMapRemoveLayerAtIndex(this.mapHandle, layer.nativeHandle, index);
				layer.statusHandler = null;
				layer.mapSurface = null;
				this.layers.remove(index);
			}
		}
	}

	/**
	 * Get the current resolution of the map.
	 * @return Double number. The current resolution.
	 */
	public final double getResolution() {
		if (this.mapHandle != 0 && isActive()) {
			return nativeMapGetResolution(this.mapHandle);
		} else {
			return Double.NaN;
		}
	}

	final Point getMapAnchor() {
		Point anchor = null;
		if (this.mapHandle != 0 && isActive()) {
			double[] temp = nativeMapGetMapAnchor(this.mapHandle);
			if (temp != null && temp.length == 2) {
				anchor = new Point(temp[0], temp[1]);
			}
		}

		return anchor;
	}

	final void setMapAnchor(Point mapPoint) {
		if (this.mapHandle != 0 && mapPoint != null && !mapPoint.isEmpty()) {
			nativeMapSetMapAnchor(this.mapHandle, mapPoint.getX(), mapPoint.getY());
		}
	}

	/**
	 * Get the maximum extent which limits the panning area of the map.
	 * @return Envelope extent
	 */
	final Envelope getMaxExtent() {
		if (this.mapHandle != 0) {
			double[] temp = nativeMapGetMaxExtent(this.mapHandle);
			if (temp != null && temp.length == 4) {
				return new Envelope(temp[0], temp[1], temp[2], temp[3]);
			} else {
				return null;
			}
		} else
			return null;
	}

	final void setBackground(int color_start, int color_end,
			float angle, float factor) {
		if (this.mapHandle != 0) {
			// Each color is split into red, green, blue and alpha values from 0 to 255.
			int[] start = new int[]{
					Color.red(color_start),    // Red
					Color.green(color_start),  // Green
					Color.blue(color_start),   // Blue
					Color.alpha(color_start),  // Alpha	
			};
			int[] end = new int[]{
					Color.red(color_end),	    // Red
					Color.green(color_end),	// Green
					Color.blue(color_end),	// Blue
					Color.alpha(color_end), // Alpha
			};
			nativeSetBackground(this.mapHandle, start, end, angle, factor);
		}
	}

	/**
	 * Set the spatial reference and the maximum extent of the native map.
	 */
	final boolean setSpatialReference(SpatialReference reference, Envelope maxExtent) {
		if (this.mapHandle != 0) {
			// Both arguments are dereferenced, so neither may be null.
			return nativeSetSpatialReference(this.mapHandle, reference.getID(), reference.getText(), maxExtent.getXMin(), maxExtent.getYMin(), maxExtent.getXMax(), maxExtent.getYMax());
		}
		return false;
	}

	final void setAnchorAndResolution(Point anchor, double resolution){
		// Unlike setResolution, this needs an active map.
		if (this.mapHandle != 0 && this.isActive()){
			nativeMapSetMapAnchor(this.mapHandle, anchor.getX(), anchor.getY());
			nativeMapSetResolution(this.mapHandle, resolution);
		}
	}
	
	final void setResolution(double resolution){
		if (this.mapHandle != 0){
			nativeMapSetResolution(this.mapHandle, resolution);
		}
	}
	
	/**
	 * Zoom the map so that the specified geometry is at the center of the view.
	 * Does nothing if the geometry is empty.
	 *
	 * @param geom
	 *            {@link Geometry} to zoom into.
	 * @param padding
	 *            int. 0 allowed. If greater than 0, it is subtracted from the
	 *            view size when computing the new resolution.
	 */
	public final void zoomToGeometry(Geometry geom, int padding) {
		if (geom != null
					&& !geom.isEmpty()
					&& this.mapHandle != 0) {
			if (!this.isActive()) {
				// not active yet: set the extent of the geometry's envelope directly
				Envelope envelope = new Envelope();
				geom.queryEnvelope(envelope);
				// Only an envelope with positive width and height is applied, so a single point or
				// an axis-aligned line changes nothing before activation.
				if (!envelope.isEmpty() && envelope.getWidth() > 0 && envelope.getHeight() > 0){
					nativeMapSetExtent(this.mapHandle, envelope.getXMin(), envelope.getYMin(), envelope.getXMax(), envelope.getYMax());
				}
			} else {
				Point[] vertices = null;
				Point mapPoint = null;
				if (geom instanceof Envelope) {
					Envelope e = (Envelope) geom;
					vertices = new Point[] { e.getUpperLeft(), e.getUpperRight(),
							e.getLowerLeft(), e.getLowerRight() };
				} else if (geom instanceof MultiPath) {
					MultiPath ms = (MultiPath) geom;
					vertices = new Point[ms.getPointCount()];
					for (int i = 0; i < vertices.length; i++) {
						vertices[i] = ms.getPoint(i);
					}
				} else if (geom instanceof MultiPoint) {
					MultiPoint mp = (MultiPoint) geom;
					vertices = new Point[mp.getPointCount()];
					for (int i = 0; i < vertices.length; i++) {
						vertices[i] = mp.getPoint(i);
					}
				}else if (geom instanceof Point){
					// A point only recentres the map; the resolution is kept.
					mapPoint = (Point)geom;
					this.setMapAnchor(mapPoint);
					return;
				}
	
				// At least two vertices are needed to span a box; other geometry types leave
				// vertices null and do nothing.
				if (vertices != null && vertices.length > 1) {
					// Save the current map resolution
					double resolution = this.getResolution();
					// this should never happen
					if (Double.isNaN(resolution) || resolution <= 0) {
						return;
					}
	
					// Convert the first point in map coordinates to the
					// screen coordinates
					Point minPt = this.toScreenPoint((Point) vertices[0].copy());
					// The screen location can be null if an error happened, we
					// should
					// stop processing
					if (minPt == null || minPt.isEmpty()) {
						// This can be null if the map is not loaded properly
						return;
					}
					// A separate copy, so the minimum and maximum corners are updated
					// independently.
					Point maxPt = (Point) minPt.copy();
	
					// Convert all the map coordinates to screen coordinates
					for (int i = 0; i < vertices.length; i++) {
						Point pt = vertices[i];
						Point screenPt = this.toScreenPoint(pt);
						if (screenPt == null || screenPt.isEmpty()) {
							// This can be null if the map is not loaded
							// properly
							return;
						}
						// Update min and max
						if (screenPt.getX() < minPt.getX()) {
							minPt.setX(screenPt.getX());
						} else if (screenPt.getX() > maxPt.getX()) {
							maxPt.setX(screenPt.getX());
						}
	
						if (screenPt.getY() < minPt.getY()) {
							minPt.setY(screenPt.getY());
						} else if (screenPt.getY() > maxPt.getY()) {
							maxPt.setY(screenPt.getY());
						}
					}
	
					// Get the center
					double x = minPt.getX() + (maxPt.getX() - minPt.getX()) / 2.0;
					double y = minPt.getY() + (maxPt.getY() - minPt.getY()) / 2.0;
	
					// Center at the geometry, and then zoom
					Point centerPt = new Point(x, y);
					// Convert the center point in map coordinates
					Point mapCoord = this.toMapPoint(centerPt);
					// Again, this should never be null, but we need to check
					if (mapCoord == null || mapCoord.isEmpty()) {
						return;
					}
	
					// Get the view size
					int width = this.getWidth();
					int height = this.getHeight();
	
					// Compute the new map resolution based on the width and height
					// of the rectangle
	
					// Ignore the padding unless it is positive and smaller than the view
					if (padding <= 0 || width <= padding || height <= padding) {
						padding = 0;
					}
	
					double resX = (maxPt.getX() - minPt.getX()) / (width - padding);
					double resY = (maxPt.getY() - minPt.getY()) / (height - padding);
					double res = 0.0;
					if (resX > resY) {
						res = resX;
					} else {
						res = resY;
					}
					// Screen span over view size times the current resolution, e.g. a 400 px wide
					// box in an 800 px view at resolution 10 gives 0.5 x 10 = 5. The larger of the
					// two ratios wins, so the whole box fits.
					res *= resolution;
	
					// Refresh
					this.setAnchorAndResolution(mapCoord, res);
				}
			}	
		}
	}

	/**
	 * Retrieve the map extent as a Polygon.
	 * @return the current extent's geometry.
	 */
	public final Polygon getExtentPolygon() {
		if (this.mapHandle != 0) {
			double[] temp = nativeQueryExtent(this.mapHandle);
			// The array is xmin, ymin, xmax, ymax; any NaN gives null.
			if (temp != null && 
					temp.length == 4 && !Double.isNaN(temp[0]) && !Double.isNaN(temp[1]) 
					&& !Double.isNaN(temp[2]) && !Double.isNaN(temp[3])){
				Polygon polygon = new Polygon();
				Point pt = new Point(temp[0], temp[1]);
				// The ring runs lower-left, lower-right, upper-right, upper-left, then closes.
				polygon.startPath(pt); // LL
				pt = new Point(temp[2], temp[1]);
				polygon.lineTo(pt); // LR
				pt = new Point(temp[2], temp[3]);
				polygon.lineTo(pt); // UR
				pt = new Point(temp[0], temp[3]);
				polygon.lineTo(pt);// UL
				polygon.closeAllPaths();
				return polygon;
			} else {
				return null;
			}
		} else
			return null;
	}

	final Point toScreenPoint(Point mapPoint) {
		if (this.mapHandle != 0 && isActive() && mapPoint != null) {
			float[] temp = nativeMapToScreenPoint(this.mapHandle, mapPoint.getX(), mapPoint.getY());
			if (temp != null && temp.length == 2) {
				return new Point(temp[0], temp[1]);
			} else {
				return null;
			}
		} else
			return null;
	}

	/**
	 * Convert a screen point to a map point.
		 * @param screenPoint screen coordinates. If <em>null</em>, nothing is done.
		 * @return A map point representing the screen location
		 */
		final Point toMapPoint(Point screenPoint) {

			if (this.mapHandle != 0 && isActive() && screenPoint != null) {
				// Convert the point
				double[] temp = nativeMapToMapPoint(this.mapHandle, (float) screenPoint.getX(), (float) screenPoint.getY());
				if (temp != null && temp.length == 2) {
					return new Point(temp[0], temp[1]);
				} else {
					return null;
				}
			} else
				return null;
		}

		final Point screenToMapPoint(float x, float y) {
			if (this.mapHandle != 0 && isActive()) {
				// Convert the point
				double[] temp = nativeMapToMapPoint(this.mapHandle, x, y);
				if (temp != null && temp.length == 2) {
					return new Point(temp[0], temp[1]);
				} else {
					return null;
				}
			} else
				return null;
		}
	
	public final SpatialReference getSpatialReference(){
		// The result is cached after the first success; a positive wkid takes priority, and
		// otherwise the text form is used.
		if (this.spatialReference == null 
				&& this.mapHandle != 0 
				&& this.isActive()){
			String[] ref = nativeMapGetSpatialReference(this.mapHandle);
			if (ref != null && ref.length==2){
				int wkid = -1;
				if (ref[0] != null){
					try{
						wkid = Integer.parseInt(ref[0]);
						if (wkid > 0){
							 Log.d("ArcGIS.LifeCycle", "   MapSurface SpatialReference:"+wkid);
							this.spatialReference = SpatialReference.create(wkid);
							return this.spatialReference;						
						}
					}catch(NumberFormatException e){
					}
				}
				if (ref[1] != null && ref[1].length() > 0){
					 Log.d("ArcGIS.LifeCycle", "   MapSurface SpatialReference:"+ref[1]);
					this.spatialReference = SpatialReference.create(ref[1]);
				}
			}
		}
		return this.spatialReference;
	}
	
	/**
	 * Returns the set of layers.
	 */
	final Layer[] getLayers(){
		// Returns a snapshot; later changes to the list do not affect it.
		return this.layers.toArray(new Layer[0]);
	}
	
	final void removeAllLayers(){
		if (this.mapHandle != 0 && this.isActive()){
			// Indices count down while the list is walked from the front, e.g. three layers get 2,
			// 1 and 0; a layer with a zero handle uses no index.
			int i = layers.size();
			for (Layer layer: layers){
				if (layer.nativeHandle != 0){
					nativeMapRemoveLayerAtIndex(this.mapHandle, layer.nativeHandle, --i);
				}	
			}
			layers.clear();
		}
	}

	/**
	 * 
	 * @param angle Float number. The angle of rotation in degrees clockwise.
	 * @param x The x in screen coordinate as center of rotation.
	 * @param y The y in screen coordinate as center of rotation.
	 */
	final void setOrientationAt(double angle, float x, float y) {
		if (this.mapHandle != 0 && isActive()) {
			nativeMapSetOrientationAt(this.mapHandle, angle, x, y);
		}
	}

	/**
	 * 
	 * @param angle Float number. The angle of rotation in degrees clockwise.
	 */
	final void setOrientation(double angle) {
		if (this.mapHandle != 0 && isActive()) {
			nativeMapSetOrientation(this.mapHandle, angle);
		}
	}

	/**
	 * 
	 * @see setOrientation()
	 * @return double. The current rotation angle.
	 */
	final double getOrientation() {
		if (this.mapHandle != 0 && isActive()) {
			return nativeMapGetOrientation(this.mapHandle);
		} else
			return 0.0;
	}

	final double getMinResolution() {
		if (this.mapHandle != 0) {
			return nativeGetMinResolution(this.mapHandle);
		}
		return Double.NaN;
	}

	final void setMinResolution(double minResolution) {
		if (this.mapHandle != 0) {
			nativeSetMinResolution(this.mapHandle, minResolution);
		}
	}

	final double getMaxResolution() {
		if (this.mapHandle != 0) {
			return nativeGetMaxResolution(this.mapHandle);
		}
		return Double.NaN;
	}

	final void setMaxResolution(double maxResolution) {
		if (this.mapHandle != 0) {
			nativeSetMaxResolution(this.mapHandle, maxResolution);
		}
	}

	final float getDpi(){
		return this.dpi;	
	}

	final Bitmap captureBitmap(float x, float y, int width, int height) {
		Bitmap bitmap = null;
		if (this.mapHandle != 0) {
			this.renderState.setRegion(x,y,width,height);
			// The flag keeps concurrent captures from forcing more than one redraw at a time; the
			// bitmap is read afterwards either way.
			if (this.renderState.redrawRequested.compareAndSet(false, true)){
				nativeForceRedraw(this.mapHandle);
				this.renderState.redrawRequested.set(false);
			}
			bitmap = this.renderState.getBitmap();
		}
		return bitmap;
	}

	/**
	 * Grab an image for a swatch
	 * 
	 * @param symbol
	 *            The symbol to create the swatch for
	 * @param geometry
	 *            The geometry drawn with the symbol
	 * @param width
	 *            The width of the swatch image
	 * @param height
	 *            The height of the swatch image
	 * @param background
	 *            The background color
	 * @return The resulting image
	 */
	final Bitmap createSymbolSwatch(Symbol symbol, Geometry geometry, int width, int height, int background) {
		if (this.mapHandle != 0 && symbol != null && geometry != null) {
			Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
			try {
				//Native creator
				nativeCreateGraphicImage(this.mapHandle,
										symbol.toJson(),
										Color.argb(Color.alpha(background), Color.blue(background),Color.green(background), Color.red(background)),
										bitmap, 
										GeometryEngine.geometryToEsriShape(geometry));
				return bitmap;
			} catch (Exception e) {
				Log.e("ArcGIS", "Can not create the swatch for the symbol.", e);
				throw new IllegalArgumentException(e);
			}
		}
		return null;
	}

	/**
	 * Grab an image for a list of swatches.
	 * 
	 * @param symbols
	 *            The symbols to create the swatches for
	 * @param geometries
	 *            The geometries drawn with the symbols
	 * @param width
	 *            The width of each swatch image
	 * @param height
	 *            The height of each swatch image
	 * @param background
	 *            The background color
	 * @return The resulting images
	 */
	final Bitmap[] createSymbolSwatches(Symbol[] symbols, Geometry[] geometries, int width, int height, int background) {
		Bitmap[] bitmaps = new Bitmap[0];
		// Returns an empty array when there is no map, when either array is null, or when their
		// lengths differ.
		if (this.mapHandle != 0 && symbols != null && geometries != null	&& symbols.length == geometries.length) {
			bitmaps = new Bitmap[symbols.length];
			final String[] jsons = new String[symbols.length];
			final Object[] shapes =new Object[symbols.length];
			try {
				for (int i = 0; i < symbols.length; i++) {
					jsons[i] = symbols[i].toJson();
					shapes[i] = GeometryEngine.geometryToEsriShape(geometries[i]);
					bitmaps[i] = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
				}
				//Native creator
				nativeCreateGraphicImages(this.mapHandle, 
										jsons.length, 
										jsons, 
										shapes, 
										width, 
										height,
										Color.argb(Color.alpha(background),	Color.blue(background),Color.green(background), Color.red(background)),
										bitmaps);
			} catch (Exception e) {
				Log.e("ArcGIS", "Can not create the swatch for the symbol.", e);
				// Any failure while serializing, allocating or rendering is rethrown as
				// IllegalArgumentException.
				throw new IllegalArgumentException(e);
			}
		}
		return bitmaps;
	}

	/**
	 * Returns 0 when there is no map, and unlock ignores 0, so the pair is safe to call in every
	 * render mode.
	 */
	private synchronized long lock(){
		long handle=0;
		if (this.mapHandle != 0){
			handle = nativeLock(this.mapHandle);
		}
		return handle;
	}
	
	private void unlock(long handle){
		if (handle != 0){
			nativeUnlock(handle);
		}
	}
	
	@Override
    public void onAnimationEnd(){
		super.onAnimationEnd();
		// The native side is told only when the animating flag actually changes.
		if (this.animating.compareAndSet(true, false)){
			if (this.mapHandle != 0){
				nativeSetAnimating(this.mapHandle, false);
			}
		}
	}
	
	@Override
    public void onAnimationStart(){
		super.onAnimationStart();
		if (this.animating.compareAndSet(false, true)){
			if (this.mapHandle != 0){
				nativeSetAnimating(this.mapHandle, true);
			}
		}
	}
	
	public final void setWrapAround(boolean enabled){
		// The flag is kept even without a map, so isWrapAroundEnabled still reports it.
		this.wrapAround = enabled;
		if (this.mapHandle != 0){
			if (enabled){
				nativeEnableWrapAround(this.mapHandle);
			}else{
				nativeDisableWrapAround(this.mapHandle);
			}
		}
	}
	
	public final boolean isWrapAroundEnabled(){
		// The native map is asked only when the flag is on and a map exists; otherwise the stored
		// flag is returned.
		return this.wrapAround && this.mapHandle != 0 ? nativeIsWrapAroundEnabled(this.mapHandle) : this.wrapAround;
	}

	private native long nativeMapCreate(String localPath, int width, int height, float dpi, boolean framebuffer);

	private native void nativeMapSetup(long mapHandle, int width, int height);

	private native void nativeMapRender(long mapHandle);
	
	private native boolean nativeMapRenderToFile(long mapHandle, float oX, float oY, Bitmap bitmap);

	private native void nativeMapPause(long mapHandle, boolean clean);
	
	private native void nativeMapUnPause(long mapHandle);
	
	native int nativeMapAddLayer(long mapHandle, long layerHandle, int layerId);

	native void nativeMapRemoveLayerAtIndex(long mapHandle, long layerHandle, int idx);

	native double[] nativeMapGetMapAnchor(long mapHandle);

	native void nativeMapSetMapAnchor(long mapHandle, double x, double y);

	private native double nativeMapGetResolution(long mapHandle);

	private native void nativeMapSetResolution(long mapHandle, double resolution);

	native void nativeMapSetExtent(long mapHandle, double left, double bottom,
			double right, double top);

	native double[] nativeMapGetMaxExtent(long mapHandle);

	native float[] nativeMapToScreenPoint(long maphandle, double mx, double my);

	native double[] nativeMapToMapPoint(long mapHandle, float sx, float sy);

	native double[] nativeQueryExtent(long mapHandle);

	private native void nativeMapRelease(long mapHandle);

	private native void nativeMapPan(long mapHandle, float deltaX, float deltaY);

	private native void nativeMapZoomAt(long mapHandle, double zoomFactor, float x, float y);

	private native void nativeMapSetScale(long mapHandle, double scale);

	private native double nativeMapGetScale(long mapHandle);

	native void nativeMapSetOrientationAt(long mapHandle, double angle, float x, float y);

	native void nativeMapSetOrientation(long mapHandle, double angle);

	native double nativeMapGetOrientation(long mapHandle);

	native long nativeGetGPSLayer(long mapHandle);

	native long nativeLock(long mHandle);

	native void nativeCreateGraphicImage(long mHandle, String symbolJson, int color,
			Bitmap bitmap, byte[] shape);

	native void nativeCreateGraphicImages(long mHandle, int count, String[] symbolJsons,
			Object[] shapes, int width, int height, int background, Bitmap[] bitmaps);

	native void nativeForceRedraw(long mapHandle);

	native double nativeGetMinResolution(long mapHandle);

	native void nativeSetMinResolution(long mapHandle, double minResolution);

	native double nativeGetMaxResolution(long mapHandle);

	native void nativeSetMaxResolution(long mapHandle, double maxResolution);

	native boolean nativeSetSpatialReference(long mapHandle, int wkid, String wkt,
			double xmin, double ymin, double xmax, double ymax);

	native String[] nativeMapGetSpatialReference(long mapHandle);

	native void nativeSetAnimating(long mapHandle, boolean animating);
	
	native void nativeSetBackground(long mapHandle, int[] start, int[] end, float angle, float factor);
	
	native void nativeEnableWrapAround(long mapHandle);
	
	native void nativeDisableWrapAround(long mapHandle);
	
	native boolean nativeIsWrapAroundEnabled(long mapHandle);
	
	native long nativeUnlock(long mapHandle);
}

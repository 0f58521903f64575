/*
 * Hosts a MapSurface child (none in edit mode), a callout view and an attribution view, and turns
 * gestures into pan, zoom and rotation calls on that surface. MapOnTouchListener forwards gestures
 * into the onPointer… and handlePointerUp methods, which wrap each surface call in optional pre
 * and post listener callbacks. Layer, extent, scale and resolution calls mostly delegate to
 * mapSurface; most navigation first checks isLoaded, meaning the surface is active. Web maps load
 * through WebMapLayerListener, directly or after an asynchronous WebMap.newInstance callback.
 * Status and logo updates are posted to a Handler whose messages MapHandlerCallback handles, and
 * retainState and restoreState round-trip the view as a four-token string.
 */
package com.esri.android.map;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.Log;
import android.view.MotionEvent;
import android.view.VelocityTracker;
import android.view.View;
import android.view.ViewGroup;

import com.esri.android.io.IoHelper;
import com.esri.android.map.ags.ArcGISFeatureLayer;
import com.esri.android.map.bing.BingMapsLayer;
import com.esri.android.map.event.OnLongPressListener;
import com.esri.android.map.event.OnMapEventListener;
import com.esri.android.map.event.OnPanListener;
import com.esri.android.map.event.OnPinchListener;
import com.esri.android.map.event.OnSingleTapListener;
import com.esri.android.map.event.OnStatusChangedListener;
import com.esri.android.map.event.OnStatusChangedListener.EsriStatusException;
import com.esri.android.map.event.OnWebMapLoadListener;
import com.esri.android.map.event.OnZoomListener;
import com.esri.android.map.ogc.KMLLayer;
import com.esri.core.geometry.Envelope;
import com.esri.core.geometry.Geometry;
import com.esri.core.geometry.GeometryEngine;
import com.esri.core.geometry.Point;
import com.esri.core.geometry.Polygon;
import com.esri.core.geometry.SpatialReference;
import com.esri.core.io.UserCredentials;
import com.esri.core.portal.BaseMap;
import com.esri.core.portal.WebMap;
import com.esri.core.symbol.PictureMarkerSymbol;
import com.esri.core.symbol.Symbol;

import java.io.File;
import java.lang.ref.WeakReference;
import java.net.MalformedURLException;
import java.net.URL;
import java.text.NumberFormat;
import java.text.ParseException;
import java.util.Locale;

import unnamed.MapHandlerCallback;
import unnamed.SurfaceListener;
import unnamed.ZoomAnimationListener;
import unnamed.WebMapCallback;
import unnamed.FlingAnimationListener;
import unnamed.LayerPostRunnable;
import unnamed.EsriLogoRunnable;
import unnamed.AnimationEndListener;
import unnamed.AttributionView;
import unnamed.CenterAnimation;
import unnamed.FlingAnimation;
import unnamed.RotationAnimation;
import unnamed.WebMapLayerListener;

/**
 * The MapView class encapsulates the core components for displaying data.
 * <p>
 * MapView supports basic methods to navigate maps and add/remove layers in a
 * map. A MapView can be created empty, from a spatial reference and an
 * extent, from a web map URL, or from a portal WebMap.
 */
public class MapView extends ViewGroup implements ViewGroup.OnHierarchyChangeListener {

	/**
	 * Drawable from the gpsSymbol XML attribute; whenever a LocationService is created here, it is
	 * wrapped in a PictureMarkerSymbol for that service.
	 */
	Drawable gpsSymbol;
	public static int defaultWidth = 500;
	public static int defaultHeight = 500;
	public static float defaultTolerance = 30.0F;
	/**
	 * Static, so it is shared by every MapView; when true, lifting a finger refreshes feature
	 * layers and calls postPointerUp instead of starting a fling.
	 */
	static boolean flingDisabled = false;
	/**
	 * Midpoint of the two pinch pointers, set on pointers down and move, used as the zoom and
	 * rotation centre, and reset to 0 on pointers up.
	 */
	private float pivotX;
	private float pivotY;
	/**
	 * Half the view size, set in onSizeChanged; zoomin and zoomout zoom about this point, which
	 * stays 0,0 until the first size change.
	 */
	int centerX;
	int centerY;
	/**
	 * Last view size in pixels; adjustMapInitExtent divides the initial extent width by width to
	 * get a resolution.
	 */
	public int width;
	public int height;
	LocationService locationService;
	private boolean allowRotationByPinch = false;

	/**
	 * Last requested angle, stored even without a surface so adjustMapInitExtent can apply it
	 * later; getRotationAngle reads the surface, not this field.
	 */
	double rotationAngle = 0;

	/**
	 * Taken from the web map in initWebMap; adjustMapInitExtent treats it as WGS84 and projects it
	 * when the map uses another spatial reference.
	 */
	public Envelope initExtent = null;
	public Callout callout = null;
	/**
	 * Resource id from the calloutStyle attribute; -1 means no style is applied to the callout.
	 */
	private int calloutStyle = -1;
	/**
	 * Set to true by zoomAt when it hides a showing callout; nothing in this class sets it back.
	 */
	public boolean calloutHidden = false;
	public String appId = null;

	public AttributionView attributionView = null;
	private Grid grid = null;

	/**
	 * Field initializers run before the constructor bodies, so the handler already exists when
	 * createMapSurface passes it to the MapSurface.
	 */
	final transient Handler handler = new Handler(new MapHandlerCallback(this));
	
	/**
	 * Null in edit mode, which is why most methods test it or rely on isLoaded, which is false
	 * without a surface.
	 */
	public final MapSurface mapSurface;

	public OnZoomListener zoomListener = null;
	public OnPanListener panListener = null;
	OnLongPressListener longPressListener = null;
	OnPinchListener pinchListener = null;
	OnSingleTapListener singleTapListener = null;
	public OnStatusChangedListener statusChangedListener = null;
	/**
	 * Fling speed multiplier before display density is applied; flingScale of -1 means the
	 * density-scaled value is not computed yet.
	 */
	private int flingSensitivity = 5;
	/**
	 * Locale.ROOT keeps the initExtent parsing independent of the device locale; the instance is
	 * static and shared by all views.
	 */
	static NumberFormat numberFormat = NumberFormat.getInstance(Locale.ROOT);
	private float flingScale = -1;
	/**
	 * Obtained lazily on the first fling and then cleared and reused for later flings.
	 */
	VelocityTracker velocityTracker = null;

	public MapView(Context context, String url, String username, String password) {
		this(context, url, username, password, null, null);
	}

	public MapView(Context context, String url, String username,
			String password, String appId) {
		this(context, url, username, password, appId, null);
	}

	public MapView(Context context, String url, String username,
			String password, String appId, OnMapEventListener listener) {

		super(context);
		// The surface is created before Grid and applyAttributes because both the grid and the XML
		// handling (setExtent, initWebMap) use it.
		mapSurface = createMapSurface(context);
		grid = new Grid(mapSurface);
		applyAttributes(context, null);
		this.appId = appId;
		
		// Credentials are built only for a non-empty username; otherwise the web map is requested
		// with null credentials.
		UserCredentials user = null;
		if (!TextUtils.isEmpty(username)) {
			user = new UserCredentials();
			user.setUserAccount(username, password);
		}
		initWebMap(user, null, url, listener);
	}

	public MapView(Context context) {
		super(context);
		mapSurface = createMapSurface(context);
		grid = new Grid(mapSurface);
		applyAttributes(context, null);
	}

	public MapView(Context context, WebMap webMap, BaseMap baseLayer,
			String appId, OnMapEventListener listener) {

		super(context);
		mapSurface = createMapSurface(context);
		grid = new Grid(mapSurface);
		applyAttributes(context, null);
		this.appId = appId;
		// The base map is handed to WebMapLayerListener, which applies it together with the web
		// map.
		initWebMap(null, baseLayer, webMap, listener);
	}

	public MapView(Context context, WebMap webMap, String appId,
			OnMapEventListener listener) {

		super(context);
		mapSurface = createMapSurface(context);
		grid = new Grid(mapSurface);
		applyAttributes(context, null);
		this.appId = appId;
		initWebMap(null, null, webMap, listener);
	}

	/**
	 * 
	 * @param context
	 * @param attrs
	 */
	public MapView(Context context, AttributeSet attrs) {
		super(context, attrs);
		mapSurface = createMapSurface(context);
		grid = new Grid(mapSurface);
		applyAttributes(context, attrs);
	}

	/**
	 * Adds the surface view and {@link SurfaceListener} if not in edit mode.
	 * 
	 * @param context
	 */
	private MapSurface createMapSurface(Context context) {
		// In edit mode the method returns null, so the view can be shown in a layout editor
		// without a live drawing surface.
		MapSurface mapSurface = null;
		if (!isInEditMode()) {
			mapSurface = new MapSurface(context, handler);
			addView(mapSurface);
			// The listener is attached after addView; handleInitError calls initFailed on it when
			// web map loading fails.
			mapSurface.surfaceListener = new SurfaceListener(this);
		}
		return mapSurface;
	}

	/**
	 * 
	 * @param context
	 * @param attrs
	 * @param defStyle
	 */

	public MapView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);

		mapSurface = createMapSurface(context);
		grid = new Grid(mapSurface);
		applyAttributes(context, attrs);
	}

	public MapView(Context context, SpatialReference reference, Envelope extent) {
		super(context);

		mapSurface = createMapSurface(context);
		grid = new Grid(mapSurface);
		applyAttributes(context, null);

		if (mapSurface != null && reference != null && extent != null) {
			mapSurface.setSpatialReference(reference, extent);
		}
	}

	/**
	 * Nothing here runs in edit mode. Attribute names match case-insensitively. initExtent is
	 * "left bottom right top" separated by single spaces, e.g. "-180 -90 180 90", parsed with a
	 * NumberFormat of Locale.ROOT: the decimal separator is a dot whatever the device locale.
	 */
	private void applyAttributes(Context context, AttributeSet attrs) {
		if (!isInEditMode()) {
			setDrawingCacheQuality(DRAWING_CACHE_QUALITY_LOW);
			setAnimationCacheEnabled(false);
			setOnTouchListener(new MapOnTouchListener(context, this));
			setOnHierarchyChangeListener(this);
			setBackgroundColor(Color.DKGRAY);

			if (attrs != null) {
				// Attributes are handled in the order they appear, so a url attribute starts web
				// map loading at that point in the loop.
				for (int i = 0; i < attrs.getAttributeCount(); i++) {
					if ("initExtent".compareToIgnoreCase(attrs
							.getAttributeName(i)) == 0) {

						String ext = attrs.getAttributeValue(i);
						if (ext != null) {
							ext = ext.trim();
							if (ext.length() > 0) {
								// Only a ParseException is caught and logged, leaving the extent
								// unset; the four indexes expect at least four tokens.
								String[] exts = ext.split(" ");
								try {
									double l = numberFormat.parse(exts[0])
											.doubleValue();
									double b = numberFormat.parse(exts[1])
											.doubleValue();
									double r = numberFormat.parse(exts[2])
											.doubleValue();
									double t = numberFormat.parse(exts[3])
											.doubleValue();
									Envelope initE = new Envelope(l, b, r, t);
									initE.normalize();

									// Padding 0 makes the surface zoom so the envelope fills the
									// view.
									setExtent(initE, 0);
								} catch (ParseException e) {
									Log.e("ArcGIS",
											"Can not parse MapView.initExtent from xml",
											e);
								}
							}
						}
					}

					if ("gpsSymbol".equalsIgnoreCase(attrs.getAttributeName(i))) {
						// -1 is the default returned when the attribute is not a resource
						// reference, so the symbol stays null.
						int resID = attrs.getAttributeResourceValue(i, -1);
						if (resID != -1) {
							gpsSymbol = getContext().getResources().getDrawable(
									resID);
						}
					}

					if ("calloutStyle".equalsIgnoreCase(attrs
							.getAttributeName(i))) {
						calloutStyle = attrs.getAttributeResourceValue(i, -1);
					}

					if ("url".equalsIgnoreCase(attrs.getAttributeName(i))) {
						String webMapUrl = attrs.getAttributeValue(i);

						initWebMap(null, null, webMapUrl, null);
					}

					if ("appId".equalsIgnoreCase(attrs.getAttributeName(i))) {
						appId = attrs.getAttributeValue(i);
					}
				}
			}

			// initialize callout
			getCallout();
			if (calloutStyle != -1) {
				callout.setStyle(calloutStyle);
			}

			// Added last; onChildViewAdded brings it to the front each time a child is added, so
			// it stays above later children such as the callout.
			attributionView = new AttributionView(getContext());
			addView(attributionView);
		}
	}

	/**
	 * While user was panning with fingers.
	 * 
	 * @param startingX
	 * @param startingY
	 * @param toX
	 * @param toY
	 */
	final void onPointerMove(float startingX, float startingY, float toX,
			float toY) {

		// Distances are start minus end and pan negates them, so the map follows the finger:
		// moving from x=100 to x=150 gives -50 here and a surface pan of +50.
		final float distanceX = startingX - toX;
		final float distanceY = startingY - toY;

		// Gestures are ignored until the surface is active.
		if (!isLoaded()) {
			return;
		}

		if (panListener == null) {
			pan(distanceX, distanceY);
		} else {
			// The pan runs between the pre and post callbacks, so listeners see the map state
			// before and after it.
			panListener.prePointerMove(startingX, startingY, toX, toY);
			pan(distanceX, distanceY);
			panListener.postPointerMove(startingX, startingY, toX, toY);
		}
	}

	public final void pan(float distanceX, float distanceY) {
		// A zero distance skips the surface and callout work but still requests a redraw.
		if (distanceX != 0 || distanceY != 0) {
			mapSurface.pan(-distanceX, -distanceY);
			if (callout != null) {
				// The callout is repositioned and refreshed on every pan so it stays attached to
				// its map point.
				callout.inner.pan();
				callout.inner.refresh();
			}
		}
		postInvalidate();
	}

	public final void refreshFeatureLayers() {
		if (isLoaded()) {
			// The lock is the surface's layer list; isLoaded has already ensured mapSurface is not
			// null. Only ArcGISFeatureLayer instances are refreshed.
			synchronized (mapSurface.layers) {
				if (mapSurface != null) {
					for (Layer layer : mapSurface.layers) {
						if (layer instanceof ArcGISFeatureLayer) {
							((ArcGISFeatureLayer) layer).refresh();
						}
					}
				}
			}
		}
	}

	final void zoomInAt(float x, float y) {
		if (!isLoaded()) {
			return;
		}
		// A factor of 2 zooms in; zoomout uses 0.5 for the opposite direction.
		zoomAt(x, y, 2);
	}

	public void zoomin() {
		if (!isLoaded()) {
			return;
		}
		zoomInAt(centerX, centerY);
	}

	public void zoomout() {
		if (!isLoaded()) {
			return;
		}
		final float x = centerX;
		final float y = centerY;

		if (!isLoaded()) {
			return;
		}
		zoomAt(x, y, 0.5);
	}

	private void zoomAt(float x, float y, double zoomFactor) {
		// A visible callout is hidden for the zoom animation, and calloutHidden records that it
		// was hidden.
		if (callout != null && callout.isShowing()) {
			callout.hide();
			calloutHidden = true;
		}

		// Without a zoom listener a plain end listener is used; with one, preAction fires first
		// and ZoomAnimationListener receives the same point and factor.
		if (zoomListener == null) {
			mapSurface.animateTo(zoomFactor, x, y, new AnimationEndListener(
					this));
		} else {
			zoomListener.preAction(x, y, zoomFactor);
			mapSurface.animateTo(zoomFactor, x, y, new ZoomAnimationListener(
					this, x, y, zoomFactor));
		}

		// A running location display is updated to the new zoom.
		if (locationService != null && locationService.isStarted()) {
			locationService.locator.update();
		}
	}

	@Override
	public android.view.ViewGroup.LayoutParams generateLayoutParams(
			AttributeSet attrs) {

		// Every child inflated from XML fills the map view in both directions, whatever its own
		// layout attributes say.
		return new ViewGroup.LayoutParams(
				android.view.ViewGroup.LayoutParams.MATCH_PARENT,
				android.view.ViewGroup.LayoutParams.MATCH_PARENT);
	}

	@Override
	public void onChildViewAdded(View parent, View child) {
		Log.d("ArcGIS.LifeCycle", "map.onChildViewAdded");

		// Called for each added child, keeping the attribution view on top of it.
		bringChildToFront(attributionView);

	}

	@Override
	public void onChildViewRemoved(View parent, View child) {

	}

	/**
	 * The generic parameter accepts a WebMap or a URL String; any other type reaches the String
	 * cast.
	 */
	public final <V> void initWebMap(UserCredentials user, BaseMap baseLayer,
			V webMapOrUrl, OnMapEventListener listener) {

		Log.d("ArcGIS.LifeCycle", "initWebMap ");

		// try to apply the baseLayer if any
		WebMapLayerListener webMapTask = new WebMapLayerListener(this,
				baseLayer, (listener != null && listener instanceof OnWebMapLoadListener) ? (OnWebMapLoadListener) listener
						: null);
		if (mapSurface != null) {
			// The surface keeps only a weak reference to the task.
			mapSurface.webMapTask = new WeakReference<WebMapLayerListener>(
					webMapTask);
		}

		WebMap webMap = null;

		// A WebMap object is applied at once with its initial extent; a String is parsed as a URL
		// and loaded asynchronously, with WebMapCallback receiving the same task.
		if (webMapOrUrl instanceof WebMap) {
			webMap = (WebMap) webMapOrUrl;
			initExtent = webMap.getInitExtent();

			webMapTask.execute(webMap);
		} else {
			URL url = null;
			try {
				url = new URL((String) webMapOrUrl);

				WebMap.newInstance(
						url,
						user,
						new WebMapCallback(this, listener, user, baseLayer,
								webMapOrUrl, webMapTask));
			} catch (MalformedURLException e) {
				// A malformed URL ends up in handleInitError, which posts INIT_FAILED_WEBMAP.
				handleInitError(e);
			}
		}
	}

	public final void handleInitError(Throwable e) {
		// Once the view is recycled the error is dropped; otherwise the surface listener is told,
		// the status is posted through the handler and the error is logged.
		if (!isRecycled()) {
			if (mapSurface.surfaceListener != null) {
				mapSurface.surfaceListener.initFailed();
			}
			notifyStatus(OnStatusChangedListener.STATUS.fromInt(EsriStatusException.INIT_FAILED_WEBMAP));
			Log.e("ArcGIS",
					"Can not init the MapView from the given WebMap", e);
		}
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		// Children are measured, but the view's own size is only its padding resolved against the
		// spec: with zero padding an EXACTLY 1080 spec gives 1080, while AT_MOST 1080 gives 0.
		int count = getChildCount();
		for (int i = 0; i < count; i++) {
			View child = getChildAt(i);
			if (child.getVisibility() != GONE) {
				measureChild(child, widthMeasureSpec, heightMeasureSpec);
			}
		}

		int maxWidth = 0;
		int maxHeight = 0;

		// Account for padding too
		maxWidth += getPaddingLeft() + getPaddingRight();
		maxHeight += getPaddingTop() + getPaddingBottom();

		int width = resolveSize(maxWidth, widthMeasureSpec);
		int height = resolveSize(maxHeight, heightMeasureSpec);

		setMeasuredDimension(width, height);
	}

	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		final int childCount = super.getChildCount();

		final int paddingLeft = getPaddingLeft();
		final int paddingTop = getPaddingTop();
		View child;

		// Each visible child is placed at the top-left padding corner with its measured size, so
		// children overlap.
		for (int i = 0; i < childCount; i++) {
			child = getChildAt(i);
			if (child.getVisibility() != GONE) {
				child.layout(paddingLeft, paddingTop, paddingLeft
						+ child.getMeasuredWidth(), paddingTop
						+ child.getMeasuredHeight());

			}
		}
	}

	// Format: "centerX centerY resolution locationServiceStarted"
	public String retainState() {
		// An unloaded map yields an empty string, which restoreState ignores.
		if (!isLoaded()) {
			return "";
		}

		// Saving state also refreshes every feature layer.
		refreshFeatureLayers();

		Log.d("ArcGIS.LifeCycle", "map.retainState");

		StringBuilder str = new StringBuilder();
		Point mapAnchor = getCenter();

		if (mapAnchor == null || mapAnchor.isEmpty()) {
			// Missing values are written as NaN, which Double.parseDouble reads back in
			// restoreState; a full result looks like "1000.5 2000.25 4.77 0".
			str.append(Double.NaN).append(" ").append(Double.NaN).append(" ");
		} else {
			str.append(mapAnchor.getX()).append(" ").append(mapAnchor.getY())
					.append(" ");
		}

		double resolution = getResolution();
		if (Double.isNaN(resolution) || resolution <= 0) {
			str.append(Double.NaN).append(" ");
		} else {
			str.append(resolution).append(" ");
		}

		// The last token is 1 when the location service is running, else 0.
		str.append(locationService != null && locationService.isStarted() ? 1
				: 0);

		return str.toString();
	}

	public void restoreState(String str) {
		Log.d("ArcGIS.LifeCycle", "map.restoreState");

		// A blank string or a token count other than four is ignored.
		if (str == null || str.trim().length() <= 0) {
			return;
		}

		String[] parts = str.split(" ");
		if (parts == null || parts.length != 4) {
			return;
		}

		// Tokens that cannot be parsed throw NumberFormatException out of this method.
		double x = Double.parseDouble(parts[0]);
		double y = Double.parseDouble(parts[1]);

		double resolution = Double.parseDouble(parts[2]);

		boolean locationServiceStarted = Integer.parseInt(parts[3]) == 1;

		if (locationServiceStarted) {
			// A new LocationService replaces any existing one before it is started.
			locationService = new LocationService(this);
			if (gpsSymbol != null) {
				locationService.setSymbol(new PictureMarkerSymbol(gpsSymbol));
			}
			getLocationService().start();
		}

		Log.d("ArcGIS.LifeCycle", "retrieve center: " + x + "," + y);
		// A NaN centre is skipped, leaving the current position.
		if (!Double.isNaN(x) && !Double.isNaN(y)) {
			centerAt(new Point(x, y), false);
		}

		// Resolution is applied after centring, and only when it was recorded.
		if (mapSurface != null && !Double.isNaN(resolution)) {
			mapSurface.setResolution(resolution);
		}
	}

	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		Log.d("ArcGIS.LifeCycle", "map.onSizechanged");

		// Integer division: a width of 1081 gives centerX 540.
		centerX = w / 2;
		centerY = h / 2;

		width = w;
		height = h;

	}

	final void handlePointerUp(MotionEvent from, MotionEvent to) {
		// Only prePointerUp is called here; postPointerUp comes from the disabled-fling branch of
		// startFling or is left to the fling animation listener.
		if (panListener == null) {
			startFling(from, to);
		} else {
			panListener.prePointerUp(from.getX(), from.getY(), to.getX(),
					to.getY());
			startFling(from, to);
		}
	}

	private void startFling(MotionEvent from, MotionEvent to) {
		if (!flingDisabled) {
			// The tracker is obtained once and cleared before reuse, so only these two events
			// determine the velocity.
			if (velocityTracker == null) {
				velocityTracker = VelocityTracker.obtain();
			} else {
				velocityTracker.clear();
			}
			velocityTracker.addMovement(from);
			velocityTracker.addMovement(to);
			// Units of 1 give velocity in pixels per millisecond.
			velocityTracker.computeCurrentVelocity(1);

			// The scale is computed once and truncated to an int: sensitivity 5 gives 5 at density
			// 1, 2 at density 2 and 1 at density 3.
			if (flingScale == -1) {
				float density = getResources().getDisplayMetrics().density;
				flingScale = (int) (flingSensitivity / density);
			}

			// Velocity is negated and scaled: a finger moving right at 2 px/ms with flingScale 2
			// gives xSpeed -4.
			float xSpeed = flingScale * -velocityTracker.getXVelocity();
			float ySpeed = flingScale * -velocityTracker.getYVelocity();

			velocityTracker.clear();

			FlingAnimation flingAnimation = new FlingAnimation(this, xSpeed,
					ySpeed);

			// The animation listener is attached only when a pan listener exists.
			if (panListener != null) {
				flingAnimation
						.setAnimationListener(new FlingAnimationListener(this,
								from, to));
			}

			// The fling starts only while the surface is alive.
			if (mapSurface != null && !isRecycled()) {
				mapSurface.startAnimation(flingAnimation);
			}
		} else {
			// With flinging disabled, lifting the finger refreshes feature layers and completes
			// the pan callbacks at once.
			if (isLoaded()) {
				refreshFeatureLayers();
				if (panListener != null) {
					panListener.postPointerUp(from.getX(), from.getY(),
							to.getX(), to.getY());
				}
			}
		}
	}

	final void onPointersDown(float x1, float y1, float x2, float y2) {
		// Pivot is the midpoint: pointers at (100,200) and (300,400) give (200,300).
		pivotX = (x1 + x2) / 2;
		pivotY = (y1 + y2) / 2;

		if (isLoaded()) {
			if (pinchListener != null) {
				// Pre and post are called together with factor 1.0 because nothing has zoomed yet.
				pinchListener.prePointersDown(x1, y1, x2, y2, 1.0);

				pinchListener.postPointersDown(x1, y1, x2, y2, 1.0);
			}

			if (zoomListener != null) {
				// The zoom listener's preAction receives the pivot as the zoom centre.
				zoomListener.preAction(pivotX, pivotY, 1.0);
			}
		}
	}

	public boolean isAllowRotationByPinch() {
		return allowRotationByPinch;
	}

	public void setAllowRotationByPinch(boolean allowRotationByPinch) {
		this.allowRotationByPinch = allowRotationByPinch;
	}

	final void onPointersMove(float x1, float y1, float x2, float y2,
			float zoomfactor, double theta, boolean isFirstRotation) {
		// The pivot is updated even before the map loads, so it is current once gestures start
		// taking effect.
		if (mapSurface != null) {
			pivotX = (x1 + x2) / 2;
			pivotY = (y1 + y2) / 2;
		}

		if (!isLoaded()) {
			return;
		}

		if (pinchListener == null) {
			applyPinch(zoomfactor, theta, isFirstRotation);
		} else {
			pinchListener.prePointersMove(x1, y1, x2, y2, zoomfactor);
			applyPinch(zoomfactor, theta, isFirstRotation);
			pinchListener.postPointersMove(x1, y1, x2, y2, zoomfactor);
		}
	}

	private void applyPinch(float zoomfactor, double theta,
			boolean isFirstRotation) {
		// Zoom about the pivot always applies; rotation is added to the current orientation only
		// when this move is flagged isFirstRotation and pinch rotation is allowed.
		if (isFirstRotation && allowRotationByPinch) {
			mapSurface.zoomAt(zoomfactor, pivotX, pivotY);
			mapSurface.setOrientationAt(
					mapSurface.getOrientation() + theta, pivotX, pivotY);
		} else {
			mapSurface.zoomAt(zoomfactor, pivotX, pivotY);
		}
	}

	final void onPointersUp(float x1, float y1, float x2, float y2,
			float zoomfactor) {
		if (isLoaded()) {
			if (pinchListener == null) {
				// Feature layers refresh once the pinch ends, between the pinch callbacks when a
				// listener exists.
				refreshFeatureLayers();
			} else {
				pinchListener.prePointersUp(x1, y1, x2, y2, zoomfactor);
				refreshFeatureLayers();
				pinchListener.postPointersUp(x1, y1, x2, y2, zoomfactor);
			}

			if (zoomListener != null) {
				zoomListener.postAction(pivotX, pivotY, zoomfactor);
			}
		}

		// Reset only after postAction has used the pivot.
		pivotX = 0;
		pivotY = 0;

		if (locationService != null && locationService.isStarted()) {
			locationService.locator.update();
		}
	}

	public Point getCenter() {
		// Null until the surface is active; retainState and centerAt test for this.
		return (isLoaded()) ? mapSurface.getMapAnchor() : null;
	}

	public double getResolution() {
		// NaN until loaded, matching the NaN handling in retainState and zoomTo.
		return (isLoaded()) ? mapSurface.getResolution() : Double.NaN;
	}

	public void setResolution(double resolution) {
		if (!Double.isNaN(resolution) && mapSurface != null) {
			mapSurface.setResolution(resolution);
		}
	}

	public SpatialReference getSpatialReference() {
		return (isLoaded()) ? mapSurface.getSpatialReference() : null;
	}

	public void removeLayer(Layer layer) {

		if (mapSurface != null) {
			// The layer must already be in the surface's list, otherwise a RuntimeException is
			// thrown; without a surface nothing happens.
			int index = mapSurface.layers.indexOf(layer);
			if (index < 0) {
				throw new RuntimeException(
						"The layer is not a sub-layer of the current map.");
			}

			mapSurface.removeLayer(index);

			// Hides the Bing logo when no Bing layer remains.
			updateLogoVisibility();
		}

	}

	public int addLayer(Layer layer) {
		return addLayer(layer, -1);
	}

	public void addLayers(Layer[] layers) {
		if (layers != null) {
			for (Layer layer : layers) {
				addLayer(layer);
			}
		}
	}

	public int addLayer(Layer layer, int index) {
		int addedIndex = -1;

		if (mapSurface != null) {
			// Each tiled layer gets its own tile cache file, named from its URL hash and the layer
			// count before it is added: hash 12345 with two layers present gives
			// esritiles12345.2.db.
			if (layer != null && layer instanceof TiledServiceLayer) {

				TiledServiceLayer tiledServiceLayer = (TiledServiceLayer) layer;

				Context context = getContext();
				int layerCount = mapSurface.getLayers().length;

				// construct database path based on the number of layers in the
				// map
				String filepath = null;
				if (context != null) {

					File dirPath = IoHelper.getCacheDirectory(context);

					StringBuilder sb = new StringBuilder();
					sb.append("esritiles").append(
							tiledServiceLayer.getUrlHashCode()).append(".")
							.append(layerCount).append(".db");
					File file = new File(dirPath, sb.toString());
					filepath = file.getAbsolutePath();
				}

				// The path is null when there is no context.
				tiledServiceLayer.setCachePath(filepath);

			}

			addedIndex = mapSurface.addLayer(layer, index);

			// Only BingMapsLayer instances cause a logo update, posted to the handler.
			updateBingLogo(layer);
		}

		return addedIndex;
	}

	public void removeLayer(int index) {

		if (mapSurface != null) {
			mapSurface.removeLayer(index);
			updateLogoVisibility();
		}
	}

	public void removeAll() {
		if (mapSurface != null) {
			mapSurface.removeAllLayers();
			// The Bing logo is hidden directly since no layers remain.
			if (attributionView != null) {
				attributionView.setLogoVisible(false, null);
			}
		}
	}

	/**
	 * This method only ever hides the Bing logo, also when no layers remain. removeAll hides it
	 * explicitly too.
	 */
	private void updateLogoVisibility() {
		Layer[] layers = getLayers();
		if (layers != null) {
			boolean shouldRemoveBingLogo = true;

			for (Layer layer : layers) {
				if (layer instanceof BingMapsLayer) {
					shouldRemoveBingLogo = false;
					break;
				}
			}

			if (shouldRemoveBingLogo) {
				if (attributionView != null) {
					attributionView.setLogoVisible(false, null);
				}
			}
		}
	}

	public Layer getLayerByURL(String url) {

		if (mapSurface != null) {
			// Returns the first layer in list order whose URL equals the argument; layers without
			// a URL never match.
			for (Layer layer : mapSurface.layers) {
				String layerUrl = layer.getUrl();
				if (layerUrl != null && layerUrl.equals(url)) {
					return layer;
				}
			}
		}

		return null;
	}

	public Layer getLayerByID(long id) {

		// Ids of zero or less return null without searching.
		if (mapSurface != null && id > 0) {
			Layer[] layers = getLayers();

			Layer layerFound = null;
			for (Layer layer : layers) {
				long layerID = layer.getID();
				// Layers with id 0 are skipped together with their sublayers.
				if (layerID == 0) {
					continue;
				}

				if (layerID == id) {
					layerFound = layer;
					break;
				} else {
					// A group layer is searched only when its own id does not match.
					if (layer instanceof GroupLayer) {
						GroupLayer groupLayer = (GroupLayer) layer;
						Layer subLayer = groupLayer.getLayerByID(id);
						if (subLayer != null) {
							layerFound = subLayer;
							break;
						}
					}
				}
			}

			return layerFound;
		}

		return null;
	}

	public Layer[] getLayers() {
		return (mapSurface == null) ? null : mapSurface.getLayers();
	}

	public Layer getLayer(int index) {
		// Throws from the list for an index out of range.
		return (mapSurface == null) ? null : mapSurface.layers.get(index);
	}

	public void setMapBackground(int outerColor, int innerColor, float ringSize,
			float radius) {
		if (mapSurface != null) {
			mapSurface.setBackground(outerColor, innerColor, ringSize, radius);
		}
	}

	public Polygon getExtent() {
		return mapSurface != null ? mapSurface.getExtentPolygon() : null;
	}

	public Envelope getMapBoundaryExtent() {
		return mapSurface != null ? mapSurface.getMaxExtent() : null;
	}

	public void setExtent(Geometry geometry) {
		setExtent(geometry, 0);
	}

	public void setExtent(Geometry geometry, int padding) {
		if (mapSurface != null) {
			mapSurface.zoomToGeometry(geometry, padding);
		}
	}

	public void zoomTo(Point p, float factor) {
		if (isLoaded()) {
			double current = getResolution();
			if (!Double.isNaN(current) && current > 0) {
				// The new resolution is current divided by factor: 10 with factor 2 gives 5,
				// zooming in.
				mapSurface.setAnchorAndResolution(p, current / factor);
				refreshFeatureLayers();
			}
		} else {
			// Before loading, the point is only centred and the factor is not used.
			centerAt(p, false);
		}

	}

	public void centerAt(Point p, boolean smooth) {
		if (mapSurface != null) {
			// Without smoothing, or before loading, the anchor moves at once and feature layers
			// refresh.
			if (!smooth || !isLoaded()) {
				mapSurface.setMapAnchor(p);
				refreshFeatureLayers();
			} else {

				Point initCenter = getCenter();

				// The animation needs a start centre, so an empty one cancels it.
				if (initCenter == null || initCenter.isEmpty()) {
					return;
				}

				if (mapSurface != null && !isRecycled()) {
					mapSurface.startAnimation(new CenterAnimation(this,
							initCenter, p, new AnimationEndListener(this)));
				}

			}
		}
	}

	public Point toScreenPoint(Point mapPoint) {
		return mapSurface == null ? null : mapSurface.toScreenPoint(mapPoint);
	}

	public Point toMapPoint(Point screenPoint) {
		return mapSurface == null ? null : mapSurface.toMapPoint(screenPoint);
	}

	public Point toMapPoint(float x, float y) {
		return mapSurface == null ? null : mapSurface.screenToMapPoint(x, y);
	}

	public double getScale() {
		// Returns 0 without a surface.
		return mapSurface == null ? 0 : mapSurface.getScale();
	}

	public void setScale(double scale) {
		if (!Double.isNaN(scale) && mapSurface != null) {
			mapSurface.setScale(scale);

		}
	}

	public OnZoomListener getOnZoomListener() {
		return zoomListener;
	}

	public void setOnZoomListener(OnZoomListener listener) {
		this.zoomListener = listener;
	}

	public OnPanListener getOnPanListener() {
		return panListener;
	}

	public void setOnPanListener(OnPanListener listener) {
		this.panListener = listener;
	}

	public OnLongPressListener getOnLongPressListener() {
		return longPressListener;
	}

	public void setOnLongPressListener(OnLongPressListener listener) {
		this.longPressListener = listener;
	}

	public OnPinchListener getOnPinchListener() {
		return pinchListener;
	}

	public void setOnPinchListener(OnPinchListener listener) {
		this.pinchListener = listener;
	}

	public OnSingleTapListener getOnSingleTapListener() {
		return singleTapListener;
	}

	public void setOnSingleTapListener(OnSingleTapListener listener) {
		this.singleTapListener = listener;
	}

	public OnStatusChangedListener getOnStatusChangedListener() {
		return statusChangedListener;
	}

	public void setOnStatusChangedListener(OnStatusChangedListener listener) {
		this.statusChangedListener = listener;
	}

	public final void notifyStatus(
			final OnStatusChangedListener.STATUS newStatus) {
		// The status travels as an int under the key "status" with this map as obj;
		// MapHandlerCallback handles it on the handler's looper thread.
		Message msg = handler.obtainMessage();
		Bundle data = new Bundle();
		data.putInt("status", newStatus.getValue());
		msg.setData(data);
		msg.obj = MapView.this;
		handler.sendMessage(msg);
	}

	public boolean isLoaded() {
		// Loaded means the surface exists and reports itself active.
		return (mapSurface == null) ? false : mapSurface.isActive();
	}

	public LocationService getLocationService() {
		// Created on first use with the XML GPS symbol, if one was given.
		if (locationService == null) {
			locationService = new LocationService(this);

			if (gpsSymbol != null) {
				locationService.setSymbol(new PictureMarkerSymbol(gpsSymbol));
			}
		}
		return locationService;
	}

	public Callout getCallout() {
		// The callout's inner view is added once as a full-size child.
		if (callout == null) {
			callout = new Callout(this);
			addView(callout.inner, new ViewGroup.LayoutParams(
					ViewGroup.LayoutParams.MATCH_PARENT,
					ViewGroup.LayoutParams.MATCH_PARENT));
		}
		return callout;
	}

	public void recycle() {
		// GPS is shut down and the surface's finalize is called directly; isRecycled then reads
		// the surface's released flag.
		if (locationService != null) {
			locationService.shutdownGps();
		}

		if (mapSurface != null) {
			mapSurface.finalize();
		}
	}

	public void setRotationAngle(double angle) {
		// The angle is stored before the checks so adjustMapInitExtent can apply it later.
		rotationAngle = angle;

		if (mapSurface == null || isRecycled()) {
			return;
		} else {
			mapSurface.setOrientation(angle);
		}
	}

	public void setRotationAngle(double angle, Point pivotPoint,
			boolean smooth) {

		rotationAngle = angle;
		if (mapSurface == null) {
			return;
		}

		// The current angle is read before any change, as the animation's start.
		double currentAngle = getRotationAngle();
		// Not smooth or not loaded: centre on the pivot, then rotate at once.
		if (!smooth || !isLoaded()) {
			centerAt(pivotPoint, false);
			setRotationAngle(angle);
		} else {

			// Differences of 0.01 or less skip rotation and only animate the centre.
			if (Math.abs(currentAngle - angle) > 0.01) {

				Point initCenter = getCenter();

				if (initCenter == null || initCenter.isEmpty()) {
					return;
				}

				if (mapSurface != null && !isRecycled()) {
					// The animation runs from the current centre and angle to the pivot point and
					// target angle.
					mapSurface.startAnimation(new RotationAnimation(this,
							initCenter, pivotPoint, currentAngle, angle,
							new AnimationEndListener(this)));
				}
			} else {
				centerAt(pivotPoint, true);
			}

		}
	}

	public void setRotationAngle(double angle, float pivotX, float pivotY) {
		rotationAngle = angle;
		if (mapSurface != null) {
			mapSurface.setOrientationAt(angle, pivotX, pivotY);
		}
	}

	public double getRotationAngle() {
		// Returns 0 without a surface.
		return mapSurface == null ? 0 : mapSurface.getOrientation();
	}

	public void pause() {
		// Location and surface pause only if they are running; unpause resumes them under the same
		// checks.
		if (locationService != null && locationService.isStarted()) {
			locationService.pause();
		}
		if (mapSurface != null && mapSurface.isActive()) {
			mapSurface.pause(false);
		}
	}

	public void unpause() {
		if (locationService != null && locationService.isStarted()) {
			locationService.resume();
		}
		if (mapSurface != null && mapSurface.isActive()) {
			mapSurface.resume();
		}
	}

	public void zoomToScale(Point p, double scale) {
		// Centring first, then scaling, so the scale change keeps the point centred.
		centerAt(p, false);
		setScale(scale);
	}

	public void zoomToResolution(Point p, double resolution) {
		centerAt(p, false);
		setResolution(resolution);
	}

	public final void adjustMapInitExtent() {
		if (mapSurface == null) {
			return;
		}

		// The int cast truncates, so angles between -1 and 1, such as 0.5, are not applied here.
		if ((int) rotationAngle != 0) {
			mapSurface.setOrientation(rotationAngle);
		}

		if (initExtent != null && !initExtent.isEmpty()) {
			Envelope extent = initExtent;

			SpatialReference mapReference = mapSurface.getSpatialReference();

			// the web map's initial extent is in WGS84
			if (mapReference != null && mapReference.getID() != SpatialReference.WKID_WGS84) {
				extent = (Envelope) GeometryEngine
						.project(extent, SpatialReference.create(SpatialReference.WKID_WGS84), mapReference);
				Log.d("ArcGIS.LifeCycle", "set webmap.InitExtent");
			}
			if (extent != null && !extent.isEmpty()) {
				Point center = extent.getCenter();
				// Resolution is extent width over view width: 2000 map units across 1000 pixels
				// give 2 units per pixel, centred on the extent.
				double resolution = extent.getWidth() / width;
				mapSurface.setAnchorAndResolution(center, resolution);
			}
		}
		Log.d("ArcGIS.LifeCycle", "->map.adjustMapInitExtent");
	}

	@Override
	protected void onDetachedFromWindow() {
		// The location service is stopped before detaching.
		if (locationService != null && locationService.isStarted()) {
			locationService.stop();
		}
		super.onDetachedFromWindow();
		if (mapSurface == null) {
			return;
		}

		// Feature layers are cleared and KML layers, with their nested KML layers, are hidden.
		for (Layer layer : mapSurface.layers) {
			if (layer instanceof ArcGISFeatureLayer) {
				((ArcGISFeatureLayer) layer).clear();
			}

			if (layer instanceof KMLLayer) {
				hideKmlLayers((KMLLayer) layer);
			}
		}
	}

	private void hideKmlLayers(KMLLayer kmlLayer) {
		// Recursion descends only into children that are KML layers.
		kmlLayer.setVisible(false);
		if (kmlLayer.getLayers() != null && kmlLayer.getLayers().length > 0) {
			for (Layer layer : kmlLayer.getLayers()) {
				if (layer instanceof KMLLayer) {
					hideKmlLayers((KMLLayer) layer);
				}
			}
		}
	}

	public double getMinResolution() {
		// Delegates without a null check, so it needs a surface; the other min and max resolution
		// methods are the same.
		return mapSurface.getMinResolution();
	}

	public void setMinResolution(double minResolution) {
		mapSurface.setMinResolution(minResolution);
	}

	public double getMaxResolution() {
		return mapSurface.getMaxResolution();
	}

	public void setMaxResolution(double maxResolution) {
		mapSurface.setMaxResolution(maxResolution);
	}

	public Grid getGrid() {
		return grid;
	}

	public final void updateBingLogo(Layer layer) {
		// Logo changes are posted to the handler so they run on its looper thread.
		if (layer != null && layer instanceof BingMapsLayer && handler != null) {
			handler.post(new LayerPostRunnable(this, layer));

		}
	}

	/**
	 * Shows or hides the Esri logo.
	 * 
	 * @param flag
	 *            true: show; false: hide
	 */
	public void setEsriLogoVisible(boolean flag) {
		if (handler != null) {
			// Posted through the handler, like the Bing logo update.
			handler.post(new EsriLogoRunnable(this, flag));

		}
	}

	public Bitmap getDrawingMapCache(float xOrigin, float yOrigin, int width,
			int height) {
		// Needs a surface; the capture is done by MapSurface.
		return mapSurface.captureBitmap(xOrigin, yOrigin, width, height);
	}

	public boolean isRecycled() {
		// Defaults to true, so a missing surface or any exception reading the flag counts as
		// recycled.
		boolean released = true;
		try {
			released = mapSurface == null
					|| mapSurface.contextReleased.get();
		} catch (Exception ex) {

		}

		return released;
	}

	public void enableWrapAround(boolean isWrapAround) {

		if (mapSurface != null) {
			mapSurface.setWrapAround(isWrapAround);
		}
	}

	@Override
	protected void finalize() throws Throwable {
		try {
			super.finalize();
		} finally {
			// Recycling runs even if the superclass finalize throws.
			recycle();
		}
	}

	public Bitmap createSymbolImage(Symbol symbol, Geometry geometry, int w,
			int h, int background) {
		// Symbol images are drawn by the surface, so a view without one throws
		// UnsupportedOperationException.
		if (mapSurface == null) {
			throw new UnsupportedOperationException(
					"The method is only supported on layers added to MapView.");
		}
		return mapSurface.createSymbolSwatch(symbol, geometry, w, h, background);
	}

	public Bitmap[] createSymbolImages(Symbol[] symbol, Geometry[] geometry,
			int w, int h, int background) {
		if (mapSurface == null) {
			throw new UnsupportedOperationException(
					"The method is only supported on layers added to MapView.");
		}

		return mapSurface
				.createSymbolSwatches(symbol, geometry, w, h, background);
	}

}

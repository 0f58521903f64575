package com.esri.android.map;

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.util.Log;

import com.esri.android.io.IoHelper;
import com.esri.android.map.ags.ArcGISPopupInfo;
import com.esri.android.map.event.OnStatusChangedListener;
import com.esri.android.map.event.OnStatusChangedListener.EsriStatusException;
import com.esri.android.map.event.OnStatusChangedListener.STATUS;
import com.esri.android.map.popup.ArcGISAttachmentsView;
import com.esri.android.map.popup.ArcGISAttributeView;
import com.esri.android.map.popup.ArcGISLayout;
import com.esri.android.map.popup.ArcGISMediaView;
import com.esri.android.map.popup.ArcGISTitleView;
import com.esri.android.map.popup.Popup;
import com.esri.android.map.popup.PopupLayer;
import com.esri.core.geometry.Envelope;
import com.esri.core.geometry.Polygon;
import com.esri.core.geometry.SpatialReference;
import com.esri.core.internal.tasks.ServiceTask;
import com.esri.core.internal.tasks.TaskExecutors;
import com.esri.core.io.UserCredentials;
import com.esri.core.map.Graphic;
import com.esri.core.portal.PortalException;
import com.esri.core.portal.WebMapLayer;

import java.io.IOException;
import java.lang.ref.WeakReference;
import java.lang.reflect.InvocationTargetException;
import java.util.Map;
import java.util.concurrent.Callable;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.RejectedExecutionException;
import java.util.concurrent.atomic.AtomicInteger;

import javax.xml.parsers.ParserConfigurationException;

import org.xml.sax.SAXException;

import unnamed.LayerMessageCallback;
import unnamed.LayerReinitTask;
import unnamed.WebMapLayerLoader;
import unnamed.LoadResult;
import unnamed.WebMapLayerListener;

/**
 * Layer is the abstract base class for layers added to a map. Each layer
 * wraps a native layer object referenced by {@link #nativeHandle}. Use
 * {@link Layer#isInitialized()} to check the current status of the layer.
 */
public abstract class Layer {
    static {
        // Runs once, before the first Layer of any subclass is created.
        IoHelper.initialize();
    }
    // ///////////////////////////////////////////////////
    // Native implementation related variables
    public volatile long nativeHandle = 0;

    // ///////////////////////////////////////////////////
    // Layer related variables
    /**
     * The name of the layer.
     */
    private String name;

    /**
     * The URL location of the layer.
     */
    String url;

    /**
     * The hash value of the URL location
     */
    int urlHashCode;

    /**
     * The title of the layer.
     */
    private String title;

    /**
     * Query urls for sublayers, keyed by sub-layer id.
     */
    Map<Integer, String> queryUrls = null;

    /**
     * Indicate if <code>this</code> layer is visible.
     */
    boolean visible = true;

    /**
     * The opacity of <code>this</code> layer. Acceptable value is [0, 1]. 0
     * means completely transparent. 1 means completely opaque.
     */
    float opacity = 1.0f;

    /**
     * The min scale of <code>this</code> layer, as last set through the
     * setter.
     */
    private double minScale = Double.NaN;

    /**
     * The max scale of <code>this</code> layer, as last set through the
     * setter.
     */
    private double maxScale = Double.NaN;

    /**
     * DefaultSpatialReference of <code>this</code> layer. Optional.
     */
    private SpatialReference defaultSpatialReference;

    /**
     * Indicate whether <code>this</code> layer is recycled for not.
     */
    private volatile boolean recycled = false;

    /**
     * MapSurface which paints <code>this</code> layer.
     */
    MapSurface mapSurface = null;

    /**
     * Initialization status: 0 unknown, 1 initialized, -1 failed.
     */
    private final AtomicInteger initStatus = new AtomicInteger(0);

    /**
     * Handler to be notified of status changes.
     */
    transient Handler statusHandler = null;

    /**
     * A handler for UI thread.
     */
    final transient Handler mainHandler;

    /**
     * An optional user credentials that can be given to layer access to secure content on server.
     */
    protected UserCredentials credentials = null;

    /**
     * An listener to handle on status change.
     */
    public OnStatusChangedListener statusListener;

    private boolean webMapBaseLayer = false;
    private boolean showLegend = true;
    
    /**
     * These are weak references, so this layer does not keep the loader or web map layer alive.
     * Once either is collected, loading and ready callbacks fall back to the direct path.
     */
    private WeakReference<WebMapLayerLoader> loaderRef;
    private WeakReference<WebMapLayer> webMapLayerRef;
    /**
     * Copied out so the ID survives after the weak reference is cleared.
     */
    private String webMapLayerId;
    private Envelope fullExtent;

    protected Map<Integer, ArcGISPopupInfo> popUpInfos;
    /**
     * Generic handle for service info
     */
    protected Object serviceInfo = null;

    /**
     * parent layer of <code>this</code>.
     */
    Layer parent = null;

    WebMapLayerListener layerListener = null;
    
    /**
     * Held strongly until the first fallback call to updateSpatialReferenceStatus clears it.
     */
    WebMapLayer webMapLayer = null;

    /**
     * Bound to the main looper, so status messages are handled on the UI thread whichever thread
     * changes the status.
     */
    private Handler createMainHandler() {
        return (new Handler(Looper.getMainLooper(),
                new LayerMessageCallback(this)));
    }

    /**
     * Generic layer constructor which creates native handle.
     */
    public Layer() {
        // mainHandler is assigned before create(), which is a virtual call. Subclass fields are
        // not yet initialized when create() runs.
        mainHandler = createMainHandler();
        nativeHandle = create();
    }

    /**
     * Wraps an existing native object; create() is not called.
     */
    protected Layer(long handle) {
        mainHandler = createMainHandler();
        nativeHandle = handle;
    }

    /**
     * With create false, the handle stays 0 and native-backed calls are skipped until a handle is
     * assigned.
     */
    protected Layer(boolean create) {
        mainHandler = createMainHandler();
        if (create)
            nativeHandle = create();
    }

    /**
     * Sets the service info object of this layer.
     * 
     * @param serviceInfo
     */
    public final void setServiceInfo(Object serviceInfo) {
        this.serviceInfo = serviceInfo;
    }

    public final void setWebMapLayerRefs(WebMapLayerLoader loader, WebMapLayer webMapLayer) {
        this.loaderRef = new WeakReference<WebMapLayerLoader>(loader);
        this.webMapLayerRef = new WeakReference<WebMapLayer>(webMapLayer);
        if (webMapLayer != null) {
            this.webMapLayerId = webMapLayer.getID();
        }
    }
	
	/**
	 * When both weak references are still live, the loader does the load and may replace the
	 * credentials. Otherwise the task runs directly. The argument must be a ServiceTask, or the
	 * cast throws ClassCastException. The cast to T is unchecked, so a wrong type fails only at
	 * the caller.
	 */
	protected <T> T loadServiceInfo(Callable<T> serviceTask) throws PortalException, IOException, ClassNotFoundException
	        , IllegalAccessException, InstantiationException, NoSuchMethodException, InvocationTargetException
	        , ParserConfigurationException, SAXException {
		Object r = null;
	    WebMapLayer webMapLayerCopy = webMapLayerRef == null ? null : webMapLayerRef.get();
        WebMapLayerLoader loaderCopy = loaderRef == null ? null : loaderRef.get();
		if (webMapLayerCopy != null && loaderCopy !=null) {
		    LoadResult result = loaderCopy.load((ServiceTask) serviceTask, webMapLayerCopy);
		    if (result != null){
		        this.credentials = result.credentials;
		        r = result.serviceInfo;
		    }
		}else {
		    r = ((ServiceTask) serviceTask).execute();
		}
		return (T) r;
	}

    /**
     * Reset of layer's properties when logging with user credential.
     * 
     * @param cred
     *            user credential to log.
     */
    public void reinitializeLayer(UserCredentials cred) {
        // Credentials and serviceInfo are reset before the task is submitted. The background run
        // therefore starts from the new credentials with no cached service info.
        setCredentials(cred);
        serviceInfo = null;
        initializeInBackground();
    }

    /**
     * Initializes the content of <code>this</code> layer.
     */
    public abstract void initLayer();

    /**
     * Submits the initialization of the content of <code>this</code> layer
     * to the service executor.
     */
    public final void initializeInBackground() {
        // A rejected task is dropped silently, and the init status stays as it was.
        try {
            getServiceExecutor().submit(new LayerReinitTask(this));
        } catch (RejectedExecutionException ree) {
            // no-op
        }
    }

    // /////////////////////////////////////////////////////////
    // Native resource life cycle methods
    protected abstract long create();

    /**
     * Finalize the wrapped native object.
     */
    @Override
    public void finalize() {
        this.recycle();
    }

    /**
     * Destroy the native environment of the layer.
     */
    public void recycle() {
        // The handle is zeroed before nativeRelease, so threads reading the volatile field see 0
        // and skip native calls. A second recycle or finalize finds 0 and does nothing. lock()
        // synchronizes on the same monitor, so it never obtains a handle while that handle is
        // being released.
        synchronized (this) {
            if (nativeHandle != 0L) {
                long pointer = nativeHandle;
                nativeHandle = 0L;
                nativeRelease(pointer);
                recycled = true;
            }
        }
    }

    public boolean isRecycled() {
        return recycled;
    }

    // ////////////////////////////////////////////////////////
    // Visibility related methods
    /**
     * Getter method for layer visibility.
     */
    public boolean isVisible() {
        return visible;
    }

    /**
     * Setter method for layer visibility.
     */
    public void setVisible(boolean visible) {
        // The field changes only while the handle is live; after recycle the call is ignored.
        if (nativeHandle != 0L) {
            this.nativeSetVisible(nativeHandle, visible);
            this.visible = visible;
        }
    }

    /**
     * Getter method for layer opacity.
     */
    public float getOpacity() {
        return opacity;
    }

    /**
     * Sets the opacity of the layer. Acceptable range of the float value is
     * 0-1. 0 means completely transparent and 1 means fully opaque(default
     * value).
     */
    public void setOpacity(float opacity) {
        if (nativeHandle != 0L) {
            this.nativeSetOpacity(nativeHandle, opacity);
            this.opacity = opacity;
        }
    }

    // ///////////////////////////////////////////////////////
    // Layer initialization status related methods
    /**
     * Sets the listener to be notified of status changes.
     */
    public void setOnStatusChangedListener(OnStatusChangedListener listener) {
        this.statusListener = listener;
    }

    /**
     * A default implementation to change <code>this</code> layer's status. User
     * defined layer should use this default implementation to update the status
     * of <code>this</code> layer.
     */
    protected void changeStatus(OnStatusChangedListener.STATUS status) {
        // Every status other than INITIALIZED marks the layer as failed (-1). The flag is set
        // before dispatch, so handlers already see the new isInitialized() value. The main handler
        // gets every status; statusHandler gets only the non-INITIALIZED ones.
        boolean isSuc = status == STATUS.INITIALIZED;
        this.initStatus.set(isSuc ? 1 : -1);
        dispatchStatus(mainHandler, status);
        if (status != STATUS.INITIALIZED) {
            dispatchStatus(statusHandler, status);
        }
    }

    /**
     * A null handler is skipped. Receivers find the status under the "status" key and the layer in
     * msg.obj.
     */
    private void dispatchStatus(Handler handler, STATUS status) {
        if (handler != null) {
            Message msg = handler.obtainMessage();
            Bundle b = new Bundle();
            b.putInt("status", status.getValue());
            msg.setData(b);
            msg.obj = this;
            handler.sendMessage(msg);
        }
    }

    /**
     * Getter method for the layer status.
     */
    public boolean isInitialized() {
        // Both 0 (never reported) and -1 (failed) read as false.
        return this.initStatus.get() == 1;
    }

    /**
     * Getter method for the layer alias.
     */
    public String getName() {
        return name;
    }

    /**
     * Setter method for the layer alias.
     */
    public void setName(String alias) {
        // The field takes any value, including null. Only a non-empty name reaches the native
        // layer.
        this.name = alias;
        if (this.nativeHandle != 0L && alias != null && alias.length() > 0)
            nativeSetName(nativeHandle, alias);
    }

    /**
     * Set URL location of layer.
     * 
     * @param url
     */
    protected void setUrl(String url) {
        this.url = url;
        // url must be non-null, because hashCode() is called on it.
        this.urlHashCode = url.hashCode();
    }

    /**
     * Getter method for the layer's source.
     */
    public String getUrl() {
        return url;
    }

    /**
     * Gets the query URL for a specified sub-layer.
     * @param subLayerID sub-layer id.
     * @return query URL of specified sub-layer id.
     */
    public String getQueryUrl(int subLayerID) {
        if (queryUrls == null)
            return null;
        return queryUrls.get(subLayerID);
    }

    /**
     * Sets sub-layer query URLs.
     * @param subLayerQueryUrls
     */
    public void setQueryUrls(Map<Integer, String> subLayerQueryUrls) {
        this.queryUrls = subLayerQueryUrls;
    }

    /**
     * Computed hash value of {@link #url} which is the URL location of the layer.
     */
    public int getUrlHashCode() {
        return urlHashCode;
    }

    /**
     * Get the ID of a Layer or sublayer, which is its native handle.
     * @return The unique Id of the Layer.
     */
    public long getID() {
        // The ID is the native handle, so it becomes 0 after recycle.
        return nativeHandle;
    }

    public String getWebMapLayerID() {
        return webMapLayerId;
    }

    /**
     * Sets the initial envelope/extent of the layer.
     */
    public void setInitialExtent(Envelope extent) {
        if (nativeHandle != 0L && extent != null) {
            nativeSetInitialExtent(nativeHandle, extent.getXMin(),
                    extent.getYMin(), extent.getXMax(), extent.getYMax());
        }
    }
    
    /**
     * Getter method for user credentials that can be given to secure content on server 
     * when <code>this</code> layer is initialized.
     */
    public UserCredentials getCredentials() {
        return credentials == null ? null : credentials.getCopy();
    }

    /**
     * Setter mothod for user credentials.
     */
    protected void setCredentials(UserCredentials credentials) {
        this.credentials = (credentials == null ? null : credentials.getCopy());
    }

    /**
     * Getter method for the initial extent of <code>this</code> layer.
     */
    protected Envelope getInitialExtent() {
        if (nativeHandle != 0L) {
            double[] coords = navtiveGetInitialExtent(nativeHandle);
            if (coords != null && coords.length == 4)
                return new Envelope(coords[0], coords[1], coords[2], coords[3]);
        }
        return null;
    }
    
    protected void setFullExtent(Envelope fullExtent){
        this.fullExtent = fullExtent;
    }

    /**
     * Returns a polygon which represents the portion of the layer in current
     * view, or null if the layer is not on a map surface.
     */
    public Polygon getExtent() {
        if (mapSurface != null)
            return mapSurface.getExtentPolygon();
        return null;
    }

    /**
     * Returns the full extent of this layer or null if it is not known.
     */
    public Envelope getFullExtent() {
        // A non-empty extent from setFullExtent wins over the native one. Returns null after
        // recycle or when the native array does not hold four values.
        if (this.fullExtent != null && !this.fullExtent.isEmpty()){
            return this.fullExtent;
        } else if (nativeHandle != 0L) {
            double[] coordinates = nativeGetFullExtent(nativeHandle);
            if (coordinates != null && coordinates.length == 4)
                return new Envelope(coordinates[0], coordinates[1],
                        coordinates[2], coordinates[3]);
        }
        return null;
    }

    public final void setLayerListener(WebMapLayerListener listener) {
        this.layerListener = listener;
    }
    
    public final void setWebMapLayer(WebMapLayer webMapLayer) {
        this.webMapLayer = webMapLayer;
    }
	
    /**
     * When both weak references are live, the loader is told the layer is ready. Otherwise the
     * listener from setLayerListener is told, and both fallback fields are then cleared, so later
     * calls notify nobody on that path.
     */
    public void updateSpatialReferenceStatus(int status) {
        Log.d("ArcGIS.LifeCycle", "Layer SpatialReference callback = " + status);
        
        WebMapLayer webMapLayerCopy = (webMapLayerRef == null ? null: webMapLayerRef.get()); 
        WebMapLayerLoader loaderCopy = loaderRef == null ? null : loaderRef.get();
        if (webMapLayerCopy != null && loaderCopy !=null ) {
            ((WebMapLayerListener)loaderCopy).onLayerReady(webMapLayerCopy, this, credentials);
        } else {
            if (layerListener!= null)
                layerListener.onLayerReady(this.webMapLayer, this, credentials);
            webMapLayer = null;
            layerListener = null;
        }
		
        // A status above 0 is reported as LAYER_LOADED; 0 or below sends the fixed code instead.
        // Both go only to statusHandler.
        if (status > 0) {
            dispatchStatus(statusHandler, STATUS.LAYER_LOADED);
        } else {
            dispatchStatus(statusHandler, STATUS.fromInt(EsriStatusException.SPATIAL_REFERENCE_INVALID));
        }
    }

    /**
     * Getter method for the title of the layer.
     * @return title of the layer.
     */
    public String getTitle() {
        return this.title;
    }

    /**
     * Sets title of a Layer.
     * @param title title of the layer.
     */
    public final void setTitle(String title) {
        this.title = title;
    }

    /**
     * Creates a Popup object for the given graphic, or null if there is no
     * popup info for the given layer id.
     * 
     * @param mapView
     * @param layerID
     * @param graphic
     * @return A Popup object.
     */
    public Popup createPopup(MapView mapView, int layerID, Graphic graphic) {
        // Returns null when there is no popup info for layerID. Only a PopupLayer can make the
        // popup editable, deletable or open to geometry updates; for other layers all three are
        // false.
        ArcGISPopupInfo popInfo = getPopupInfo(layerID);
        if (popInfo == null) {
            return null;
        }
        ArcGISLayout layout = new ArcGISLayout(mapView.getContext());
        Popup popup = new Popup(mapView.getContext(), popInfo, graphic, layout);
        popup.setCredentials(getCredentials());
        layout.setTitleView(new ArcGISTitleView(mapView.getContext(), popup,
                mapView));

        ArcGISAttributeView attributeView = new ArcGISAttributeView(
                mapView.getContext(), popup);
        layout.setAttributesView(attributeView);

        ArcGISMediaView mediaView = new ArcGISMediaView(mapView.getContext(),
                popup);
        layout.setMediaView(mediaView);

        ArcGISAttachmentsView attachmentsView = new ArcGISAttachmentsView(
                mapView.getContext(), popup);
        layout.setAttachmentsView(attachmentsView);

        popup.setLayout(layout);
        popup.setEditable(this instanceof PopupLayer ?
                ((PopupLayer) this).isPopupEditable(graphic):
                false);
        popup.setDeletable(this instanceof PopupLayer ? 
                ((PopupLayer) this).isPopupDeletable(graphic):
                false);
        popup.setAllowGeometryUpdate(this instanceof PopupLayer?
                ((PopupLayer) this).isPopupAllowGeometryUpdate(graphic):
                false);
        return popup;
    }

    /**
     * Returns the current {@link ArcGISPopupInfo} in <code>this</code> layer.
     * @param layerId layer Id
     * @return the current ArcGISPopupInfo in <code>this</code> layer.
     */
    public ArcGISPopupInfo getPopupInfo(int layerId) {
        if(popUpInfos == null) {
            return null;
        }
        return popUpInfos.get(layerId);
    }

    /**
     * Returns a Map with a map layer id as key and ArcGISPopupInfo as value tp <code>this</code> layer.
     * @return  a Map with a map layer id as key and ArcGISPopupInfo as value tp <code>this</code> layer.
     */
    public Map<Integer, ArcGISPopupInfo> getPopupInfos() {
        return popUpInfos;
    }

    /**
     * Sets <code>this</code> layer the ArcGISPopupInfo Map.
     * @param popUpInfoMap which has a map layer id as key and ArcGISPopupInfo as value.
     */
    public void setPopupInfos(Map<Integer, ArcGISPopupInfo> popUpInfoMap) {
        this.popUpInfos = popUpInfoMap;
    }

    // ///////////////////////////////////////////////////////
    // Spatial related methods
    /**
     * Getter method for the spatial reference of the map.
     */
    public SpatialReference getSpatialReference() {
        return mapSurface == null ? null : mapSurface.getSpatialReference();
    }

    /**
     * Getter method for resolution of the map.
     */
    public double getResolution() {
        return mapSurface == null ? Double.NaN : mapSurface.getResolution();
    }


    /**
     * Getter method for width of the map.
     */
    public int getWidth() {
        return mapSurface == null ? 0 : mapSurface.getWidth();
    }

    /**
     * Getter method for height of the map.
     */
    public int getHeight() {
        return mapSurface == null ? 0 : mapSurface.getHeight();
    }

    /**
     * Pixel density of the map surface the layer is drawn on, or 0 if none.
     */
    protected float getDpi() {
        return mapSurface == null ? 0f : mapSurface.getDpi();
    }

    // ///////////////////////////////////////////////
    // Other methods

    protected boolean verifyCredentials() {
        return false;
    }

    // ///////////////////////////////////////////////////
    // Native implementation methods
    native long nativeLock(long layerPointer);

    native long nativeUnlock(long layerPointer);

    native double[] navtiveGetInitialExtent(long layerPointer);

    native void nativeSetInitialExtent(long layerPointer, double xmin,
            double ymin, double xmax, double ymax);

    native void nativeSetName(long layerPointer, String name);

    native void nativeSetVisible(long layerPointer, boolean visible);

    native void nativeSetOpacity(long layerPointer, float opacity);

    native void nativeRelease(long layerPointer);
    
    native double[] nativeGetFullExtent(long layerObjAddr);
    
    native void nativeSetMaxScale(long layerObjAddr, double maxScale);
    
    native void nativeSetMinScale(long layerObjAddr, double minScale);
    
    native double nativeGetMaxScale(long layerObjAddr);
    
    native double nativeGetMinScale(long layerObjAddr);
    
    /**
     * Gets the maximum visible scale for rendering.
     */
    public double getMaxScale() {
        // Reads the native value while the handle is live; otherwise returns the last value given
        // to setMaxScale.
        if(nativeHandle == 0) {
            return maxScale;
        } else {
            return nativeGetMaxScale(nativeHandle);
        }
    }

    /**
     * Sets the maximum visible scale for rendering.
     */
    public void setMaxScale(double maxScale) {
        // Only positive values reach the native layer, but the field keeps any value, including 0
        // and NaN. getMaxScale returns the field only once the handle is 0.
        if (nativeHandle != 0L && maxScale > 0.0) {
            nativeSetMaxScale(nativeHandle, maxScale);
            System.out.println("nativeSetMaxScale->"+maxScale);
        }
        this.maxScale = maxScale;
    }

    /**
     * Gets the minimum visible scale for rendering.
     */
    public double getMinScale() {
        if(nativeHandle == 0) {
            return minScale;
        } else {
            return nativeGetMinScale(nativeHandle);
        }
    }

    /**
     * Sets the minimum visible scale for rendering.
     * @param minScale
     */
    public void setMinScale(double minScale) {
        if (nativeHandle != 0L && minScale > 0.0) {
            nativeSetMinScale(nativeHandle, minScale);
            System.out.println("nativeSetMinScale->"+minScale);
        }
        this.minScale = minScale;
    }

    /**
     * Sets the default SpatialReference of a layer.
     * @param sr the {@link SpatialReference} to be set.
     */
    public void setDefaultSpatialReference(SpatialReference sr) {
        this.defaultSpatialReference = sr;
    }

    /**
     * Gets default SpatialReference.
     * @return default {@link SpatialReference} of <code>this</code> layer.
     */
    public SpatialReference getDefaultSpatialReference() {
        return defaultSpatialReference;
    }

    /**
     * Returns 0 after recycle. unlock(long) ignores 0, so a lock/unlock pair needs no separate
     * check.
     */
    protected synchronized long lock() {
        return nativeHandle != 0L ? nativeLock(nativeHandle) : 0L;
    }

    protected void unlock(long p) {
        if (p != 0L) {
            nativeUnlock(p);
        }
    }

    /**
     * Values set through the setters before this call win over the ones passed in. Example:
     * setMinScale(50000) before init, then initializeMinMaxScale(100000, NaN), keeps 50000 and
     * leaves max scale unset.
     */
    protected void initializeMinMaxScale(double minScale, double maxScale) {
        if (!Double.isNaN(this.minScale)) {
            minScale = this.minScale;
        }
        if (!Double.isNaN(minScale))
            this.setMinScale(minScale);
        if (!Double.isNaN(this.maxScale)) {
            maxScale = this.maxScale;
        }
        if (!Double.isNaN(maxScale))
            this.setMaxScale(maxScale);
    }

    public final void setWebMapBaseLayer(boolean baseLayer) {
        this.webMapBaseLayer = baseLayer;
    }

    public boolean isWebMapBaselayer() {
        return this.webMapBaseLayer;
    }

    /**
     * A layer's own false always wins. When its own flag is true, the root ancestor's flag decides
     * and any groups in between are ignored. Example: root false and child true gives false.
     */
    public boolean isShowLegend() {
        if (parent!=null){
            if (this.showLegend){
                Layer node = parent;
                while(node.getParent()!=null){
                    node = node.getParent();
                }
                return node.showLegend;
            } else {
                return false;
            }
        } 
        return this.showLegend;
    }


    public final void setShowLegend(boolean show) {
        this.showLegend = show;
    }

    public Layer getParent() {
        return this.parent;
    }

    /**
     * Uses the map surface's pools when attached, otherwise the shared TaskExecutors pools.
     */
    protected ExecutorService getPoolExecutor() {
        return mapSurface != null ? mapSurface.threadPool.poolExecutor:
        		TaskExecutors.poolExecutor;
    }

    protected ExecutorService getServiceExecutor() {
        return mapSurface != null ? mapSurface.threadPool.serviceExecutor:
        	TaskExecutors.serviceExecutor;
    }

}

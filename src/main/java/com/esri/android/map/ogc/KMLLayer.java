/*
 * Loads a KML document from a URL into a group layer and keeps it current. A new layer can queue
 * an initial load on the service executor, and both initLayer and later reloads build the document
 * through loadKml, apply folder visibility and then call initExtras. initExtras is reached both
 * from loadKml and from the spatial-reference callback, and lifecycleState lets its work run only
 * once both have arrived. That work adds a child KMLLayer for each network link, each with a URL
 * that buildUrl fills from the current view, and starts the refresh timer. The refreshing flag
 * keeps reloads from overlapping initialization or each other.
 */
package com.esri.android.map.ogc;

import android.util.Log;

import com.esri.android.map.GroupLayer;
import com.esri.android.map.ags.ArcGISFeatureLayer;
import com.esri.android.map.event.OnStatusChangedListener;
import com.esri.core.geometry.Envelope;
import com.esri.core.geometry.Geometry;
import com.esri.core.geometry.GeometryEngine;
import com.esri.core.geometry.Point;
import com.esri.core.geometry.Polygon;
import com.esri.core.geometry.SpatialReference;
import com.esri.core.internal.tasks.kml.KmlDocument;
import com.esri.core.internal.tasks.kml.KmlDocumentBuilder;
import com.esri.core.internal.tasks.kml.KmlRequest;
import com.esri.core.internal.value.KMLFeatureInfo;
import com.esri.core.internal.value.KmlFolder;
import com.esri.core.internal.value.NetworkLinkInfo;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Timer;
import java.util.concurrent.RejectedExecutionException;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicInteger;

import unnamed.InitialLoadTask;
import unnamed.KmlGroundOverlay;
import unnamed.KmlLoadListener;
import unnamed.KmlOverlayItem;
import unnamed.RefreshTask;
import unnamed.RefreshTimerTask;

/**
 * The KML layer is a composite layer: a GroupLayer holding ArcGISFeatureLayer
 * instances for points, lines and polygons, ground overlays, and child KML layers
 * for network links.
 */
public class KMLLayer extends GroupLayer {
	/**
	 * Set by loadKml; its folders and id maps drive applyVisibility and findFeature.
	 */
	KmlDocument kmlDocument = null;
	/**
	 * Set true once loadKml has built a document and never reset in this class; applyVisibility
	 * does nothing while it is false.
	 */
	AtomicBoolean initialized = new AtomicBoolean(false);
	/**
	 * The link this layer was created from, or null for a top-level layer, which then gets no
	 * refresh timer and no URL rebuilding.
	 */
	NetworkLinkInfo networkLink = null;
	/**
	 * Each entry becomes a child KMLLayer in initExtras; createMainHandler replaces the list with
	 * an empty one before reloading.
	 */
	public List<NetworkLinkInfo> networkLinkInfos = new ArrayList<NetworkLinkInfo>();
	/**
	 * Child layers created for network links; findFeature searches this list for NETWORK_LINK
	 * features.
	 */
	public List<KMLLayer> childLayers = new ArrayList<KMLLayer>();
	public List<KmlGroundOverlay> groundOverlays = null;
	public KMLLayer linkedLayer = null;
	public ArcGISFeatureLayer pointLayer = null;
	public ArcGISFeatureLayer lineLayer = null;
	public ArcGISFeatureLayer polygonLayer = null;
	/**
	 * Drives periodic refreshes for network-link layers; it is cancelled when the layer is hidden
	 * or recycled.
	 */
	Timer refreshTimer = null;
	String viewRefreshMode = null;
	int viewBoundScale;
	// 0: nothing ready, 1: one of KML loading and spatial reference is done, 2: both are done
	final AtomicInteger lifecycleState = new AtomicInteger(0); 
	/**
	 * True while initLayer or createMainHandler is loading, so createMainHandler skips a run that
	 * would overlap.
	 */
	final AtomicBoolean refreshing = new AtomicBoolean(false);

	/**
	 * A positive spatial-reference status counts as one of the two arrivals that initExtras waits
	 * for; a zero or negative status only reaches the superclass.
	 */
	@Override
	public void updateSpatialReferenceStatus(int status)
	{
		super.updateSpatialReferenceStatus(status);
		if (status > 0)
		{
			initExtras();
		}
	}
	
	/**
	 * Stops the refresh timer from being set up again when initExtras runs after each reload.
	 */
	private boolean initExtrasDone = false;
	
	/**
	 * The first call moves lifecycleState from 0 to 1 and returns. The next call moves it to 2 and
	 * does the work, and every call after that does the work again. Child layers are added only
	 * while this layer's spatial reference has the same id as its default one. A failure while
	 * building them is logged, not thrown.
	 */
	private void initExtras()
	{
		if (lifecycleState.get() == 2 || lifecycleState.compareAndSet(1, 2))
		{
			if (networkLinkInfos != null && networkLinkInfos.size() > 0)
			{
				try {  
					if (this.getSpatialReference().getLatestID() == this.getDefaultSpatialReference().getLatestID()) {
						for (NetworkLinkInfo networkLinkInfo: networkLinkInfos) {
							String url = this.buildUrl(networkLinkInfo);
							if (url != null) {
								// Each child shares this layer's default spatial reference and
								// starts loading at once; the link info lets it rebuild its own
								// URL and schedule its own refreshes.
								KMLLayer kmlLayer = new KMLLayer(url, this.getDefaultSpatialReference(), networkLinkInfo, true);
								this.addLayer(kmlLayer);
								childLayers.add(kmlLayer);
							}					
						}
					}
				} catch (Exception ex) {
					Log.e("ArcGIS", "Network link fails to initialize", ex);
				}
			}
			
			if (!initExtrasDone) {
				// Runs the first time both arrivals are in; after that, setVisible keeps the timer
				// current.
				this.updateRefreshTimer();
				initExtrasDone = true;
			}
			Log.d("ArcGIS.LifeCycle", "-->KMLLayer.initExtras -> done");
		} else if (lifecycleState.compareAndSet(0, 1)) {
			Log.d("ArcGIS.LifeCycle", "-->KMLLayer.initExtras -> wait");
		}
	}
	
	public KMLLayer(String url) {
		this(url, SpatialReference.create(SpatialReference.WKID_WGS84));  // KML uses WGS84 by default
	}
	
	/**
	 * A top-level layer with no network link that starts loading immediately.
	 */
	public KMLLayer(String url, SpatialReference sr) {
		this(url, sr, null, true);
	}
	
	/**
	 * With initialize false nothing is queued here, and the layer loads only when initLayer is
	 * invoked.
	 */
	public KMLLayer(String url, SpatialReference sr, boolean initialize) {
		this(url, sr, null, initialize); 
	}

	/**
	 * Names the layer after its network link, if there is one, then queues InitialLoadTask on the
	 * service executor. If the executor rejects the task, the stack trace is printed and no load
	 * is queued.
	 */
	public KMLLayer(String url, SpatialReference sr, NetworkLinkInfo networkLinkInfo, boolean initialize) {
		super(false);
		setUrl(url);
		setDefaultSpatialReference(sr);
		networkLink = networkLinkInfo;
		if (networkLink != null) {
			this.setName(networkLinkInfo.getName());
		}
		if (initialize)
		{
			try
			{
				getServiceExecutor().submit(new InitialLoadTask(this));
			}
			catch(RejectedExecutionException e)
			{
				e.printStackTrace();
			}
		}		
	}
    
    /**
     * Queues RefreshTask on the service executor; a rejected submission is dropped without notice.
     */
    public void refresh() {  	
    	try {
    		getServiceExecutor().submit(new RefreshTask(this));
    	} catch (RejectedExecutionException e) {}
    } 
    
    /**
     * Reloads the document in place. It returns at once unless lifecycleState is 2 and it wins the
     * refreshing flag, so it never overlaps initLayer or another reload. Sub-layers and lists are
     * reset first, so the reload starts from an empty group.
     */
    public final void createMainHandler()
    {
    	if (lifecycleState.get() != 2)
    		return;
    	
    	if (!refreshing.compareAndSet(false, true))
    		return;

    	
		pointLayer = null;
		lineLayer = null;
		polygonLayer = null;
		groundOverlays = null;
		childLayers = new ArrayList<KMLLayer>();
		networkLinkInfos = new ArrayList<NetworkLinkInfo>();
		this.removeAll();
    	
    	// A link with a view format gets its URL rebuilt from the current extent, so the request
    	// reflects the present view.
    	if (networkLink != null && networkLink.getViewFormat() != null) {
    		this.setUrl(buildUrl(networkLink));
    	}
    	try {
    		loadKml();
    	} catch (Exception ex) {
    		Log.e("ArcGIS", "KML layer fails to refresh" + ex);
    	}
    	// Reset after the catch, so a failed reload still leaves later refreshes free to run.
    	refreshing.set(false);
    }
        
	/**
	 * Holding refreshing during the load keeps createMainHandler out. On failure, lifecycleState
	 * goes back to 0, and fromInt(-1008) gives INITIALIZATION_FAILED carrying the KML-layer error
	 * code.
	 */
	@Override
	public void initLayer() 
	{
		refreshing.set(true);
		try
		{
	    	this.removeAll();
	    	Log.d("ArcGIS.LifeCycle", ">>>>KMLLayer init start");
	    	loadKml();
	    	Log.d("ArcGIS.LifeCycle", "<<<<KMLLayer init done");
	    	this.changeStatus(OnStatusChangedListener.STATUS.INITIALIZED);
		} catch (Exception ex) {
			lifecycleState.set(0);
			Log.e("ArcGIS", "KML layer fails to initialize" + ex);
			this.changeStatus(OnStatusChangedListener.STATUS.fromInt(OnStatusChangedListener.EsriStatusException.INIT_FAILED_KML_LAYER));
		}
		refreshing.set(false);
	}
	
	/**
	 * Builds the document in the default spatial reference, then applies visibility. When
	 * serviceInfo is set, it is read as the ids of the folders to show: with ids [3, 7], folder 3
	 * is shown and folder 5 is hidden. Visibility is then pushed down from the first folder, and
	 * the geometry layers that exist are shown before initExtras counts this load as arrived.
	 */
	private void loadKml() throws IOException {
		KmlRequest request = new KmlRequest(getUrl(), null, getDefaultSpatialReference());
    	KmlDocumentBuilder builder = new KmlDocumentBuilder(request, new KmlLoadListener(this));
    	kmlDocument = builder.build();
    	
		// Must be set before applyVisibility, which does nothing until isInitialized is true.
		initialized.set(true);
		if (kmlDocument.getFolders() != null &&
			kmlDocument.getFolders().size() > 0 &&
			serviceInfo != null) {
			List<Integer> visibleFolders = (List<Integer>)serviceInfo;
			for (KmlFolder folder: kmlDocument.getFolders()) {
				if (visibleFolders.contains(folder.getId())) {
					folder.setVisible(true);
				} else {
					folder.setVisible(false);
				}
			}
		}
	
		KmlFolder[] folders = kmlDocument.getFolders() == null ? null : kmlDocument.getFolders().toArray(new KmlFolder[0]);
		
		if (folders != null && folders.length > 0) {
			KmlFolder rootFolder = folders[0];
			applyVisibility(rootFolder, rootFolder.isVisible());
		}
		
		if (pointLayer != null) { pointLayer.setVisible(true);
		}
		if (lineLayer != null) {
			lineLayer.setVisible(true);
		}
		
		if (polygonLayer != null) {
			polygonLayer.setVisible(true);
		}
		
		initExtras();
	}
	
	/**
	 * Fills the link's view-format placeholders from the current map extent and its query
	 * placeholders with fixed client values, then appends both to the link URL. Without a URL or a
	 * non-empty view format, only the query is added. A null URL leaves just "?" followed by the
	 * appended parts.
	 */
	private String buildUrl(NetworkLinkInfo networkLinkInfo){
		String url = networkLinkInfo.getUrl();
		String viewStr = null;
		String viewFmt = null;
		if (networkLinkInfo.getUrl() != null
				&& networkLinkInfo.getViewFormat() != null && networkLinkInfo.getViewFormat().length() > 0) {
				viewFmt = networkLinkInfo.getViewFormat();
						
				int boundScale = networkLinkInfo.getBoundScale();
				Polygon polygon = this.getExtent();
				Envelope mapExtent = new Envelope();
				polygon.queryEnvelope(mapExtent);
				Envelope wgsEnvelope;
				// The WGS84 box supplies the bbox and centre values; when the map is already in
				// WGS84 it is the same object as mapExtent.
				if (this.getSpatialReference().getLatestID() == SpatialReference.WKID_WGS84)
					wgsEnvelope = mapExtent;
				else
					wgsEnvelope = (Envelope)GeometryEngine.project(mapExtent, this.getSpatialReference(), SpatialReference.create(SpatialReference.WKID_WGS84));
				
				Point wgsCenter = wgsEnvelope.getCenter();
				
				Envelope wmEnv;
				if (this.getSpatialReference().getLatestID() == 3857)
					wmEnv = mapExtent;
				else
					wmEnv = (Envelope)GeometryEngine.project(mapExtent, this.getSpatialReference(), SpatialReference.create(3857));
				// Range and camera altitude use the larger side of the extent in Web Mercator
				// units, taken before any inflation so that boundScale does not change them. For a
				// 4000 by 2500 extent, this is 4000.
				double altitude = Math.max(wmEnv.getWidth(), wmEnv.getHeight());
				if (boundScale != -1){
					// Grows the box about its centre by boundScale. For example, a 10-wide extent with
					// boundScale 2 inflates by 5 on each side to 20. A value of -1 skips the scaling.
					wgsEnvelope.inflate((wgsEnvelope.getWidth() * boundScale - wgsEnvelope.getWidth()) / 2.0, (wgsEnvelope.getHeight() * boundScale - wgsEnvelope.getHeight()) / 2.0);
				}
				
				// Build the kml tags
				viewStr = viewFmt.replace("[bboxWest]", wgsEnvelope.getXMin() <-180? "-180" : Double.toString(wgsEnvelope.getXMin()));
				// Each bbox edge is clamped to the world: after inflation an east edge of 200 is
				// sent as 180, and south and north stop at -90 and 90, just as west stops at -180.
				viewStr = viewStr.replace("[bboxEast]", wgsEnvelope.getXMax() > 180? "180" : Double.toString(wgsEnvelope.getXMax()));
				viewStr = viewStr.replace("[bboxSouth]", wgsEnvelope.getYMin() < -90? "-90" :Double.toString(wgsEnvelope.getYMin()));
				viewStr = viewStr.replace("[bboxNorth]", wgsEnvelope.getYMax() > 90 ? "90" : Double.toString(wgsEnvelope.getYMax()));
				viewStr = viewStr.replace("[lookatLon]", Double.toString(wgsCenter.getX()));
				viewStr = viewStr.replace("[lookatLat]", Double.toString(wgsCenter.getY()));
				viewStr = viewStr.replace("[lookatRange]", Double.toString(altitude));
				viewStr = viewStr.replace("[lookatTilt]", "0");
				viewStr = viewStr.replace("[lookatHeading]", "0");
				viewStr = viewStr.replace("[lookatTerrainLon]", Double.toString(wgsCenter.getX()));
				viewStr = viewStr.replace("[lookatTerrainLat]", Double.toString(wgsCenter.getY()));
				viewStr = viewStr.replace("[lookatTerrainAlt]", "0");
				viewStr = viewStr.replace("[cameraLon]", Double.toString(wgsCenter.getX()));
				viewStr = viewStr.replace("[cameraLat]", Double.toString(wgsCenter.getY()));
				viewStr = viewStr.replace("[cameraAlt]", Double.toString(altitude));
				viewStr = viewStr.replace("[horizFov]", "60");
				viewStr = viewStr.replace("[vertFov]", "60");
				// The pixel counts come from this layer's own width and height.
				viewStr = viewStr.replace("[horizPixels]", Integer.toString(getWidth()));
				viewStr = viewStr.replace("[vertPixels]", Integer.toString(getHeight()));
				viewStr = viewStr.replace("[terrainEnabled]", "0");
		}
		
		String queryStr = null;
		// Query placeholders get fixed values, so every request carries the same client name,
		// versions and language.
		if (networkLinkInfo.getQuery() != null) {
			queryStr = networkLinkInfo.getQuery().replace("[clientVersion]", "3.0");
			queryStr = queryStr.replace("[kmlVersion]", "2.3");
			queryStr = queryStr.replace("[clientName]", "ArcGIS_for_Android");
			queryStr = queryStr.replace("[language]",  "en-us");
		}
					
		StringBuilder sb = new StringBuilder();
		sb.append(url == null? "" : url);
		
		// The view string and then the link's own query follow "?" (or "&" once the URL has a query).
		if (viewStr != null) {
			sb.append(sb.indexOf("?") < 0 ? "?" : "&");
			sb.append(viewStr);
		}
		
		if (queryStr != null)
		{
			sb.append(sb.indexOf("?") < 0 ? "?" : "&");
			sb.append(queryStr);
		}
		
		return sb.toString();
	}	
	
	/**
	 * Finds the object behind a feature entry and returns the first match, or null. A folder
	 * matches by id, a ground overlay when its first item has the feature id, and a child layer
	 * when its link has that id. Other feature types give null.
	 */
	private Object findFeature(KMLFeatureInfo featureInfo) {
		Object feature = null;
		
		if (featureInfo == null)
			return feature;
				
		int fId = featureInfo.getFeatureId();
		switch (featureInfo.getFeatureType())
		{
		case FOLDER:
			if (kmlDocument.getFolders() != null) {
				for (KmlFolder folder: kmlDocument.getFolders()) {
					if (folder.getId() == fId) {
						feature = folder;
						break;
					}
				}
			}
			
			break;

		case GROUND_OVERLAY:
			if (groundOverlays != null) {
				for (KmlGroundOverlay groundOverlay: groundOverlays) {
					if (groundOverlay.getItems() != null && groundOverlay.getItems().length > 0) {
						KmlOverlayItem src =  groundOverlay.getItems()[0];
						if (src.featureId == featureInfo.getFeatureId()) {
							feature = groundOverlay;
							break;
						}
					}
				}
			}
			
			break;
			
		case NETWORK_LINK:
			if (this.childLayers != null) {
				for (KMLLayer kmlLayer: childLayers) {
					if (kmlLayer.networkLink != null) {
						if (kmlLayer.networkLink.getFeatureId() == fId) {
							feature = kmlLayer;
							break;
						}
					}
				}
			}
			break;
			
		default:
			// do nothing to ignore warning
		}
		
		return feature;
	}
	
	/**
	 * Walks a folder's features and gives each its effective visibility. A subfolder, ground
	 * overlay or child layer is shown only if both the parent flag and its own flag are true, so a
	 * hidden folder hides everything below it. Point, line and polygon entries map a KML feature
	 * id to a graphic id in the matching layer, where -1 means there is no graphic.
	 */
	private void applyVisibility(KmlFolder folder, final boolean visible) {
		if (isInitialized() && folder != null && folder.getFeatures() != null) {
			Map<Integer, Integer> pointIds = kmlDocument.getIdMaps().get(Geometry.Type.POINT);
			Map<Integer, Integer> lineIds = kmlDocument.getIdMaps().get(Geometry.Type.POLYLINE);
			Map<Integer, Integer> polygonIds = kmlDocument.getIdMaps().get(Geometry.Type.POLYGON);
			
			for (KMLFeatureInfo featureInfo: folder.getFeatures()) {
				KmlFolder subfolder;				
				KmlGroundOverlay groundOverlay;
				KMLLayer childLayer;
				int id;
				switch (featureInfo.getFeatureType()) {
					case FOLDER:
						subfolder = null;
						List<KmlFolder> list = kmlDocument.getFolders();
						if (list != null) {
							for (KmlFolder f: list) {
								if (f.getId() == featureInfo.getFeatureId()) {
									subfolder = f;
									break;
								}
							}
						}
						
						if (subfolder != null)
							applyVisibility(subfolder, visible && subfolder.isVisible());
						break;
					case GROUND_OVERLAY:
						groundOverlay = (KmlGroundOverlay)findFeature(featureInfo);
						if (groundOverlay != null)
							groundOverlay.setVisible(visible && groundOverlay.isVisible());
						break;
					case NETWORK_LINK:
						childLayer = (KMLLayer)findFeature(featureInfo);
						if (childLayer != null)
							childLayer.setVisible(visible && childLayer.isVisible());						
						break;

					case POINT:
						id = pointIds.get(featureInfo.getFeatureId());
						if (id != -1){
							pointLayer.setGraphicVisible(id, visible);
						}
						break;
					
					case LINE:
						id = lineIds.get(featureInfo.getFeatureId());
						if (id != -1){
							lineLayer.setGraphicVisible(id, visible);
						}
						break;

					case POLYGON:
						id = polygonIds.get(featureInfo.getFeatureId());
						if (id != -1){
							polygonLayer.setGraphicVisible(id, visible);
						}
						break;
				}
			}
		}
	}
	
	@Override
	public boolean isInitialized() {
		return initialized.get();
	}
		
	/**
	 * Only network-link layers get a timer. While the layer is visible and fully set up, an
	 * onInterval refresh mode (in any case) with a positive interval replaces any running timer;
	 * an interval of 30 gives a 30000 ms first delay and period. A hidden layer has its timer
	 * cancelled.
	 */
	private void updateRefreshTimer() {
		if (this.networkLink != null) {
			if (isVisible()) {
				if (lifecycleState.get() == 2) {
					String refreshMode = this.networkLink.getRefreshMode();
					int refreshInterval = this.networkLink.getRefreshInterval();
					this.viewRefreshMode = this.networkLink.getViewRefreshMode();
					this.viewBoundScale = this.networkLink.getViewBoundScale(); 
					if (refreshMode != null  &&  refreshMode.toLowerCase().indexOf("oninterval") != -1 && refreshInterval > 0) {
						if (refreshTimer != null)
							refreshTimer.cancel();
						
						// Uses a non-daemon timer thread, which keeps running until the timer is
						// cancelled.
						refreshTimer = new Timer(false);
						refreshTimer.scheduleAtFixedRate(new RefreshTimerTask(this), refreshInterval*1000, refreshInterval*1000);
					}
				}
			} else {
				if (refreshTimer != null)
					refreshTimer.cancel();
			}
		}
	}
	
	/**
	 * Rechecks the timer, so hiding the layer stops refreshes and showing it starts them again.
	 */
	@Override
	public void setVisible(boolean visible) {
		super.setVisible(visible);
		updateRefreshTimer();
	}
	
	/**
	 * Also cancels the refresh timer so it schedules no further refreshes.
	 */
	@Override
	public void recycle() {
		super.recycle();
		
		if (refreshTimer != null)
			refreshTimer.cancel();
	}
}

/*
 * Splits the work across threads: doInBackground builds, configures and initializes every layer in
 * web map order and publishes each one; onProgressUpdate adds it to the MapView on the UI thread;
 * onLayerReady posts the listener callback back there. The loaded map carries the description read
 * in serviceLayer to the layer's later call to load, so the service is read once. firstLayer gives
 * KML layers a spatial reference before the map has one, and extentApplied keeps the initial
 * extent to one attempt. Every failed description read goes through read, which loops on the
 * listener's answers.
 */
package unnamed;

import android.os.AsyncTask;
import android.os.Handler;
import android.os.Looper;

import com.esri.android.map.CSVLayer;
import com.esri.android.map.CSVLayer$CSVConfig;
import com.esri.android.map.GroupLayer;
import com.esri.android.map.Layer;
import com.esri.android.map.MapView;
import com.esri.android.map.ags.ArcGISDynamicMapServiceLayer;
import com.esri.android.map.ags.ArcGISFeatureLayer;
import com.esri.android.map.ags.ArcGISImageServiceLayer;
import com.esri.android.map.ags.ArcGISPopupInfo;
import com.esri.android.map.ags.ArcGISTiledMapServiceLayer;
import com.esri.android.map.bing.BingMapsLayer;
import com.esri.android.map.bing.BingMapsLayer$MapStyle;
import com.esri.android.map.event.MapLoadAction;
import com.esri.android.map.event.OnWebMapLoadListener;
import com.esri.android.map.ogc.KMLLayer;
import com.esri.android.map.ogc.WMSLayer;
import com.esri.android.map.osm.OpenStreetMapLayer;
import com.esri.core.geometry.SpatialReference;
import com.esri.core.internal.io.handler.CredentialStore;
import com.esri.core.internal.tasks.ServiceTask;
import com.esri.core.internal.tasks.ags.ImageServiceInfoTask;
import com.esri.core.internal.tasks.ags.LayerInfoRequest;
import com.esri.core.internal.tasks.ags.ServiceInfoRequest;
import com.esri.core.internal.value.ImageServiceInfo;
import com.esri.core.internal.value.LayerInfo;
import com.esri.core.internal.value.ServiceInfo;
import com.esri.core.io.UserCredentials;
import com.esri.core.map.FeatureSet;
import com.esri.core.map.ImageServiceParameters;
import com.esri.core.portal.BaseMap;
import com.esri.core.portal.Portal;
import com.esri.core.portal.WebMap;
import com.esri.core.portal.WebMapLayer;
import com.esri.core.portal.WebMapPopupInfo;
import com.esri.core.portal.WebMapSubLayer;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.IdentityHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Opens a web map in a MapView. On a background thread it takes the layers of the base map (the one
 * given, or else the web map's own) and then the operational layers, and for each one makes the
 * layer its type names, reading the service's description first for the ArcGIS services (which
 * tells a tiled map service from a dynamic one), configures it from the web map (title,
 * visibility, opacity, scales, base-layer and legend flags, popup definitions), initializes it and
 * adds it to the map in order on the UI thread. Once the map has the layer with its spatial
 * reference checked, the layer calls onLayerReady, which reports it to the app's listener; the
 * first one applies the web map's initial extent. When a service's description can not be read,
 * the listener's onWebMapLoadError is asked on the background thread, so that the app may take its
 * time to answer: its action cancels the opening, skips the layer, or reads it again with the
 * credentials it gives. Without a listener such a layer is skipped. Layers of a server federated
 * with the web map's portal are read with credentials the portal issues for that server.
 */
public class WebMapLayerListener extends AsyncTask<WebMap, Layer, WebMap> implements WebMapLayerLoader {

	/** A layer of a map or feature service, ".../MapServer/3" or ".../FeatureServer/0". */
	public static final Pattern SERVICE_LAYER = Pattern.compile(".*/(?:MapServer|FeatureServer)/(\\d+)/?");

	private final MapView mapView;
	private final BaseMap baseMap;
	private final OnWebMapLoadListener listener;
	/**
	 * One store per opening; credentialsFor registers each layer in it and then looks the
	 * credentials up by the layer's URL.
	 */
	private final CredentialStore credentialStore = new CredentialStore();
	/** What was read for a web map layer before its layer was made, handed to the layer when it asks. */
	private final Map<WebMapLayer, LoadResult> loaded = Collections
			.synchronizedMap(new IdentityHashMap<WebMapLayer, LoadResult>());
	/**
	 * Taken by the first onLayerReady that runs on the UI thread; compareAndSet stops every later
	 * layer from applying the extent again.
	 */
	private final AtomicBoolean extentApplied = new AtomicBoolean(false);
	/**
	 * Written in doInBackground on the worker thread and read by onLayerReady's runnable on the UI
	 * thread and by load, hence volatile.
	 */
	private volatile WebMap webMap;
	/** The first layer made here, whose spatial reference the map takes when it has none. */
	private Layer firstLayer;

	public WebMapLayerListener(MapView mapView, BaseMap baseMap, OnWebMapLoadListener listener) {
		this.mapView = mapView;
		this.baseMap = baseMap;
		this.listener = listener;
	}

	@Override
	protected WebMap doInBackground(WebMap... webMaps) {
		// An empty argument list or a null web map ends the task with null, and no layers are
		// added.
		webMap = webMaps.length > 0 ? webMaps[0] : null;
		if (webMap == null) {
			return null;
		}
		List<WebMapLayer> all = new ArrayList<WebMapLayer>();
		// A base map given at construction replaces the web map's own; its layers go first, so
		// they are added to the map before the operational layers.
		BaseMap base = baseMap != null ? baseMap : webMap.getBaseMap();
		if (base != null) {
			all.addAll(base.getBaseMapLayers());
		}
		all.addAll(webMap.getOperationalLayers());
		// Checked before each layer, so a CANCEL_OPEN answer in read stops the loop at the next
		// layer instead of opening the remaining ones.
		for (WebMapLayer webMapLayer : all) {
			if (isCancelled()) {
				break;
			}
			// Null means the layer is skipped (failed read, missing URL, empty feature
			// collection), and nothing is published for it.
			Layer layer = createLayer(webMapLayer);
			if (layer != null) {
				// Configured before initLayer so that the title, visibility, popups and the link
				// back to this loader are already set when the layer initializes and asks load for
				// its description.
				configure(layer, webMapLayer);
				// Runs on the worker thread, so any network reads the layer makes during
				// initialization block this loop rather than the UI.
				layer.initLayer();
				// Only layers actually made count: if the first base layer is skipped, the next
				// layer made becomes firstLayer.
				if (firstLayer == null) {
					firstLayer = layer;
				}
				// AsyncTask delivers progress to onProgressUpdate on the UI thread in call order,
				// which keeps the map's layer order equal to the web map's.
				publishProgress(layer);
			}
		}
		// Returned even after cancellation; AsyncTask then calls onCancelled instead of
		// onPostExecute.
		return webMap;
	}

	/** Adds the layers to the map, on the UI thread, in the order they were made. */
	@Override
	protected void onProgressUpdate(Layer... layers) {
		// Each publishProgress call passes a single layer, so this loop normally adds one.
		for (Layer layer : layers) {
			mapView.addLayer(layer);
		}
	}

	/** The layer for the type the web map layer names, or null when it is skipped. */
	private Layer createLayer(WebMapLayer webMapLayer) {
		String url = webMapLayer.getUrl();
		switch (webMapLayer.getType()) {
		case OPEN_STREET_MAP:
			return new OpenStreetMapLayer(false);
		case BING_MAPS_AERIAL:
			return new BingMapsLayer(mapView.appId, BingMapsLayer$MapStyle.AERIAL, false);
		case BING_MAPS_ROAD:
			return new BingMapsLayer(mapView.appId, BingMapsLayer$MapStyle.ROAD, false);
		case BING_MAPS_AERIAL_WITH_LABELS:
			return new BingMapsLayer(mapView.appId, BingMapsLayer$MapStyle.AERIAL_WITH_LABELS, false);
		case CSV:
			CSVLayer$CSVConfig config = new CSVLayer$CSVConfig();
			config.url = url;
			config.latitudeField = webMapLayer.getLatitudeFieldName();
			config.longitudeField = webMapLayer.getLongitudeFieldName();
			// A web map layer that names no delimiter gets a comma.
			config.columnDelimiter = webMapLayer.getColumnDelimiter() != null ? webMapLayer.getColumnDelimiter() : ",";
			return new CSVLayer(url, config);
		case WMS:
			// A missing list of visible WMS layers is passed as null rather than as an empty
			// array.
			List<String> names = webMapLayer.getWmsVisibleLayers();
			WMSLayer wms = new WMSLayer(url, null, true, names == null ? null : names.toArray(new String[0]),
					credentialsFor(webMapLayer), false);
			if (webMapLayer.getFormat() != null) {
				wms.setImageFormat(webMapLayer.getFormat());
			}
			return wms;
		case KML:
			// KML needs a spatial reference when it is built; mapSpatialReference supplies one
			// even when the map has none yet.
			KMLLayer kml = new KMLLayer(url, mapSpatialReference(), false);
			// With no folder list, setServiceInfo is not called at all.
			int[] folders = webMapLayer.getVisibleFolders();
			if (folders != null) {
				List<Integer> visibleFolders = new ArrayList<Integer>();
				for (int folder : folders) {
					visibleFolders.add(folder);
				}
				kml.setServiceInfo(visibleFolders);
			}
			return kml;
		default:
			// Every other type is either a feature collection, built from features stored in the
			// web map, or an ArcGIS service read from its URL.
			return webMapLayer.isFeatureCollection() ? featureCollection(webMapLayer) : serviceLayer(webMapLayer);
		}
	}

	/** The map's spatial reference: its own, else that of the first layer made here, else WGS84. */
	private SpatialReference mapSpatialReference() {
		// Fallback order, for example: a map with no spatial reference but a tiled first layer
		// takes that layer's default; with neither, WGS84.
		SpatialReference spatialReference = mapView.getSpatialReference();
		if (spatialReference == null && firstLayer != null) {
			spatialReference = firstLayer.getDefaultSpatialReference();
		}
		return spatialReference != null ? spatialReference : SpatialReference.create(SpatialReference.WKID_WGS84);
	}

	/**
	 * A layer of an ArcGIS service: an image service, a layer of a map or feature service (a
	 * feature layer), or a map service, tiled when its description has a tiling scheme.
	 */
	private Layer serviceLayer(WebMapLayer webMapLayer) {
		String url = webMapLayer.getUrl();
		// A layer without a URL is skipped without asking the listener.
		if (url == null) {
			return null;
		}
		UserCredentials credentials = credentialsFor(webMapLayer);
		// read may swap in credentials the listener gives; result.credentials holds the ones that
		// succeeded, and those are what the layer receives.
		LoadResult result = read(infoTask(webMapLayer, credentials), webMapLayer, credentials);
		if (result == null) {
			return null;
		}
		// Stored before the layer is made so that the layer's call to load during initLayer finds
		// this result instead of reading the service again.
		loaded.put(webMapLayer, result);
		Layer layer;
		// The description's type picks the layer. For example, ".../ImageServer" is read as
		// ImageServiceInfo, giving an image service layer; ".../MapServer/3" is read as LayerInfo,
		// giving a feature layer even though it is a map service; ".../MapServer" is read as
		// ServiceInfo, tiled or dynamic by its tile info.
		if (result.serviceInfo instanceof ImageServiceInfo) {
			ImageServiceParameters parameters = new ImageServiceParameters();
			if (webMapLayer.getBandIds() != null) {
				parameters.setBandIds(webMapLayer.getBandIds());
			}
			layer = new ArcGISImageServiceLayer(url, parameters, result.credentials, false);
		} else if (result.serviceInfo instanceof LayerInfo) {
			layer = new ArcGISFeatureLayer(url, null, null, result.credentials, false);
		} else if (((ServiceInfo) result.serviceInfo).getTileInfo() != null) {
			layer = new ArcGISTiledMapServiceLayer(url, result.credentials, false);
		} else {
			int[] visibleLayers = webMapLayer.getVisibleLayers();
			// An empty list of visible layers is passed as null.
			layer = new ArcGISDynamicMapServiceLayer(url, visibleLayers.length > 0 ? visibleLayers : null,
					webMapLayer.getInvisibleLegendLayers(), result.credentials, false);
		}
		// The same description read above is also handed to the layer directly.
		layer.setServiceInfo(result.serviceInfo);
		return layer;
	}

	/** The task that reads the description of the web map layer's service. */
	private static ServiceTask<?> infoTask(WebMapLayer webMapLayer, UserCredentials credentials) {
		String url = webMapLayer.getUrl();
		// A full match: ".../ImageServer" and ".../ImageServer/" match, but ".../ImageServer/0"
		// does not and falls through to ServiceInfoRequest.
		if (url.matches(".*/ImageServer/?")) {
			return new ImageServiceInfoTask(url, credentials);
		}
		// For example, ".../FeatureServer/0/" matches, with group 1 equal to "0"; ".../MapServer"
		// alone does not.
		if (SERVICE_LAYER.matcher(url).matches()) {
			return new LayerInfoRequest(url, credentials);
		}
		return new ServiceInfoRequest(url, credentials);
	}

	/** A feature layer of the collection's features, or a group of them when it has several. */
	private Layer featureCollection(WebMapLayer webMapLayer) {
		List<WebMapSubLayer> subLayers = webMapLayer.getFeatureCollection() == null ? null
				: webMapLayer.getFeatureCollection().getLayers();
		// A missing collection or one with no sublayers is skipped.
		if (subLayers == null || subLayers.isEmpty()) {
			return null;
		}
		// A single sublayer is returned on its own; only two or more are wrapped in a group.
		GroupLayer group = subLayers.size() > 1 ? new GroupLayer(false) : null;
		Layer layer = null;
		for (WebMapSubLayer subLayer : subLayers) {
			FeatureSet features = subLayer.getFeatureSet();
			// Built from the features and spatial reference stored in the web map, with no URL; a
			// sublayer without a feature set gets nulls for both.
			layer = new ArcGISFeatureLayer(null, features == null ? null : features.getGraphics(),
					features == null ? null : features.getSpatialReference(), null, group != null);
			layer.setTitle(subLayer.getTitle());
			Map<Integer, ArcGISPopupInfo> popups = new HashMap<Integer, ArcGISPopupInfo>();
			// Negative layer ids are clamped, so -1 is stored under 0.
			addPopup(popups, Math.max(subLayer.getLayerId(), 0), subLayer.getWebMapPopupInfo());
			layer.setPopupInfos(popups);
			if (group != null) {
				group.addLayer(layer);
			}
		}
		// Because the list is not empty, layer is non-null here whenever no group was made.
		return group != null ? group : layer;
	}

	private void configure(Layer layer, WebMapLayer webMapLayer) {
		layer.setTitle(webMapLayer.getTitle());
		layer.setVisible(webMapLayer.isVisible());
		layer.setOpacity(webMapLayer.getOpacity());
		// NaN marks a scale the web map leaves unset, and then the layer's own scale is kept.
		if (!Double.isNaN(webMapLayer.getMinScale())) {
			layer.setMinScale(webMapLayer.getMinScale());
		}
		if (!Double.isNaN(webMapLayer.getMaxScale())) {
			layer.setMaxScale(webMapLayer.getMaxScale());
		}
		layer.setWebMapBaseLayer(webMapLayer._isBaseLayer);
		layer.setShowLegend(webMapLayer.isShowLegend());
		// Popups are keyed by sublayer id, so each one applies to the matching layer of the
		// service.
		Map<Integer, ArcGISPopupInfo> popups = new HashMap<Integer, ArcGISPopupInfo>();
		if (webMapLayer.getLayers() != null) {
			for (WebMapSubLayer subLayer : webMapLayer.getLayers()) {
				addPopup(popups, subLayer.getLayerId(), subLayer.getWebMapPopupInfo());
			}
		}
		// The layer-level popup takes the id from the URL, so ".../MapServer/3" stores it under 3
		// and any other URL under 0. Being put last, it replaces a sublayer popup with the same
		// id.
		Matcher serviceLayer = SERVICE_LAYER.matcher(webMapLayer.getUrl() == null ? "" : webMapLayer.getUrl());
		addPopup(popups, serviceLayer.matches() ? Integer.parseInt(serviceLayer.group(1)) : 0,
				webMapLayer.getWebMapPopupInfo());
		// When nothing was collected, setPopupInfos is not called, so popups that
		// featureCollection already set on a collection layer stay in place.
		if (!popups.isEmpty()) {
			layer.setPopupInfos(popups);
		}
		// Links the layer back to this loader, so its own description read goes through load.
		layer.setWebMapLayerRefs(this, webMapLayer);
		// held strongly, for when this task is no longer referenced by the time the layer is ready
		layer.setLayerListener(this);
		layer.setWebMapLayer(webMapLayer);
	}

	/**
	 * A popup without popup info is ignored; a second popup for the same id replaces the first.
	 */
	private static void addPopup(Map<Integer, ArcGISPopupInfo> popups, int layerId, WebMapPopupInfo popup) {
		if (popup != null && popup.getPopupInfo() != null) {
			popups.put(layerId, new ArcGISPopupInfo(popup));
		}
	}

	/**
	 * The credentials the portal issues for the layer's server when that server is federated with
	 * it (its info names the portal as its owning system) and the web map was opened signed in;
	 * otherwise none.
	 */
	private UserCredentials credentialsFor(WebMapLayer webMapLayer) {
		// Also reached from load, which may run after doInBackground has finished; webMap is set
		// by then.
		Portal portal = webMap.getPortal();
		// A portal without credentials means the web map was opened anonymously, so no server
		// credentials are looked up.
		if (portal == null || portal.getCredentials() == null || webMapLayer.getUrl() == null) {
			return null;
		}
		try {
			credentialStore.registerLayerCredentials(portal, webMapLayer);
			return credentialStore.getCredentials(webMapLayer.getUrl());
		} catch (Exception e) {
			// the server names no owning system or refused the portal's token: none are sent
			return null;
		}
	}

	/**
	 * Runs the task; on a failure asks the listener, and reads again with the credentials it gives
	 * until the description is read, the layer skipped or the opening cancelled.
	 */
	private LoadResult read(ServiceTask<?> task, WebMapLayer webMapLayer, UserCredentials credentials) {
		// The listener is called on this background thread, and the loop waits for its answer. For
		// example: a read with null credentials fails, the listener returns
		// CONTINUE_OPEN_WITH_THE_PARAMETER with new credentials, and a new task reads with them;
		// if that fails too, the listener is asked again with the new credentials.
		while (!isCancelled()) {
			try {
				return new LoadResult(credentials, task.execute());
			} catch (Exception e) {
				// Without a listener, a failed read skips the layer.
				MapLoadAction<UserCredentials> action = listener == null ? null
						: listener.onWebMapLoadError(mapView, webMap, webMapLayer, null, e, credentials);
				if (action == null || action.getAction() == MapLoadAction.Action.CONTINUE_OPEN_AND_SKIP_CURRENT_LAYER) {
					return null;
				}
				if (action.getAction() == MapLoadAction.Action.CANCEL_OPEN) {
					// cancel(false) only marks the task cancelled, without interrupting it;
					// doInBackground stops at its next isCancelled check.
					cancel(false);
					return null;
				}
				// Every other action is treated as a retry with the credentials it carries.
				credentials = action.getParameter();
				// A new task is built because the credentials are fixed when a task is
				// constructed.
				task = infoTask(webMapLayer, credentials);
			}
		}
		// Reached only when the task was already cancelled before or between attempts.
		return null;
	}

	/**
	 * Gives a layer of this web map the description read before the layer was made, with the
	 * credentials that read it; a layer that asks again reads it anew.
	 */
	@Override
	public LoadResult load(ServiceTask<?> task, WebMapLayer webMapLayer) {
		// Removed on first use, so a second load for the same layer reads the service again. The
		// identity map means two distinct but equal WebMapLayer objects never share a result.
		LoadResult result = loaded.remove(webMapLayer);
		return result != null ? result : read(task, webMapLayer, credentialsFor(webMapLayer));
	}

	/**
	 * A layer of the web map is in the map with its spatial reference checked. The first one gives
	 * the map the web map's initial extent, once the map has its size.
	 */
	public void onLayerReady(final WebMapLayer webMapLayer, final Layer layer, final UserCredentials credentials) {
		// Posted to the main looper so that the MapView and the listener are touched on the UI
		// thread, whichever thread calls this.
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			@Override
			public void run() {
				if (mapView.isRecycled()) {
					return;
				}
				// The flag is taken even when the map is not yet loaded, and in that case no later
				// layer calls adjustMapInitExtent from here.
				if (extentApplied.compareAndSet(false, true) && mapView.isLoaded()) {
					mapView.adjustMapInitExtent();
				}
				if (listener != null) {
					listener.onWebMapLayerAdd(mapView, webMap, webMapLayer, layer, credentials);
				}
			}
		});
	}
}

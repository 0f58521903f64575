package com.esri.android.map.ags;

import android.util.Log;

import com.esri.android.map.DynamicLayer;
import com.esri.android.map.event.OnStatusChangedListener.EsriStatusException;
import com.esri.android.map.event.OnStatusChangedListener.STATUS;
import com.esri.core.geometry.Envelope;
import com.esri.core.geometry.GeometryEngine;
import com.esri.core.geometry.SpatialReference;
import com.esri.core.internal.legend.tasks.FetchLegendTask;
import com.esri.core.internal.tasks.ags.ExportMapParameters;
import com.esri.core.internal.tasks.ags.ExportMapTask;
import com.esri.core.internal.tasks.ags.MapServiceInfoTask;
import com.esri.core.internal.value.LayerInfo;
import com.esri.core.internal.value.MapServiceInfo;
import com.esri.core.io.UserCredentials;
import com.esri.core.map.Field;
import com.esri.core.map.TimeAwareLayer;
import com.esri.core.map.TimeExtent;
import com.esri.core.map.TimeInfo;
import com.esri.core.map.TimeOptions;
import com.esri.core.map.popup.PopupFieldInfo;
import com.esri.core.map.popup.PopupInfo;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.concurrent.RejectedExecutionException;

import unnamed.DynamicLayerInitializer;

/**
 * An ArcGIS REST Dynamic Map Service resource.
 */
public class ArcGISDynamicMapServiceLayer extends DynamicLayer implements
		TimeAwareLayer {

	/**
	 * Set only by retrieveLegendInfo; once true, the legend is never fetched again for this layer.
	 */
	private boolean legendRetrieved;

	private String capabilities = null;

	private TimeInfo timeInfo;

	private TimeExtent timeInterval;

	/**
	 * Time options by layer id.
	 */
	private Map<Integer, TimeOptions> timeOptions = new HashMap<Integer, TimeOptions>();

	/**
	 * Top-level layers of this service.
	 */
	private ArcGISLayerInfo[] layers = null;

	private ArcGISLayerInfo[] allLayers = null;

	/**
	 * Kept sorted ascending so buildLayerInfos can use binarySearch; null or empty means the
	 * service's default visibility applies.
	 */
	int[] layerIds;
	/**
	 * Sorted ascending when given; stays null otherwise, which leaves every layer shown in the
	 * legend.
	 */
	int[] excludedLayerIds;

	Map<Integer, String> layerDefinitions = null;

	public ArcGISDynamicMapServiceLayer(String url) {
		this(url, null, null, true);
	}

	/**
	 * Instantiates a new ArcGIS Dynamic Map Service resource.
	 * 
	 * @param url
	 *            Map server url
	 * @param visibleLayerIds
	 *            Visible layers
	 * @param credentials
	 *            Server credentials
	 * @param deferredInit
	 *            if true, the layer is initialized on a background executor.
	 */
	public ArcGISDynamicMapServiceLayer(String url, int[] visibleLayerIds,
			UserCredentials credentials, boolean deferredInit) {
		this(url, visibleLayerIds, null, credentials, deferredInit);
	}
	
	/**
     * Instantiates a new ArcGIS Dynamic Map Service resource.
     * 
     * @param url
     *            Map server url
     * @param visibleLayerIds
     *            Visible layers
     * @param excludedLayerIds
     *            Layers not shown in the legend
     * @param credentials
     *            Server credentials
     * @param deferredInit
     *            if true, the layer is initialized on a background executor.
     */
	public ArcGISDynamicMapServiceLayer(String url, int[] visibleLayerIds,
            int[] excludedLayerIds, UserCredentials credentials,
            boolean deferredInit) {
        super(url);
        // The sort is required by the binarySearch in buildLayerInfos, and it reorders the
        // caller's array in place.
        if (visibleLayerIds != null)
            Arrays.sort(visibleLayerIds);
        this.layerIds = visibleLayerIds;
        this.credentials = credentials;
        if(excludedLayerIds != null) {
            Arrays.sort(excludedLayerIds);
            this.excludedLayerIds = excludedLayerIds;
        }
        // When deferredInit is false, no initializer is submitted here and initLayer has to be run
        // some other way.
        if (deferredInit)
            try {
                getPoolExecutor().submit(new DynamicLayerInitializer(this));
            } catch (RejectedExecutionException e) {
                // the layer remains in the uninitialized state
            }
    }

    public ArcGISDynamicMapServiceLayer(String url, int[] visibleLayerIds)   {
		this(url, visibleLayerIds, null, true);
	}

	/**
	 * Instantiates a new ArcGIS Dynamic Map Service resource asynchronously.
	 * 
	 * @param url
	 *            Map server url
	 * @param layerIds
	 *            Visible layers
	 * @param credentials
	 *            Server credentials
	 */
	public ArcGISDynamicMapServiceLayer(String url, int[] layerIds,
			UserCredentials credentials) {
		super(url);

		if (layerIds != null)
			Arrays.sort(layerIds);

		this.layerIds = layerIds;
		setCredentials(credentials);
		try {
			getServiceExecutor().submit(new DynamicLayerInitializer(this));
		} catch (RejectedExecutionException e) {
			// the layer remains in the uninitialized state
		}
	}

	/**
	 * Loads the service info and initializes the layer.
	 */
	@Override
	public void initLayer() {
		// The native handle is created only once; a zero handle after create means failure, so
		// status -1000 is set and no service request is made.
		if (nativeHandle == 0)
			nativeHandle = create();

		if (nativeHandle == 0) {
			changeStatus(STATUS.fromInt(EsriStatusException.INIT_FAILED));
			Log.e("ArcGIS", "initialize fail : "
					+ STATUS.fromInt(EsriStatusException.INIT_FAILED));
		} else {
			try {
				MapServiceInfo serviceInfo;
				// A service info already held is reused instead of making another
				// MapServiceInfoTask request.
				if (this.serviceInfo != null)
					serviceInfo = (MapServiceInfo) this.serviceInfo;
				else
					this.serviceInfo = serviceInfo = new MapServiceInfoTask(
							getUrl(), credentials).execute();

				// A name set before initialization is kept; only a null or empty name is replaced
				// by the service name.
				if (getName() == null || getName().length() <= 0)
					setName(serviceInfo.getName());

				this.capabilities = serviceInfo.getCapabilities();
				setFullExtent(serviceInfo.getFullExtent());
				setDefaultSpatialReference(serviceInfo.getSpatialReference());

				LayerInfo[] serviceLayers = serviceInfo.getLayers();
				if (serviceLayers != null) {
					ArrayList<ArcGISLayerInfo> layerInfos = new ArrayList<ArcGISLayerInfo>();
					// buildLayerInfos adds the top-level entries to layerInfos and returns every
					// layer. When the service reports no layers, layers is empty and allLayers
					// stays null.
					allLayers = buildLayerInfos(serviceLayers, layerInfos, layerIds,excludedLayerIds);
					layers = layerInfos.toArray(new ArcGISLayerInfo[0]);
				} else {
					layers = new ArcGISLayerInfo[0];
				}

				initializeMinMaxScale(serviceInfo.getMinScale(),
						serviceInfo.getMaxScale());
				// A caller-set initial extent is taken as WGS84 (4326) and projected into the
				// service's spatial reference, so this must follow setDefaultSpatialReference.
				if (getInitialExtent() == null)
					setInitialExtent(serviceInfo.getInitialExtent());
				else {
					Envelope env = (Envelope) GeometryEngine.project(
							getInitialExtent(), SpatialReference.create(SpatialReference.WKID_WGS84),
							getDefaultSpatialReference());
					setInitialExtent(env);
				}
				this.timeInfo = serviceInfo.getTimeInfo();

				// Runs only after all service fields are set; any exception before it leaves the
				// layer uninitialized with an error status.
				super.initLayer();
			} catch (Exception e) {
				Log.e("ArcGIS", "url =" + getUrl(), e);
				// A security failure reports its own code as the status; every other failure
				// reports -1002.
				if (e instanceof com.esri.core.io.EsriSecurityException) {
					changeStatus(STATUS
							.fromInt(((com.esri.core.io.EsriSecurityException) e)
									.getCode()));
				} else {
					changeStatus(STATUS
							.fromInt(EsriStatusException.INIT_FAILED_ARCGIS_DYNAMIC_LAYER));
				}
			}
		}
	}

	/**
	 * Builds one ArcGISLayerInfo per entry of serviceLayers, in input order, and links each child to its
	 * parent. Both id arrays must be sorted ascending. With visibleLayerIds {2,5}, layer 5 is
	 * visible and layer 3 hidden whatever its default. An entry with a parent id of -1 goes to
	 * toplevel. An entry whose parent id is not found is neither top-level nor linked.
	 */
	static ArcGISLayerInfo[] buildLayerInfos(LayerInfo[] serviceLayers,
			ArrayList<ArcGISLayerInfo> toplevel, int[] visibleLayerIds,  int[] excludedLayers){
		// build a layer info for every layer and collect the top-level ones
		ArrayList<ArcGISLayerInfo> allLayers = new ArrayList<ArcGISLayerInfo>();
		// Insertion order is preserved, so children are appended in the order the service lists
		// them; a duplicate id replaces the earlier entry in the index.
		LinkedHashMap<Integer, ArcGISLayerInfo> layerIndex = new LinkedHashMap<Integer, ArcGISLayerInfo>();
		LinkedHashMap<ArcGISLayerInfo, Integer> parentMap = new LinkedHashMap<ArcGISLayerInfo, Integer>();
		for (final LayerInfo lyr : serviceLayers) {
			ArcGISLayerInfo layerInfo = new ArcGISLayerInfo(
					lyr.getName(), lyr.getId());
			layerInfo.setMinScale(lyr.getMinScale());
			layerInfo.setMaxScale(lyr.getMaxScale());
			if (visibleLayerIds != null && visibleLayerIds.length > 0)
				layerInfo.visible = Arrays.binarySearch(visibleLayerIds,
						layerInfo.id) >= 0;
			else
				layerInfo.visible = lyr.isDefaultVisibility();
			layerInfo.showLegend = (excludedLayers == null || excludedLayers.length <= 0 || Arrays
                    .binarySearch(excludedLayers, layerInfo.id) < 0);
			// index layer infos by layer id
			layerIndex.put(lyr.getId(), layerInfo);
			allLayers.add(layerInfo);

			// keep track of parent layer - key is
			// sublayerinfo, value is parent layer id
			if (lyr.getParentLayerId() >= 0)
				parentMap.put(layerInfo, lyr.getParentLayerId());
			else
				toplevel.add(layerInfo);
		}

		// iterate through child layer info (whose parent layer id is not -1)
		// and add the sub-layer to the matching parent
		for (Map.Entry<ArcGISLayerInfo, Integer> subLayerInfo : parentMap
				.entrySet()) {
			// The key is the sublayer and the value is its parent's id, so the key is added as a
			// child of the layer with that id.
			if (subLayerInfo.getKey() != null) {
				ArcGISLayerInfo parent = layerIndex.get(subLayerInfo
						.getValue());
				if (parent != null) {
					ArcGISLayerInfo child = subLayerInfo.getKey();
					parent.children.add(child);
					child.parentLayer = parent;
				}
			}
		}
		return allLayers.toArray(new ArcGISLayerInfo[0]);
	}

	@Override
	public boolean isTimeAware() {
		// Needs both initialization and time info from the service.
		return isInitialized() && timeInfo != null;
	}

	/**
	 * Returns the live map, so changes to it reach the next exported image.
	 */
	public Map<Integer, TimeOptions> getTimeOptions() {
		return timeOptions;
	}

	public void setTimeOptions(Map<Integer, TimeOptions> timeOptions) {
		// Non-empty input is merged: ids missing from it keep their old options. Null or empty
		// input clears all options.
		if (timeOptions != null && !timeOptions.isEmpty())
			this.timeOptions.putAll(timeOptions);
		else
			this.timeOptions.clear();
	}

	@Override
	public TimeExtent getTimeExtent() {
		return isTimeAware() ? timeInfo.getTimeExtent() : null;
	}

	@Override
	public TimeExtent getTimeInterval() {
		return timeInterval;
	}

	@Override
	public void setTimeInterval(TimeExtent timeInterval) {
		this.timeInterval = timeInterval;
		// Refreshes so the next images use the new interval; a null interval sends no time extent.
		refresh();
	}

	@Override
	public TimeInfo getTimeInfo() {
		return timeInfo;
	}

	/**
	 * The map service capabilities.
	 * 
	 * @return the capabilities
	 */
	public String getCapabilities() {
		return capabilities;
	}

	/**
	 * An array of top-level MapServiceLayerInfos
	 * 
	 * @return Top-level layers infor.
	 */
	public ArcGISLayerInfo[] getLayers() {
		return layers;
	}

	/**
	 * An array of all MapServiceLayerInfos
	 * 
	 * @return All layers infor.
	 */
	public ArcGISLayerInfo[] getAllLayers() {
		return allLayers;
	}

	/**
	 * Returns rendered image from server.
	 */
	@Override
	public byte[] getImage(int widthPx, int heightPx, Envelope env)
			throws IOException {
		// The layers parameter lists the leaf layers that are hidden, either themselves or through
		// an ancestor. For example, hidden group 0 with visible children 1 and 2 gives "1,2".
		// Group layers are never listed. With no layer infos, the parameter is not set.
		ArcGISLayerInfo[] layerInfos = getAllLayers();

		boolean separatorNeeded = false;
		StringBuilder sb = null;

		ExportMapParameters params = new ExportMapParameters(env, getSpatialReference(), widthPx,
				heightPx);
		params.setLayerDefinitions(getLayerDefinitions());

		params.setWrapAroundEnabled(isWrapAroundEnabled());

		params.setCenterMeridian(getCenterMeridan());

		params.setCrossDateline(isCrossDateline());

		ExportMapTask task = new ExportMapTask(params, getUrl(),
				getCredentials());

		// comma-separated ids of the leaf layers that are not visible
		if (layerInfos != null && layerInfos.length > 0) {
			sb = new StringBuilder();
			for (ArcGISLayerInfo layer : layerInfos) {
				if ((layer.getLayers() == null || layer.getLayers().length <= 0)
						&& !isLayerVisible(layer)) {
					if (separatorNeeded) {
						sb.append(",");
					} else {
						separatorNeeded = true;
					}
					sb.append(layer.id);
				}
			}
			params.setLayers(sb.toString());

		}
		params.setDpi(this.getDpi());
		params.setSpatialReference(getSpatialReference());
		// Time options and the interval are sent only while the layer is time aware.
		if (isTimeAware()) {
			params.setTimeOptions(timeOptions);
			if(timeInterval != null) {
				params.setTimeExtent(timeInterval);
			}
		}

		return task.execute();
	}

	private boolean isLayerVisible(ArcGISLayerInfo layer) {
		// A layer counts as visible only if it and every ancestor are visible; the recursion is as
		// deep as the nesting.
		return layer.getParentLayer() != null ? layer.visible
				& isLayerVisible(layer.getParentLayer()) : layer.visible;

	}

	public Map<Integer, String> getLayerDefinitions() {
		return layerDefinitions;
	}

	public void setLayerDefinitions(Map<Integer, String> layerDefinitions) {
		this.layerDefinitions = layerDefinitions;
	}

	@Override
	public ArcGISPopupInfo getPopupInfo(int index) {
		ArcGISPopupInfo result = super.getPopupInfo(index);
		// Layer info is fetched lazily; a failure is logged and the popup is returned without it.
		if (result != null && result.layerInfo == null) {
			try {
				result.fetchLayerInfo(result.layerUrl, this.credentials);
			} catch (Exception e) {
				Log.e("ArcGIS", "url =" + getUrl(), e);
			}
		}
		return result;
	}

	public ArcGISPopupInfo createPopupInfo(int index) {
		// When no popup exists, one is built from the fields at url/index, using the field name as
		// key and the alias as label. If the fetch fails, a popup without field infos is still
		// returned.
		ArcGISPopupInfo result = getPopupInfo(index);
		if (result == null) {
			result = new ArcGISPopupInfo(new PopupInfo());
			try {
				result.fetchLayerInfo(getUrl() + "/" + index, credentials);
				LinkedHashMap<String, PopupFieldInfo> infos = new LinkedHashMap<String, PopupFieldInfo>();
				for (Field f : result.layerInfo.getFields()) {
					PopupFieldInfo fi = new PopupFieldInfo();
					fi.setFieldName(f.getName());
					fi.setLabel(f.getAlias());
					infos.put(f.getName(), fi);
				}
				result.setFieldInfos(infos);
			} catch (Exception e) {
				Log.e("ArcGIS", "url =" + getUrl(), e);
			}
		}
		return result;
	}

	/**
	 * Fetches the legend information from the map service once.
	 * 
	 * @return true if the legend information was retrieved
	 */
	public boolean retrieveLegendInfo() {
		// Skipped when the layer is hidden from the legend. A failed fetch leaves the flag false,
		// so the next call tries again.
		if (!legendRetrieved && isShowLegend())
			legendRetrieved = fetchLegendInfo(
					(MapServiceInfo) serviceInfo, allLayers,
					getCredentials());
		return legendRetrieved;
	}

	static boolean fetchLegendInfo(
			MapServiceInfo serviceInfo, ArcGISLayerInfo[] allLayers,UserCredentials credentials) {
		boolean success = false;
		try {
			// Any exception is reported as false.
			success = new FetchLegendTask(allLayers, serviceInfo.getUrl(),
					credentials).execute();
		} catch (Exception e) {
			// no legend
		}

		return success;
	}
}

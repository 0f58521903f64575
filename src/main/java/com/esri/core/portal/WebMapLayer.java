package com.esri.core.portal;

import com.esri.core.geometry.Envelope;
import com.esri.core.geometry.SpatialReference;
import com.esri.core.internal.tasks.server.OwningSystemTask;
import com.esri.core.internal.util.JsonSupport;
import com.esri.core.internal.value.ServiceInfo;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.codehaus.jackson.JsonNode;
import org.codehaus.jackson.JsonParser;
import org.codehaus.jackson.JsonToken;
import org.codehaus.jackson.map.ObjectMapper;

import unnamed.InfoCache;

/**
 * Contains an operational layer of a web map.
 */
public class WebMapLayer {

	/**
	 * Contains the different types of layers.
	 */
	public static enum Type {

		/**
		 * ARCGIS is the default and the fallback for unrecognized "type" strings.
		 */
		ARCGIS,
		OPEN_STREET_MAP,
		BING_MAPS_AERIAL,
		BING_MAPS_ROAD,
		BING_MAPS_AERIAL_WITH_LABELS,
		CSV,
		WMS,
		KML
	}

	String owningSystemUrl;
    /**
     * True once a lookup has completed, even if it found no owning system URL.
     */
    boolean owningSystemUrlFetched;

    // generic object cache
	static final Map<String, ServiceInfo> infoCache = new InfoCache();

    //
    // WebMapLayer fields
    //
    String url;
    String title;

    Mode mode;
    Type type;
    boolean visible;
    float opacity;
    boolean hasFeatureCollection;
    FeatureCollection featureCollection;
    double minScale;
    double maxScale;

    //
    // FeatureLayer fields
    //
    String layerDefinitionOverride;
    String capabilitiesOverride;
    ArrayList<String> layerDefinitions;

    //
    // ImageService layer fields
    //
    List<Integer> bandIds;

    //
    // Map Image Layer fields
    //
    boolean showLegend;
    String layerId;
    List<WebMapSubLayer> layers;
    WebMapPopupInfo webMapPopupInfo;
    List<Integer> invisibleLegendLayers;
    List<Integer> visibleLayers;
    List<Integer> displayLevels;
    List<Integer> visibleFolders;


    //
    // WMS Layer fields
    //
    String wmsVersion;
    String copyright;
    List<SpatialReference> spatialRefs;
    Envelope extent;
    String format;
    String mapUrl;
    List<String> wmsVisibleLayers;

    //
    // CSV Layer fields
    //
    String locationType;
    String latitudeFieldName;
    String longitudeFieldName;
    String columnDelimiter;

    //
    // Auxiliary fields
    //

    // independent fields
    public boolean _isBaseLayer;
    String itemId;
    boolean reference;


	/**
	 * These defaults stay for any field absent from the JSON. NaN marks a scale that was not
	 * given.
	 */
	protected WebMapLayer() {
        this.mode = Mode.ONDEMAND;
        this.type = Type.ARCGIS;
        this.visible = true;
        this.opacity = 1.0f;
        this.featureCollection = null;
        this.minScale = Double.NaN;
        this.maxScale = Double.NaN;
        this.layerDefinitionOverride = null;
        this.capabilitiesOverride = null;
        this.layerDefinitions = new ArrayList<String>();
        this.webMapPopupInfo = null;
        this.layers = null;
        this.showLegend = true;
        this.locationType = null;
        this.latitudeFieldName = null;
        this.longitudeFieldName = null;
        this.columnDelimiter = null;
        this.visibleFolders = null;
        this.owningSystemUrl = null;
        this.owningSystemUrlFetched = false;
	}

    /**
     * title and url may be null. getTitle then derives a title or falls back to the URL.
     */
    protected WebMapLayer(String title, String url) {
		this();
        this.title = title;
        this.url = url;
	}

	/**
	 * Contains the mode of a layer, read from its integer "mode" value.
	 */
	public static enum Mode {
		/**
		 * Listed in the order of the integer "mode" values 0 and 1. Any other value maps to
		 * SELECTION.
		 */
		SNAPSHOT,
		ONDEMAND,
		SELECTION
	}

    //
    // WebMapLayer methods
    //

	/**
	 * Returns the URL of the layer.
	 *
	 * @return The URL of the layer.
	 */
	public String getUrl() {
		return url;
	}

	/**
	 * Returns the ID of the layer.
	 *
	 * @return The ID of the layer.
	 */
	public String getID() {
		return layerId;
	}

	/**
	 * Returns whether this layer is visible.
	 *
	 * @return Whether this layer is visible.
	 */
	public boolean isVisible() {
		return visible;
	}

	/**
	 * Returns JSON object that defines the layer definition override.
	 *
	 * @return JSON object that defines the layer definition override.
	 */
	public String getLayerDefinitionOverride() {
		return layerDefinitionOverride;
	}

	/**
	 * Returns JSON object that defines the capabilities override.
	 *
	 * @return JSON object that defines the capabilities override.
	 */
	public String getCapabilitiesOverride() {
		return capabilitiesOverride;
	}

	/**
	 * Returns the opacity of this layer.
	 *
	 * @return The opacity of this layer.
	 */
	public float getOpacity() {
		return opacity;
	}

	/**
	 * Returns the location type of a CSV layer.
	 *
	 * @return The location type.
	 */
	public String getLocationType() {
		return locationType;
	}

	/**
	 * Returns the longitude field name of a CSV layer.
	 *
	 * @return The longitude field name.
	 */
	public String getLongitudeFieldName() {
		return longitudeFieldName;
	}

	/**
	 * Gets the web map pop-up info.
	 *
	 * @return The web map pop-up info.
	 */
	public WebMapPopupInfo getWebMapPopupInfo() {
		return webMapPopupInfo;
	}

	/**
	 * Returns the latitude field name of a CSV layer.
	 *
	 * @return The latitude field name.
	 */
	public String getLatitudeFieldName() {
		return latitudeFieldName;
	}

	/**
	 * Returns the column delimiter of a CSV layer.
	 *
	 * @return The column delimiter.
	 */
	public String getColumnDelimiter() {
		return columnDelimiter;
	}

	/**
	 * Returns the spatial references.
	 *
	 * @return The spatial references.
	 */
	public List<SpatialReference> getSpatialRefs() {
		return spatialRefs;
	}

	/**
	 * Returns the extent.
	 *
	 * @return The extent.
	 */
	public Envelope getExtent() {
		return extent;
	}

	/**
	 * Returns a string indicating the copyright of the map.
	 *
	 * @return A string indicating the copyright of the map.
	 */
	public String getCopyright() {
		return copyright;
	}

	/**
	 * Gets the image format.
	 *
	 * @return The image format.
	 */
	public String getFormat() {
		return format;
	}

	/**
	 * Gets the WMS version.
	 *
	 * @return The WMS version.
	 */
	public String getWmsVersion() {
		return wmsVersion;
	}

	/**
	 * Gets the map URL.
	 *
	 * @return The map URL.
	 */
	public String getMapUrl() {
		return mapUrl;
	}

	/**
	 * Gets the visible layers.
	 *
	 * @return The visible layers.
	 */
	public List<String> getWmsVisibleLayers() {
		return wmsVisibleLayers;
	}

	/**
	 * Returns the manually provided, or derived title of the layer.
	 *
	 * @return The manually provided, or derived title of the layer.
	 */
	public String getTitle() {
		// A missing title is derived from the part of the URL after "services/" with slashes
		// replaced, e.g. ".../rest/services/Folder/Roads/MapServer" gives
		// "Folder_Roads_MapServer". It is kept for later calls. With a null URL or none containing
		// "services/", the URL itself is returned and the title stays null.
		try {
			if (title == null) {
				String[] parts = url.split("services/");
				title = parts[1].replace("/", "_");
			}
		} catch (Exception e) {
			return url;
		}
		return title;
	}

	/**
	 * Gets the sub-layers. This may be null.
	 *
	 * @return The list of sub layers.
	 */
	public List<WebMapSubLayer> getLayers() {
		return layers;
	}

	/**
	 * Returns the ID of the item.
	 *
	 * @return The ID of the item.
	 */
	public String getItemId() {
		return itemId;
	}

	/**
	 * Returns if the layer serves as a reference layer.
	 *
	 * @return If the layer serves as a reference layer.
	 */
	public boolean isReference() {
		return reference;
	}

	/**
	 * Returns the IDs of the visible layers.
	 *
	 * @return The IDs of the visible layers.
	 */
	public int[] getVisibleLayers() {
		// Builds a new array on each call. It is empty when the list is absent or empty, so the
		// result is never null.
		if (visibleLayers == null || visibleLayers.size() == 0) {
			return new int[0];
		}
		int[] temp = new int[visibleLayers.size()];
		int index = 0;
		for (Integer integer : visibleLayers) {
			temp[index] = integer.intValue();
			index++;
		}
		return temp;
	}

	/**
	 * Returns the layer IDs for which legend information should not be displayed.
	 *
	 * @return The layer IDs for which legend information should not be displayed.
	 */
	public int[] getInvisibleLegendLayers() {
		if (invisibleLegendLayers == null || invisibleLegendLayers.size() == 0) {
			return new int[0];
		}
		int[] temp = new int[invisibleLegendLayers.size()];
		int index = 0;
		for (Integer integer : invisibleLegendLayers) {
			temp[index] = integer.intValue();
			index++;
		}
		return temp;
	}

	/**
	 * Returns the display levels.
	 *
	 * @return The display levels.
	 */
	public int[] getDisplayLevels() {
		if (displayLevels == null || displayLevels.size() == 0) {
			return new int[0];
		}
		int[] temp = new int[displayLevels.size()];
		int index = 0;
		for (Integer integer : displayLevels) {
			temp[index] = integer.intValue();
			index++;
		}
		return temp;
	}

	/**
	 * Gets the current visible band ids.
	 *
	 * @return The list of band ids to display.
	 */
	public int[] getBandIds() {
		// Returns null when no "bandIds" field was read, but an empty array for an empty list.
		if (bandIds == null) {
			return null;
		}
		Integer[] temp = new Integer[0];
		temp = bandIds.toArray(temp);
		int[] out = new int[temp.length];
		for (int i = 0; i < temp.length; i++) {
			out[i] = temp[i];
		}

		return out;
	}

	/**
	 * Returns the mode of the layer.
	 *
	 * @return The mode of the layer.
	 */
	public Mode getMode() {
		return mode;
	}

	/**
	 * Returns the type of layer.
	 *
	 * @return The type of layer.
	 */
	public Type getType() {
		return type;
	}

	/**
	 * Returns whether this layer is a feature collection.
	 *
	 * @return whether this layer is a feature collection.
	 */
	public boolean isFeatureCollection() {
		return hasFeatureCollection;
	}

	/**
	 * Returns the feature collection object if this is a feature layer.
	 * <p>
	 * If the layer is a featurecollection, this object holds the featurecollection object.
	 *
	 * @return The feature collection object if this is a feature layer.
	 */
	public FeatureCollection getFeatureCollection() {
		return featureCollection;
	}

	/**
	 * Returns the min scale for the layer.
	 *
	 * @return The min scale for the layer.
	 */
	public double getMinScale() {
		return minScale;
	}

	/**
	 * Returns the max scale for the feature layer.
	 *
	 * @return The max scale for the feature layer.
	 */
	public double getMaxScale() {
		return maxScale;
	}

	/**
	 * Returns JSON definition for the feature layer.
	 *
	 * @return JSON definition for the feature layer.
	 */
	public ArrayList<String> getLayerDefinitions() {
		return layerDefinitions;
	}

	/**
	 * Indicates whether the layer has sub layers.
	 *
	 * @return true if the layer has at least one sub layer.
	 */
	public boolean hasSubLayerIds() {
		// "layers": [] gives a non-null empty list, which counts as having no sub-layers.
		return layers != null && layers.size() > 0;
	}

	/**
	 * Determines whether the legend should show.
	 *
	 * @return Whether the legend should show.
	 */
	public boolean isShowLegend() {
		return showLegend;
	}

	/**
	 * Gets the visible folders.
	 *
	 * @return The array of visible folders.
	 */
	public int[] getVisibleFolders() {
		// Unlike the other int[] getters, this returns null rather than an empty array when there
		// are no folders.
		int[] temp = null;
		if (visibleFolders != null && visibleFolders.size() > 0) {
			temp = new int[visibleFolders.size()];
			int index = 0;
			for (Iterator<Integer> it = visibleFolders.iterator(); it.hasNext(); index++) {
				temp[index] = it.next().intValue();
			}
		}
		return temp;
	}

	/**
	 * Fetches the owning system URL from the server's info endpoint. The result is cached.
	 *
	 * @return owning system URL.
	 * @throws java.io.IOException
	 */
	public String fetchOwningSystemURL() throws IOException {
		// The flag, not a null check, marks a completed lookup, because null is a valid result.
		if (owningSystemUrlFetched) {
			return owningSystemUrl;
		}

		String layerUrl = getUrl();
		if (layerUrl != null) {

			int idx = layerUrl.lastIndexOf("rest/");
			ServiceInfo serviceInfo = null;
			if (idx > 0) {
				// The base is everything up to and including the last "rest/" (5 characters), so
				// ".../arcgis/rest/services/A/MapServer" gives ".../arcgis/rest/info". A URL
				// starting with "rest/" gives idx 0, is skipped, and the result is null.
				String infoUrl = layerUrl.substring(0, idx + 5) + "info";
				// The cache is static and shared by all layers, keyed by info URL, so each server
				// is asked once per URL. The lock is held while the task runs, so other callers
				// wait for the request to finish.
				synchronized (infoCache) {
					if (!infoCache.containsKey(infoUrl)) {
						OwningSystemTask owningSystemTask = new OwningSystemTask(infoUrl, null);
						serviceInfo = owningSystemTask.execute();

						infoCache.put(infoUrl, serviceInfo);
					} else {
						serviceInfo = infoCache.get(infoUrl);
					}
				}
			}
			owningSystemUrl = (serviceInfo != null) ? serviceInfo.getOwningSystemUrl() : null;
			// Reached only for a non-null URL. If the task throws, the flag stays false and the
			// next call tries again. A URL without "rest/" is recorded as fetched with a null
			// result.
			owningSystemUrlFetched = true;

			return owningSystemUrl;

		}
		// A null layer URL does not set the fetched flag, so the lookup is attempted again on
		// every call.
		return null;
	}

	protected static WebMapLayer fromJson(JsonParser jr) throws PortalException {
		try {
			// The parser must be on the layer's START_OBJECT. Otherwise null is returned and
			// nothing is consumed. On success the parser ends on the matching END_OBJECT.
			if (jr.getCurrentToken() != JsonToken.START_OBJECT) {
				return null;
			}

			WebMapLayer info = new WebMapLayer();
			List<WebMapPopupInfo> subLayerPopupInfos = new ArrayList<WebMapPopupInfo>();

			while (jr.nextToken() != JsonToken.END_OBJECT) {
				String f = jr.getCurrentName();
				jr.nextToken(); // move to value, or START_OBJECT/START_ARRAY

				if ("url".equals(f)) {
					info.url = jr.getText();
				} else if ("layers".equals(f)) {
                    if (jr.getCurrentToken() == JsonToken.START_ARRAY) {
                        info.layers = new ArrayList<WebMapSubLayer>();
                        while (jr.nextToken() != JsonToken.END_ARRAY) {
                            WebMapSubLayer layer = WebMapSubLayer.fromJson(jr);
                            info.layers.add(layer);
                            // Sub-layers without an "id" stay in the list. They get no popup URL
                            // and are left out of the legend check below.
                            if (layer.getLayerId() == -1) {
                                continue;
                            }
                            // Sub-layer popup URLs follow this order. A non-blank "layerUrl" is
                            // used as given. Otherwise the layer URL, a slash and the id are used,
                            // e.g. ".../MapServer" and id 3 give ".../MapServer/3". If "url" has
                            // not been read yet, because it may come after "layers" in the object,
                            // only "/3" is stored here.
                            if (layer.getWebMapPopupInfo() != null) {
                                if (layer.getLayerURL() != null && layer.getLayerURL().trim().length() > 0) {
                                    layer.getWebMapPopupInfo().setLayerUrl(layer.getLayerURL());
                                } else if (info.getUrl() == null) {
                                    // completed with the layer URL once the whole object is read
                                    layer.getWebMapPopupInfo().setLayerUrl("/" + layer.getLayerId());
                                    subLayerPopupInfos.add(layer.getWebMapPopupInfo());
                                } else {
                                    layer.getWebMapPopupInfo().setLayerUrl(info.getUrl() + "/" + layer.getLayerId());
                                }
                            }
                        }
                    } else {
                        jr.skipChildren();
                    }

				} else if ("popupInfo".equals(f)) {
					info.webMapPopupInfo = WebMapPopupInfo.fromJson(jr);
				} else if ("showLegend".equals(f)) {
					info.showLegend = jr.getBooleanValue();
				} else if ("layerDefinition".equals(f)) {
					// Reading the value as a tree consumes the whole nested object and stores it
					// as a compact JSON string.
					ObjectMapper mapper = new ObjectMapper();
					JsonNode node = mapper.readTree(jr);
					info.layerDefinitionOverride = node.toString();
				} else if ("capabilities".equals(f)) {
					info.capabilitiesOverride = jr.getText();
				} else if ("visibility".equals(f)) {
					info.visible = jr.getBooleanValue();
				} else if ("opacity".equals(f)) {
					info.opacity = jr.getFloatValue();
				} else if ("isReference".equals(f)) {
					info.reference = jr.getBooleanValue();
				} else if ("title".equals(f)) {
					info.title = jr.getText();
				} else if ("itemId".equals(f)) {
					info.itemId = jr.getText();
				} else if ("copyright".equals(f)) {
					info.copyright = jr.getText();
				} else if ("format".equals(f)) {
					info.format = jr.getText();
				} else if ("type".equals(f)) {
					String typeName = jr.getText();
					if (typeName != null) {
						// Basemap types get a fixed URL naming the service. A "url" field later in
						// the object overwrites it. Unrecognized strings fall back to ARCGIS, and
						// a null text leaves the type unchanged.
						if (typeName.equals("OpenStreetMap")) {
							info.type = WebMapLayer.Type.OPEN_STREET_MAP;
							info.url = "OpenStreetMap";
						} else if (typeName.equals("BingMapsAerial")) {
							info.type = WebMapLayer.Type.BING_MAPS_AERIAL;
							info.url = "BingMapsAerial";
						} else if (typeName.equals("BingMapsRoad")) {
							info.type = WebMapLayer.Type.BING_MAPS_ROAD;
							info.url = "BingMapsRoad";
						} else if (typeName.equals("BingMapsHybrid")) {
							info.type = WebMapLayer.Type.BING_MAPS_AERIAL_WITH_LABELS;
							info.url = "BingMapsAerialWithLabels";
						} else if (typeName.equals("CSV")) {
							info.type = WebMapLayer.Type.CSV;
						} else if (typeName.equals("WMS")) {
							info.type = WebMapLayer.Type.WMS;
						} else if (typeName.equals("KML")) {
							info.type = WebMapLayer.Type.KML;
						} else {
							info.type = WebMapLayer.Type.ARCGIS;
						}
					}
				} else if ("mode".equals(f)) {
					// 0 is SNAPSHOT and 1 is ONDEMAND. Any other integer is SELECTION. Without a
					// "mode" field the default ONDEMAND remains.
					int modeVal = jr.getIntValue();
					if (modeVal == 0) {
						info.mode = Mode.SNAPSHOT;
					} else if (modeVal == 1) {
						info.mode = Mode.ONDEMAND;
					} else {
						info.mode = Mode.SELECTION;
					}
				} else if ("displayLevels".equals(f)) {
					// The value is read as an array up to its END_ARRAY. Entries that raise
					// NumberFormatException are dropped.
					info.displayLevels = new ArrayList<Integer>();
					while (jr.nextToken() != JsonToken.END_ARRAY) {
						try {
							info.displayLevels.add(jr.getIntValue());
						} catch (NumberFormatException e) {
						}
					}
				} else if ("version".equals(f)) {
					info.wmsVersion = jr.getText();
				} else if ("mapUrl".equals(f)) {
					info.mapUrl = jr.getText();
				} else if ("visibleLayers".equals(f)) {
					info.visibleLayers = new ArrayList<Integer>();
					info.wmsVisibleLayers = new ArrayList<String>();
					// Every entry is kept as text for WMS layers. Only entries that parse as
					// integers also go to visibleLayers, e.g. ["0", "roads", 2] gives ["0",
					// "roads", "2"] and [0, 2].
					while (jr.nextToken() != JsonToken.END_ARRAY) {
						boolean success = true;
						int num = 0;
						try {
							info.wmsVisibleLayers.add(jr.getText());
							num = Integer.parseInt(jr.getText());
						} catch (Exception e) {
							success = false;
						}
						if (success) {
							info.visibleLayers.add(new Integer(num));
						}
					}
				} else if ("visibleFolders".equals(f)) {
					info.visibleFolders = new ArrayList<Integer>();
					while (jr.nextToken() != JsonToken.END_ARRAY) {
						// Only numeric entries are kept. Strings and other tokens are passed over.
						if (jr.getCurrentToken().isNumeric()) {
							info.visibleFolders.add(new Integer(jr.getIntValue()));
						}
					}
				} else if ("spatialReferences".equals(f)) {
					info.spatialRefs = new ArrayList<SpatialReference>();
					while (jr.nextToken() != JsonToken.END_ARRAY) {
						try {
							// Codes that fail to create a spatial reference are dropped without
							// error.
							SpatialReference ref = SpatialReference.create(jr.getIntValue());
							info.spatialRefs.add(ref);
						} catch (Exception e) {
						}
					}
				} else if ("extent".equals(f)) {
					// expected form: [[xmin, ymin], [xmax, ymax]]
					info.extent = new Envelope();
					// On success the continue skips the throw below. Any other shape, e.g. four
					// flat numbers, fails the whole layer through the outer catch.
					if (jr.getCurrentToken() == JsonToken.START_ARRAY) {
						if (jr.nextToken() == JsonToken.START_ARRAY) {
							jr.nextToken();
							info.extent.setXMin(jr.getDoubleValue());
							jr.nextToken();
							info.extent.setYMin(jr.getDoubleValue());
							if (jr.nextToken() == JsonToken.END_ARRAY) {
								if (jr.nextToken() == JsonToken.START_ARRAY) {
									jr.nextToken();
									info.extent.setXMax(jr.getDoubleValue());
									jr.nextToken();
									info.extent.setYMax(jr.getDoubleValue());
									if (jr.nextToken() == JsonToken.END_ARRAY) {
										if (jr.nextToken() == JsonToken.END_ARRAY) {
											continue;
										}
									}
								}
							}
						}
					}
					throw new Exception("Unable to parse wms layer extent.");
				} else if ("bandIds".equals(f)) {
					info.bandIds = new ArrayList<Integer>();
					while (jr.nextToken() != JsonToken.END_ARRAY) {
						try {
							info.bandIds.add(jr.getIntValue());
						} catch (NumberFormatException e) {
						}
					}
				} else if ("id".equals(f)) {
					info.layerId = jr.getText();
				} else if ("locationInfo".equals(f)) {
					// Only the three location keys are read. Anything else inside locationInfo is
					// skipped with its children.
					if (JsonSupport.isObjectStart(jr)) {
						while (jr.nextToken() != JsonToken.END_OBJECT) {
							String locationField = jr.getCurrentName();
							jr.nextToken(); // move to value, or START_OBJECT/START_ARRAY

							if (locationField.equals("locationType")) {
								info.locationType = jr.getText();
							} else if (locationField.equals("latitudeFieldName")) {
								info.latitudeFieldName = jr.getText();
							} else if (locationField.equals("longitudeFieldName")) {
								info.longitudeFieldName = jr.getText();
							} else {
								jr.skipChildren();
							}
						}
					}
				} else if ("columnDelimiter".equals(f)) {
					info.columnDelimiter = jr.getText();
				} else if ("featureCollection".equals(f)) {
					// The flag is set whenever the key is present, even if the parsed collection
					// is null.
					info.hasFeatureCollection = true;
					info.featureCollection = FeatureCollection.fromJson(jr);
				} else if ("minScale".equals(f)) {
					info.minScale = jr.getDoubleValue();
				} else if ("maxScale".equals(f)) {
					info.maxScale = jr.getDoubleValue();
				} else {
					// Unknown fields, including nested objects and arrays, are skipped whole so
					// the loop stays at this object's level.
					jr.skipChildren();
				}
			}

			if (!subLayerPopupInfos.isEmpty()) {
				for (WebMapPopupInfo wmpinfo : subLayerPopupInfos) {
					// Completes the deferred popup URLs now that the whole object, including any
					// "url" after "layers", has been read.
					wmpinfo.setLayerUrl(info.getUrl() + wmpinfo.getLayerUrl());
				}
			}

			// This must run after the loop, because the layer's own "showLegend" may come after
			// "layers". Sub-layers without an explicit showLegend inherit it. Those with an id
			// that end up hidden are listed as invisible legend layers. With no "layers" field
			// this list stays null.
			if (info.layers != null) {
				info.invisibleLegendLayers = new ArrayList<Integer>();
				for (WebMapSubLayer subLayer : info.layers) {
					if (!subLayer.isShowLegendSet()) {
						subLayer.showLegend = info.isShowLegend();
					}
					if (subLayer.layerId != -1 && !subLayer.isShowLegend()) {
						info.invisibleLegendLayers.add(subLayer.getLayerId());
					}
				}
			}

			return info;
		} catch (Exception e) {
			// Every parse or I/O error, including the extent check, reaches callers only as a
			// PortalException.
			throw new PortalException("Unable to construct a WebMapLayer.", e);
		}
	}
}

package com.esri.core.portal;

import com.esri.core.map.FeatureSet;

import java.io.IOException;

import org.codehaus.jackson.JsonNode;
import org.codehaus.jackson.JsonParser;
import org.codehaus.jackson.JsonToken;
import org.codehaus.jackson.map.ObjectMapper;

/**
 * Used to represent sub layer of web map. It could be from a featured layer or map layer.
 */
public class WebMapSubLayer {

	int layerId;
	String layerURL;
	WebMapPopupInfo webMapPopupInfo;
	FeatureSet featureSet;
	String layerDefinition;
	String title;
	String name;
	boolean showLegend;
	/**
	 * Tells an explicit "showLegend": false apart from the default false. The parent layer then
	 * fills in only sub-layers whose JSON left the key out.
	 */
	boolean showLegendSet;
	String legendURL;

	private WebMapSubLayer() {
		// -1 marks a sub-layer without an "id". The parent gives such a sub-layer no popup URL and
		// leaves it out of invisible legend layers.
		layerId = -1;
		showLegend = false;
		showLegendSet = false;
	}

	/**
	 * Get the title of the layer.
	 *
	 * @return the title of the layer.
	 */
	public String getTitle() {
		return title;
	}

	/**
	 * Set the title of the layer
	 *
	 * @param title the title to set.
	 */
	public void setTitle(String title) {
		this.title = title;
	}

	/**
	 * Get the name of the layer.
	 *
	 * @return the name of the layer.
	 */
	public String getName() {
		return name;
	}

	/**
	 * Set the name of the sub layer.
	 *
	 * @param name the name to set.
	 */
	public void setName(String name) {
		this.name = name;
	}

	/**
	 * Returns JSON object that defines the layer definition override for the sub layer.
	 *
	 * @return definition override as a JSON string. null if no override is defined.
	 */
	public String getLayerDefinition() {
		return layerDefinition;
	}

	/**
	 * Returns the feature set for this sub layer.
	 *
	 * @return the feture set.
	 */
	public FeatureSet getFeatureSet() {
		return featureSet;
	}

	/**
	 * Returns the layer id for the sub layer, or -1 if none is given.
	 *
	 * @return the layer id.
	 */
	public int getLayerId() {
		return layerId;
	}

	/**
	 * Returns the URL of the layer.
	 *
	 * @return layer URL.
	 */
	public String getLayerURL() {
		return layerURL;
	}

	/**
	 * Returns the pop-up object.
	 *
	 * @return the pop-up object.
	 */
	public WebMapPopupInfo getWebMapPopupInfo() {
		return webMapPopupInfo;
	}

	public boolean isShowLegend() {
		return showLegend;
	}

	final boolean isShowLegendSet() {
		return showLegendSet;
	}

	/**
	 * Get URL of the legend
	 *
	 * @return URL of the legend image
	 */
	public String getLegendURL() {
		return legendURL;
	}

	static WebMapSubLayer fromJson(JsonParser jr) throws PortalException, IOException {

		// Returns null for a null parser or one not on START_OBJECT, consuming nothing. Otherwise
		// it reads up to the matching END_OBJECT.
		if (jr == null || jr.getCurrentToken() != JsonToken.START_OBJECT) {
			return null;
		}

		WebMapSubLayer subLayer = new WebMapSubLayer();
		while (jr.nextToken() != JsonToken.END_OBJECT) {
			String f = jr.getCurrentName();
			jr.nextToken(); // move to value, or START_OBJECT/START_ARRAY

			if ("id".equals(f)) {
				subLayer.layerId = jr.getIntValue();
			} else if ("layerUrl".equals(f)) {
				subLayer.layerURL = jr.getText();
			} else if ("popupInfo".equals(f)) {
				subLayer.webMapPopupInfo = WebMapPopupInfo.fromJson(jr);
			} else if ("featureSet".equals(f)) {
				subLayer.featureSet = FeatureSet.fromJson(jr, true);
			} else if ("layerDefinition".equals(f)) {
				// The whole definition object is consumed and kept as a compact JSON string.
				ObjectMapper mapper = new ObjectMapper();
				JsonNode node = mapper.readTree(jr);
				subLayer.layerDefinition = node.toString();
			} else if ("showLegend".equals(f)) {
				subLayer.showLegend = jr.getBooleanValue();
				subLayer.showLegendSet = true;
			} else if ("title".equals(f)) {
				subLayer.title = jr.getText();
			} else if ("name".equals(f)) {
				subLayer.name = jr.getText();
			} else if ("legendURL".equals(f)) {
				subLayer.legendURL = jr.getText();
			} else {
				// Unknown keys are skipped with their children so nested values do not break the
				// field loop.
				jr.skipChildren();
			}
		}

		return subLayer;
	}
}

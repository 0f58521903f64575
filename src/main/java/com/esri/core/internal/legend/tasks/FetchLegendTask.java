/*
 * Requests the legend JSON once and walks its layers array. Each entry's legend is copied to every
 * layer in allLayers with the same id, and other top-level fields are skipped.
 */
package com.esri.core.internal.legend.tasks;

import com.esri.android.map.ags.ArcGISLayerInfo;
import com.esri.core.internal.io.handler.Credentials;
import com.esri.core.internal.io.handler.JsonHandler;
import com.esri.core.internal.util.JsonSupport;
import com.esri.core.io.UserCredentials;

import java.io.IOException;

import org.codehaus.jackson.JsonParser;
import org.codehaus.jackson.JsonToken;

/**
 * Fetches the legend of a map service ({url}/legend?f=json) and gives each layer its legend
 * entries, matched by layer id.
 */
public class FetchLegendTask {

	private final ArcGISLayerInfo[] allLayers;

	private final String url;

	private final UserCredentials credentials;

	/**
	 * @param allLayers the layers that receive their legends; may be null
	 */
	public FetchLegendTask(ArcGISLayerInfo[] allLayers, String serviceUrl, UserCredentials credentials) {
		this.allLayers = allLayers;
		this.url = serviceUrl;
		this.credentials = credentials;
	}

	/**
	 * True once the legend was read.
	 */
	public boolean execute() throws IOException {
		String legendUrl = url + "/legend";
		// Credentials.create receives the service URL, not the legend URL, and the null params
		// still get f=json from JsonHandler.
		JsonParser jp = JsonHandler.requestJson(legendUrl, null, Credentials.create(url, credentials));
		// When isObjectStart rejects the first token, no layer is touched and false is returned.
		if (!JsonSupport.isObjectStart(jp))
			return false;
		while (jp.nextToken() != JsonToken.END_OBJECT) {
			String name = jp.getCurrentName();
			jp.nextToken();
			if ("layers".equals(name) && jp.getCurrentToken() == JsonToken.START_ARRAY) {
				while (jp.nextToken() != JsonToken.END_ARRAY) {
					ArcGISLayerInfo entry = ArcGISLayerInfo.fromJson(jp);
					// The loop checks every layer, so all layers sharing an id receive the legend;
					// a null entry or a null allLayers skips the matching.
					for (int i = 0; entry != null && allLayers != null && i < allLayers.length; i++) {
						if (allLayers[i].getId() == entry.getId())
							allLayers[i].setLegend(entry.getLegend());
					}
				}
			} else
				jp.skipChildren();
		}
		jp.close();
		return true;
	}
}

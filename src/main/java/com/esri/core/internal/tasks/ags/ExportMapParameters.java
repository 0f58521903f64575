/*
 * Adds the map-service options to the shared export parameters: dpi, visible layers, layer
 * definitions, time extent and per-layer time options. The format is always a transparent PNG.
 * Layer definitions and time options are written as JSON objects keyed by layer ID.
 */
package com.esri.core.internal.tasks.ags;

import com.esri.core.geometry.Envelope;
import com.esri.core.geometry.SpatialReference;
import com.esri.core.internal.util.JsonSupport;
import com.esri.core.map.TimeExtent;
import com.esri.core.map.TimeOptions;

import java.io.IOException;
import java.io.StringWriter;
import java.util.Map;

import org.codehaus.jackson.JsonGenerator;

/**
 * The parameters of a map service's /export: the extent, image size and spatial reference, the
 * hidden layers, layer definitions, dpi, and the time extent and per-layer time options. The image
 * is a transparent PNG.
 */
public class ExportMapParameters extends ExportParameters {

	private Map<Integer, String> layerDefinitions;

	private String layers;

	private float dpi;

	private Map<Integer, TimeOptions> timeOptions;

	private TimeExtent timeExtent;

	/**
	 * extentSpatialReference is left null, so the bbox is read in sr as well.
	 */
	public ExportMapParameters(Envelope extent, SpatialReference sr, int width, int height) {
		this.extent = extent;
		this.spatialReference = sr;
		this.width = width;
		this.height = height;
	}

	/**
	 * Where clauses by layer id.
	 */
	public void setLayerDefinitions(Map<Integer, String> layerDefinitions) {
		this.layerDefinitions = layerDefinitions;
	}

	/**
	 * The comma-separated ids of the layers to hide; every other layer is drawn.
	 */
	public void setLayers(String hiddenLayerIds) {
		this.layers = hiddenLayerIds;
	}

	/**
	 * The dpi of the map; 0 leaves the service's own.
	 */
	public void setDpi(float dpi) {
		this.dpi = dpi;
	}

	public void setTimeOptions(Map<Integer, TimeOptions> timeOptions) {
		this.timeOptions = timeOptions;
	}

	public void setTimeExtent(TimeExtent timeExtent) {
		this.timeExtent = timeExtent;
	}

	@Override
	void addParams(Map<String, String> params) throws IOException {
		// Zero or a negative dpi is not sent.
		if (dpi > 0)
			params.put("dpi", String.valueOf(dpi));
		params.put("format", "png");
		params.put("transparent", "true");
		// For example, "1,3" is sent as "hide:1,3".
		if (layers != null)
			params.put("layers", "hide:" + layers);
		// An empty map is not sent. For example, {0: "POP > 1000"} becomes {"0":"POP > 1000"}, and
		// the generator escapes quotes inside the clauses.
		if (layerDefinitions != null && !layerDefinitions.isEmpty()) {
			StringWriter defs = new StringWriter();
			JsonGenerator generator = JsonSupport.createGenerator(defs);
			generator.writeStartObject();
			for (Map.Entry<Integer, String> e : layerDefinitions.entrySet())
				generator.writeStringField(String.valueOf(e.getKey()), e.getValue());
			generator.writeEndObject();
			generator.close();
			params.put("layerDefs", defs.toString());
		}
		if (timeExtent != null)
			params.put("time", timeExtent.getStartTime() + "," + timeExtent.getEndTime());
		if (timeOptions != null && !timeOptions.isEmpty()) {
			StringWriter options = new StringWriter();
			JsonGenerator generator = JsonSupport.createGenerator(options);
			generator.writeStartObject();
			for (Map.Entry<Integer, TimeOptions> e : timeOptions.entrySet()) {
				generator.writeFieldName(String.valueOf(e.getKey()));
				// Each TimeOptions' JSON is inserted as is, without checking or escaping, so it
				// must already be a valid JSON value.
				generator.writeRawValue(e.getValue().toJson());
			}
			generator.writeEndObject();
			generator.close();
			params.put("layerTimeOptions", options.toString());
		}
	}
}

/*
 * A layer source that points at a map-service layer by id. It serializes itself as a small JSON
 * object, which LayerInfoBase inserts raw under "source".
 */
package com.esri.core.internal.value;

import java.io.IOException;
import java.io.StringWriter;

import org.codehaus.jackson.JsonGenerator;

import com.esri.core.internal.util.JsonSupport;

/**
 * A layer source that is a layer of the map service itself, by its id.
 */
public class LayerIdSource extends LayerSource {

	private int mapLayerId;

	public LayerIdSource(int mapLayerId) {
		this.mapLayerId = mapLayerId;
		// The type is fixed here, and toJson writes layerType.toString(), so that string form is
		// what appears on the wire.
		this.layerType = LayerType.MAPLAYER;
	}

	/**
	 * Writes {"type":"mapLayer","mapLayerId":n}.
	 */
	@Override
	public String toJson() throws IOException {
		StringWriter buff = new StringWriter();
		JsonGenerator gen = JsonSupport.createGenerator(buff);

		gen.writeStartObject();
		gen.writeStringField("type", layerType.toString());
		gen.writeNumberField("mapLayerId", mapLayerId);
		gen.writeEndObject();
		// Closing flushes the generator into the StringWriter; reading buff before this could miss
		// buffered output.
		gen.close();

		return buff.toString();
	}
}

/*
 * Abstract base for color ramps that keeps the ramp type and serializes to a JSON object;
 * subclasses add fields by overriding writeFields and calling super first, so type is written.
 */
package com.esri.core.internal.value;

import java.io.IOException;
import java.io.StringWriter;

import org.codehaus.jackson.JsonGenerator;
import org.codehaus.jackson.JsonNode;

import com.esri.core.internal.util.JsonSupport;

/**
 * Base class for color ramp.
 */
public abstract class ColorRamp {

	private String	type;

	public ColorRamp(JsonNode node) {
		this.type = JsonSupport.readString(node, "type");
	}

	protected ColorRamp(String type) {
		this.type = type;
	}

	public String toJson() throws IOException {
		StringWriter buff = new StringWriter();
		JsonGenerator gen = JsonSupport.createGenerator(buff);

		gen.writeStartObject();
		writeFields(gen);
		gen.writeEndObject();
		// Closing flushes the generator into the buffer before its text is read.
		gen.close();

		return buff.toString();
	}

	protected void writeFields(JsonGenerator gen) throws IOException {
		gen.writeStringField("type", type);
	}

}

/*
 * A color ramp built from a JSON node holding several algorithmic ramps. It writes them back as a
 * "colorRamps" array after the base class's members.
 */
package com.esri.core.internal.value;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.codehaus.jackson.JsonGenerator;
import org.codehaus.jackson.JsonNode;

/**
 * A color ramp made of several algorithmic ramps ("colorRamps"), one after the other.
 */
public class MultipartColorRamp extends ColorRamp {

	private List<AlgorithmicColorRamp> colorRamps = new ArrayList<AlgorithmicColorRamp>();

	public MultipartColorRamp(JsonNode node) {
		super(node);
		JsonNode ramps = node.get("colorRamps");
		// A missing or non-array colorRamps leaves the list empty. writeFields then writes an
		// empty array.
		if (ramps != null && ramps.isArray()) {
			for (JsonNode ramp : ramps) {
				colorRamps.add(new AlgorithmicColorRamp(ramp));
			}
		}
	}

	@Override
	protected void writeFields(JsonGenerator gen) throws IOException {
		super.writeFields(gen);
		gen.writeArrayFieldStart("colorRamps");
		for (AlgorithmicColorRamp ramp : colorRamps) {
			// Each part's own JSON is inserted unchanged as one array element.
			gen.writeRawValue(ramp.toJson());
		}
		gen.writeEndArray();
	}
}

/*
 * Base for layer entries that serialize themselves to JSON. toJson opens an object, lets
 * writeFields fill in the members, then closes the generator and returns the text. Subclasses add
 * their members by extending writeFields, not toJson.
 */
package com.esri.core.internal.value;

import java.io.IOException;
import java.io.StringWriter;

import org.codehaus.jackson.JsonGenerator;

import com.esri.core.internal.util.JsonSupport;

/**
 * A layer entry with an id and the source it draws from.
 */
public abstract class LayerInfoBase implements LayerInfoItem {

	private int id;

	private LayerSource layerSource;

	protected LayerInfoBase(int id, LayerSource layerSource) {
		this.id = id;
		this.layerSource = layerSource;
	}

	@Override
	public int getId() {
		return id;
	}

	@Override
	public void setId(int id) {
		this.id = id;
	}

	public void setLayerSource(LayerSource layerSource) {
		this.layerSource = layerSource;
	}

	@Override
	public String toJson() throws IOException {
		StringWriter buff = new StringWriter();
		JsonGenerator gen = JsonSupport.createGenerator(buff);

		gen.writeStartObject();
		writeFields(gen);
		gen.writeEndObject();
		// Closing flushes the generator; without it the StringWriter could hold incomplete text.
		gen.close();

		return buff.toString();
	}

	/**
	 * Writes "id" and, when set, "source". Subclasses override this and call super first.
	 */
	protected void writeFields(JsonGenerator gen) throws IOException {
		gen.writeNumberField("id", id);
		if (layerSource != null) {
			gen.writeFieldName("source");
			// The source's own JSON text is inserted unchanged, so it must be one complete, valid
			// JSON value.
			gen.writeRawValue(layerSource.toJson());
		}
	}
}

package com.esri.core.renderer;

import com.esri.android.io.IoHelper;
import com.esri.core.internal.util.JsonSupport;
import com.esri.core.map.Graphic;
import com.esri.core.symbol.Symbol;

import java.io.IOException;
import java.io.StringWriter;

import org.codehaus.jackson.JsonGenerator;
import org.codehaus.jackson.JsonNode;

/**
 * A renderer that returns a single symbol that is used to represent all the
 * features of a layer.
 */
public class SimpleRenderer implements Renderer<Graphic> {

	/**
	 * Constructor to create a SimpleRenderer instance with the given symbol.
	 *
	 * @param symbol
	 *            The symbol that represents all the features for this renderer.
	 *
	 */
	public SimpleRenderer(Symbol symbol) {
		this.symbol = symbol;
	}

	/*
	 * Creates a renderer from its JSON node.
	 */
	public SimpleRenderer(JsonNode json) throws IOException {
		// A null node, or one without a symbol key, leaves symbol null, so getSymbol then returns
		// null for every graphic.
		if (json != null) {
			JsonNode node = json.get("symbol");
			if (node != null) {
				symbol = IoHelper.parseSymbol(node);

			}

			node = json.get("label");
			if (node != null) {
				label = node.getTextValue();
			}

			node = json.get("description");
			if (node != null) {
				description = node.getTextValue();
			}
		}

	}

	private static final long serialVersionUID = 1L;
	Symbol symbol = null;
	String label;
	String description;

	@Override
	public Symbol getSymbol(Graphic graphic) {
		// The graphic is not consulted; every feature gets the same symbol, and a null graphic is
		// accepted.
		return symbol;
	}

	/**
	 * Get the label for this renderer.
	 * 
	 * @return a String representing the label for this renderer.
	 */
	public String getLabel() {
		return label;
	}

	/**
	 * Set the label for this renderer.
	 * 
	 * @param label
	 *            a String specifying the label for this renderer.
	 */
	public void setLabel(String label) {
		this.label = label;
	}

	/**
	 * Get the description for this renderer.
	 * 
	 * @return a String representing the description for this renderer.
	 */
	public String getDescription() {
		return description;
	}

	/**
	 * Set the description for this renderer.
	 * 
	 * @param description
	 *            a String specifying the description for this renderer.
	 */
	public void setDescription(String description) {
		this.description = description;
	}

	/**
	 * The rendering type.
	 */
	public final static String TYPE = "simple";

	@Override
	public String toJson() throws IOException {
		StringWriter json_writer = new StringWriter();
		JsonGenerator jsonGen = JsonSupport.createGenerator(json_writer);
		jsonGen.writeStartObject();

		// Only type and symbol are written; label and description are not part of the JSON.
		JsonSupport.writeString(jsonGen, "type", TYPE);

		if (symbol != null) {
			jsonGen.writeFieldName("symbol");
			// writeRaw bypasses the generator, so the colon is written by hand and the symbol's
			// JSON goes in as is.
			jsonGen.writeRaw(':');
			jsonGen.writeRaw(symbol.toJson());
		}

		jsonGen.writeEndObject();
		jsonGen.close();
		return json_writer.toString();
	}

	@Override
	public int hashCode() {
		// Equality and hash depend only on the symbol, so renderers differing only in label or
		// description are equal; both methods must keep using the same fields.
		final int prime = 31;
		int result = 1;
		result = prime * result + ((symbol == null) ? 0 : symbol.hashCode());
		return result;
	}

	@Override
	public boolean equals(Object obj) {
		if (this == obj)
			return true;
		if (obj == null)
			return false;
		// Exact class match: a subclass instance never equals a plain SimpleRenderer.
		if (getClass() != obj.getClass())
			return false;
		SimpleRenderer other = (SimpleRenderer) obj;
		if (symbol == null) {
			if (other.symbol != null)
				return false;
		} else if (!symbol.equals(other.symbol))
			return false;
		return true;
	}

}

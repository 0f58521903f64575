package com.esri.core.renderer;

import com.esri.android.io.IoHelper;
import com.esri.core.internal.util.JsonSupport;
import com.esri.core.io.EsriServiceException;
import com.esri.core.symbol.Symbol;
import com.esri.core.symbol.SymbolHelper;

import java.io.IOException;
import java.io.StringWriter;

import org.codehaus.jackson.JsonGenerator;
import org.codehaus.jackson.JsonNode;
import org.codehaus.jackson.JsonParser;
import org.codehaus.jackson.JsonToken;

/**
 * A class used in ClassBreaksRenderer to represent each range in the renderer.
 */
public class ClassBreak {

	/**
	 * default constructor
	 */
	public ClassBreak() {
	}

	/*
	 * Creates a class break from its JSON node.
	 */
	public ClassBreak(JsonNode json) throws IOException {
		// A null node leaves every field unset: classMaxValue stays 0.0 and label, description and
		// symbol stay null. Each key is read only when present.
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

			node = json.get("classMaxValue");
			if (node != null) {
				// classMaxValue becomes this break's key in ClassBreaksRenderer, so a break
				// without it lands on key 0.0.
				classMaxValue = node.getDoubleValue();
			}
		}

	}

	double classMaxValue;
	String label;
	String description;

	Symbol symbol;

	/**
	 * Gets the value that represents the end of this range.
	 * 
	 * @return a double that represents the end of the range.
	 */
	public double getClassMaxValue() {
		return classMaxValue;
	}

	/**
	 * Sets the value that represents the end of this range.
	 * 
	 * @param classMaxValue
	 *            a double that represents the end of the range.
	 */
	public void setClassMaxValue(double classMaxValue) {
		this.classMaxValue = classMaxValue;
	}

	/**
	 * Gets the label for this class break.
	 * 
	 * @return a String that represents the label for this class break.
	 */
	public String getLabel() {
		return label;
	}

	/**
	 * Sets the label for this class break.
	 * 
	 * @param label
	 *            a String that specifies the label for this class break.
	 */
	public void setLabel(String label) {
		this.label = label;
	}

	/**
	 * Gets the description for this class break.
	 * 
	 * @return a String that represents the description for this class break.
	 */
	public String getDescription() {
		return description;
	}

	/**
	 * Sets the description for this class break.
	 * 
	 * @param description
	 *            a String that specifies the description for this class break.
	 */
	public void setDescription(String description) {
		this.description = description;
	}

	/**
	 * Gets the symbol that will be used for graphics that have a value in this
	 * range for the field used by ClassBreaksRenderer.
	 * 
	 * @return a Symbol that will be used for graphics in this range.
	 */
	public Symbol getSymbol() {
		return symbol;
	}

	/**
	 * Sets the symbol that will be used for graphics that have a value in this
	 * range for the field used by ClassBreaksRenderer.
	 * 
	 * @param symbol
	 *            a Symbol that will be used for graphics in this range.
	 */
	public void setSymbol(Symbol symbol) {
		this.symbol = symbol;
	}

	/**
	 * Reads one break from a parser that must sit at the start of an object, else an
	 * EsriServiceException is thrown. Keys may come in any order, and a repeated key keeps its
	 * last value.
	 */
	public static ClassBreak fromJson(JsonParser jsonParser) throws IOException {
		ClassBreak classBreak = new ClassBreak();
		if (JsonSupport.isObjectStart(jsonParser) == false) {
			throw new EsriServiceException(
					"Unable to parse the Response for this ClassBreak.");
		}
		while (jsonParser.nextToken() != JsonToken.END_OBJECT) {
			String fieldname = jsonParser.getCurrentName();
			// Moves from the field name to its value; every branch below reads the current token
			// as that value.
			jsonParser.nextToken();
			if (("classMaxValue").equals(fieldname)) {
				classBreak.classMaxValue = jsonParser.getDoubleValue();
			} else if (("label").equals(fieldname)) {
				classBreak.label = jsonParser.getText();
			} else if (("description").equals(fieldname)) {
				classBreak.description = jsonParser.getText();
			} else if (("symbol").equals(fieldname)) {
				classBreak.symbol = SymbolHelper.createSymbol(jsonParser);
			} else {
				// For an unknown key holding an object or array, skipChildren jumps to its closing
				// token so the loop resumes at the next field name; scalars need no skipping.
				jsonParser.skipChildren();
			}
		}
		return classBreak;
	}

	public String toJson() throws IOException {
		StringWriter json_writer = new StringWriter();
		JsonGenerator jsonGen = JsonSupport.createGenerator(json_writer);
		jsonGen.writeStartObject();

		// A null label or description is written as JSON null; classMaxValue is always written,
		// 0.0 if never set.
		jsonGen.writeStringField("label", label);
		jsonGen.writeStringField("description", description);
		jsonGen.writeNumberField("classMaxValue", classMaxValue);

		if (symbol != null) {
			jsonGen.writeFieldName("symbol");
			// writeRaw bypasses the generator's value handling, so the colon after the field name
			// is written by hand and the symbol's own JSON is inserted as is.
			jsonGen.writeRaw(':');
			jsonGen.writeRaw(symbol.toJson());
		}

		jsonGen.writeEndObject();
		jsonGen.close();
		return json_writer.toString();
	}
}

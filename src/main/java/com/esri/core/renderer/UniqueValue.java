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
 * This class represents a unique value, which is used by UniqueValueRenderer to
 * define a Symbol that will be used by a feature with that unique value.
 */
public class UniqueValue {

	/**
	 * Default constructor
	 */
	public UniqueValue() {
	}

	/*
	 * Creates a unique value from its JSON node.
	 */
	public UniqueValue(JsonNode json) throws IOException {
		// A null node leaves every field null. Each key is read only when present.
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

			node = json.get("value");
			if (node != null) {
				// A numeric value is kept as its text, as fromJson does.
				value = new Object[] { node.isNull() ? null : node.asText() };
			}
		}

	}

	/**
	 * The attribute values this unique value stands for, one per field.
	 */
	Object[] value;

	/**
	 * Gets the attribute values of this unique value.
	 * 
	 * @return an array that holds the attribute values.
	 */
	public Object[] getValue() {
		// The array itself is returned, not a copy.
		return value;
	}

	/**
	 * Sets the attribute values of this unique value.
	 * 
	 * @param value
	 *            an array that holds the attribute values.
	 */
	public void setValue(Object[] value) {
		// Stored by reference; later changes to the caller's array show up here.
		this.value = value;
	}

	String label;
	String description;

	/**
	 * Gets the label for this unique value.
	 * 
	 * @return a String that represents the label for this unique value.
	 */
	public String getLabel() {
		return label;
	}

	/**
	 * Sets the label for this unique value.
	 * 
	 * @param label
	 *            a String that specifies the label for this unique value.
	 */
	public void setLabel(String label) {
		this.label = label;
	}

	/**
	 * Gets the description for this unique value.
	 * 
	 * @return a String that represents the description for this unique value.
	 */
	public String getDescription() {
		return description;
	}

	/**
	 * Sets the description for this unique value.
	 * 
	 * @param description
	 *            a String that specifies the description for this unique value.
	 */
	public void setDescription(String description) {
		this.description = description;
	}

	Symbol symbol;

	/**
	 * Gets the symbol that will be used for a feature in case this's value
	 * attribute matches the feature attribute.
	 * 
	 * @return a Symbol instance that represents the possible symbol for this
	 *         unique value.
	 */
	public Symbol getSymbol() {
		return symbol;
	}

	/**
	 * Sets the symbol that will be used for a feature in case this value
	 * attribute matches the feature attribute.
	 * 
	 * @param symbol
	 *            a Symbol that represents the possible symbol for this unique
	 *            value.
	 */
	public void setSymbol(Symbol symbol) {
		this.symbol = symbol;
	}

	/**
	 * Reads one unique value from a parser that must sit at the start of an object, else an
	 * EsriServiceException is thrown. Unknown keys are skipped together with any nested object or
	 * array.
	 */
	public static UniqueValue fromJson(JsonParser jsonParser) throws IOException {
		UniqueValue uniqueValue = new UniqueValue();
		if (JsonSupport.isObjectStart(jsonParser) == false) {
			throw new EsriServiceException(
					"Unable to parse the Response for this UniqueValue.");
		}
		while (jsonParser.nextToken() != JsonToken.END_OBJECT) {
			String fieldname = jsonParser.getCurrentName();
			// Moves from the field name to its value before any branch reads it.
			jsonParser.nextToken();
			if (("value").equals(fieldname)) {
				// The whole text becomes a single element; it is not split into one value per
				// field.
				uniqueValue.value = new Object[] { jsonParser.getText() };
			} else if (("label").equals(fieldname)) {
				uniqueValue.label = jsonParser.getText();
			} else if (("description").equals(fieldname)) {
				uniqueValue.description = jsonParser.getText();
			} else if (("symbol").equals(fieldname)) {
				uniqueValue.symbol = SymbolHelper.createSymbol(jsonParser);
			} else
				jsonParser.skipChildren();

		}
		return uniqueValue;
	}

	/**
	 * The fields string and the values are handed to JsonSupport.joinValues to build the single
	 * value string. The key is left out when that call returns null.
	 */
	public String toJson(String fields) throws IOException {
		StringWriter json_writer = new StringWriter();
		JsonGenerator jsonGen = JsonSupport.createGenerator(json_writer);
		jsonGen.writeStartObject();

		jsonGen.writeStringField("label", label);
		jsonGen.writeStringField("description", description);

		String v = JsonSupport.joinValues(value, fields);
		if (v != null)
			jsonGen.writeStringField("value", v);

		if (symbol != null) {
			jsonGen.writeFieldName("symbol");
			// The symbol's JSON is written raw, so the colon after the field name is added by
			// hand.
			jsonGen.writeRaw(':');
			jsonGen.writeRaw(symbol.toJson());
		}

		jsonGen.writeEndObject();
		jsonGen.close();
		return json_writer.toString();
	}

}

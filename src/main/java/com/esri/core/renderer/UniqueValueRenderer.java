/*
 * Chooses a symbol for each graphic by matching its attribute values against a list of unique
 * values, and reads and writes that setup as JSON. The JSON constructor fills the three field
 * names, the delimiter, the default symbol and the unique value list. getSymbol then reads the
 * graphic's attributes for the non-null fields, and toJson writes the same members back. Matching
 * and output both use the one delimiter field, so they agree with what was read.
 */
package com.esri.core.renderer;

import com.esri.android.io.IoHelper;
import com.esri.core.internal.util.JsonSupport;
import com.esri.core.map.Graphic;
import com.esri.core.symbol.Symbol;

import java.io.IOException;
import java.io.StringWriter;
import java.util.ArrayList;
import java.util.List;

import org.codehaus.jackson.JsonGenerator;
import org.codehaus.jackson.JsonNode;

/**
 * A renderer that picks a symbol by the values of up to three attribute fields. The values of a
 * graphic are joined with the field delimiter and compared with each unique value; a graphic that
 * matches none gets the default symbol.
 */
public class UniqueValueRenderer implements Renderer<Graphic> {

	private static final long serialVersionUID = 1L;

	/**
	 * The rendering type.
	 */
	public final static String TYPE = "uniqueValue";

	/**
	 * Slots for field1 to field3; a slot stays null when its member is absent, and null slots are
	 * skipped both when matching and when writing.
	 */
	String[] fields = new String[3];
	String fieldDelimiter = ",";
	Symbol defaultSymbol;
	List<UniqueValue> uniqueValueInfos = new ArrayList<UniqueValue>();

	/*
	 * Creates a renderer from its JSON node. The unique values are read with UniqueValue.fromJson,
	 * which keeps numeric values as their text.
	 */
	public UniqueValueRenderer(JsonNode json) throws IOException {
		for (int i = 0; i < fields.length; i++)
			fields[i] = JsonSupport.readString(json, "field" + (i + 1));
		// The delimiter keeps its default comma unless the JSON names one.
		String delimiter = JsonSupport.readString(json, "fieldDelimiter");
		if (delimiter != null)
			fieldDelimiter = delimiter;
		JsonNode node = json.get("defaultSymbol");
		if (node != null && node.isObject())
			defaultSymbol = IoHelper.parseSymbol(node);
		node = json.get("uniqueValueInfos");
		if (node != null && node.isArray()) {
			for (JsonNode info : node)
				uniqueValueInfos.add(UniqueValue.fromJson(info.traverse()));
		}
	}

	@Override
	public Symbol getSymbol(Graphic graphic) {
		// Values are taken in field order, so field1's value always comes first in the joined key.
		List<Object> values = new ArrayList<Object>();
		for (String field : fields) {
			if (field != null)
				values.add(graphic.getAttributeValue(field));
		}
		String key = JsonSupport.joinValues(values.toArray(), fieldDelimiter);
		// Both sides go through the same joinValues call and delimiter, so a match is decided on
		// the joined text alone; entries are tried in list order and the first match wins, so a
		// later duplicate is never returned.
		for (UniqueValue uniqueValue : uniqueValueInfos) {
			if (key.equals(JsonSupport.joinValues(uniqueValue.getValue(), fieldDelimiter)))
				return uniqueValue.getSymbol();
		}
		// No match returns the default symbol, which is null when the JSON had no defaultSymbol
		// object.
		return defaultSymbol;
	}

	@Override
	public String toJson() throws IOException {
		StringWriter writer = new StringWriter();
		JsonGenerator jsonGen = JsonSupport.createGenerator(writer);
		jsonGen.writeStartObject();
		JsonSupport.writeString(jsonGen, "type", TYPE);
		for (int i = 0; i < fields.length; i++) {
			if (fields[i] != null)
				JsonSupport.writeString(jsonGen, "field" + (i + 1), fields[i]);
		}
		JsonSupport.writeString(jsonGen, "fieldDelimiter", fieldDelimiter);
		if (defaultSymbol != null) {
			jsonGen.writeFieldName("defaultSymbol");
			jsonGen.writeRawValue(defaultSymbol.toJson());
		}
		// The array is always written, and it is empty when there are no unique values.
		jsonGen.writeArrayFieldStart("uniqueValueInfos");
		for (UniqueValue uniqueValue : uniqueValueInfos)
			jsonGen.writeRawValue(uniqueValue.toJson(fieldDelimiter));
		jsonGen.writeEndArray();
		jsonGen.writeEndObject();
		jsonGen.close();
		return writer.toString();
	}
}

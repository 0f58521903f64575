/*
 * Static helpers that connect the SDK's types to Jackson: they create parsers and generators, read
 * members of JsonNode trees with defaults, convert between ARGB ints and [r,g,b,a] arrays, and
 * parse or write symbols, renderers, geometries and graphics. All parsers and generators come from
 * one MappingJsonFactory, and the shared ObjectMapper uses that same factory, so a parser made
 * here can be read into a tree and a generator made here can write attribute objects of any type.
 * Most readers take a node and a member name and fall back to a default when the member is missing
 * or of the wrong kind.
 */
package com.esri.core.internal.util;

import com.esri.core.geometry.Geometry;
import com.esri.core.geometry.GeometryEngine;
import com.esri.core.geometry.MapGeometry;
import com.esri.core.geometry.SpatialReference;
import com.esri.core.map.FeatureTemplate;
import com.esri.core.map.Graphic;
import com.esri.core.renderer.Renderer;
import com.esri.core.symbol.Symbol;
import com.esri.core.symbol.SymbolHelper;

import java.io.IOException;
import java.io.InputStream;
import java.io.StringWriter;
import java.io.Writer;
import java.lang.reflect.InvocationTargetException;
import java.util.Map;

import org.codehaus.jackson.JsonFactory;
import org.codehaus.jackson.JsonGenerator;
import org.codehaus.jackson.JsonNode;
import org.codehaus.jackson.JsonParser;
import org.codehaus.jackson.JsonToken;
import org.codehaus.jackson.map.MappingJsonFactory;
import org.codehaus.jackson.map.ObjectMapper;

/**
 * Reading and writing of the JSON forms used throughout the SDK: parsers and generators, Esri
 * colors ([r,g,b,a]), fonts, and the symbol, renderer, geometry and graphic payloads.
 */
public final class JsonSupport {

	/**
	 * Parsers made here carry an ObjectMapper, so they can read trees and objects.
	 */
	public static final JsonFactory jsonFactory = new MappingJsonFactory();

	/**
	 * Used by readTree; built on the same factory as the parsers created here.
	 */
	private static final ObjectMapper mapper = new ObjectMapper(jsonFactory);

	private JsonSupport() {
	}

	/**
	 * The parser is not advanced; the first nextToken() gives the first token.
	 */
	public static JsonParser createParser(String json) throws IOException {
		return jsonFactory.createJsonParser(json);
	}

	public static JsonParser createParser(InputStream in) throws IOException {
		return jsonFactory.createJsonParser(in);
	}

	public static JsonGenerator createGenerator(Writer writer) throws IOException {
		return jsonFactory.createJsonGenerator(writer);
	}

	/**
	 * Tells whether the parser sits on the start of an object. A fresh parser, with no current
	 * token yet, is first moved to its first token.
	 */
	public static boolean isObjectStart(JsonParser parser) throws IOException {
		// Without this step, a parser fresh from createParser would report a null token and be
		// taken for a non-object.
		if (parser.getCurrentToken() == null)
			parser.nextToken();
		return parser.getCurrentToken() == JsonToken.START_OBJECT;
	}

	/**
	 * Reads the value at the parser (moving a fresh parser to its first token) into a tree.
	 */
	public static JsonNode readTree(JsonParser parser) throws IOException {
		return mapper.readTree(parser);
	}

	/**
	 * The text of a scalar member, or null when the member is absent, null or a container.
	 */
	public static String readString(JsonNode node, String name) {
		JsonNode value = node == null ? null : node.get(name);
		// isValueNode() is false for objects and arrays, so {"a":{}} gives null for "a"; a number
		// gives its text, so 5 gives "5".
		if (value == null || value.isNull() || !value.isValueNode())
			return null;
		return value.asText();
	}

	public static int readInt(JsonNode node, String name, int defaultValue) {
		JsonNode value = node == null ? null : node.get(name);
		// A string such as "5" is not a number node and gives the default.
		return value != null && value.isNumber() ? value.getIntValue() : defaultValue;
	}

	/**
	 * Reads an Esri color [r,g,b,a] as an Android ARGB int. An array of three takes alpha 255.
	 */
	public static int readColor(JsonNode node, String name, int defaultValue) {
		JsonNode value = node == null ? null : node.get(name);
		if (value == null || !value.isArray() || value.size() < 3)
			return defaultValue;
		// An array of three takes alpha 255; entries after the fourth are ignored.
		int alpha = value.size() > 3 ? value.get(3).getIntValue() : 255;
		// Each channel is masked to 8 bits before it is shifted into place, so [255,0,0,128] gives
		// 0x80FF0000.
		return (alpha & 0xFF) << 24 | (value.get(0).getIntValue() & 0xFF) << 16
				| (value.get(1).getIntValue() & 0xFF) << 8 | (value.get(2).getIntValue() & 0xFF);
	}

	/**
	 * Reads the "size" member of the font object under the given name.
	 */
	public static float readFontSize(JsonNode node, String name, float defaultValue) {
		JsonNode font = node == null ? null : node.get(name);
		JsonNode size = font == null ? null : font.get("size");
		// A missing font, or one without a numeric size, gives the default; the double is narrowed
		// to float.
		return size != null && size.isNumber() ? (float) size.getDoubleValue() : defaultValue;
	}

	public static void writeString(JsonGenerator generator, String name, String value)
			throws IOException {
		generator.writeStringField(name, value);
	}

	public static void writeInt(JsonGenerator generator, String name, int value) throws IOException {
		generator.writeNumberField(name, value);
	}

	public static void writeFloat(JsonGenerator generator, String name, float value)
			throws IOException {
		generator.writeNumberField(name, value);
	}

	/**
	 * Writes an Android ARGB int as the Esri color [r,g,b,a].
	 */
	public static void writeColor(JsonGenerator generator, String name, int color) throws IOException {
		generator.writeArrayFieldStart(name);
		// Writes red, green, blue and then alpha, the reverse of the int's layout, so 0x80FF0000
		// gives [255,0,0,128], which readColor turns back into the same int.
		generator.writeNumber((color >> 16) & 0xFF);
		generator.writeNumber((color >> 8) & 0xFF);
		generator.writeNumber(color & 0xFF);
		// The unsigned shift gives 0 to 255 even when the top bit is set, as it is for any alpha
		// of 128 or more.
		generator.writeNumber((color >>> 24) & 0xFF);
		generator.writeEndArray();
	}

	/**
	 * Writes the font object {"size":n} under the given name.
	 */
	public static void writeFontSize(JsonGenerator generator, String name, float size)
			throws IOException {
		generator.writeObjectFieldStart(name);
		generator.writeNumberField("size", size);
		generator.writeEndObject();
	}

	/**
	 * Joins the values with the delimiter, for example {"a", 1} and "," give "a,1". Null values
	 * give null.
	 */
	public static String joinValues(Object[] values, String fieldDelimiter) {
		return values == null ? null : ArrayUtils.join(values, fieldDelimiter);
	}

	/**
	 * The tool that draws a geometry of the given type.
	 */
	public static FeatureTemplate.DRAWING_TOOL toDrawingTool(Geometry.Type type) {
		if (type == null)
			return FeatureTemplate.DRAWING_TOOL.NONE;
		// Multipoints get the point tool, envelopes the polygon tool, and every other type NONE.
		switch (type) {
		case POINT:
		case MULTIPOINT:
			return FeatureTemplate.DRAWING_TOOL.POINT;
		case LINE:
		case POLYLINE:
			return FeatureTemplate.DRAWING_TOOL.LINE;
		case ENVELOPE:
		case POLYGON:
			return FeatureTemplate.DRAWING_TOOL.POLYGON;
		default:
			return FeatureTemplate.DRAWING_TOOL.NONE;
		}
	}

	public static MapGeometry parseMapGeometry(JsonParser parser) throws IOException {
		return GeometryEngine.jsonToGeometry(parser);
	}

	/**
	 * Reads the object at the parser into the map: text, numbers, booleans and nulls are kept,
	 * nested objects and arrays are skipped. The parser ends on the object's END_OBJECT. A value
	 * that is not an object (such as null) adds nothing.
	 */
	public static void parseMap(JsonParser parser, Map<String, Object> map) throws IOException {
		// A fresh parser is advanced first; a value that is not an object leaves the parser on
		// that value.
		if (!isObjectStart(parser))
			return;
		while (parser.nextToken() != JsonToken.END_OBJECT) {
			String name = parser.getCurrentName();
			JsonToken t = parser.nextToken();
			// Integers keep the type Jackson's getNumberValue gives, which may be Integer, Long or
			// BigInteger by size, while decimals are always stored as Double.
			if (t == JsonToken.VALUE_STRING)
				map.put(name, parser.getText());
			else if (t == JsonToken.VALUE_NUMBER_INT)
				map.put(name, parser.getNumberValue());
			else if (t == JsonToken.VALUE_NUMBER_FLOAT)
				map.put(name, Double.valueOf(parser.getDoubleValue()));
			else if (t == JsonToken.VALUE_TRUE || t == JsonToken.VALUE_FALSE)
				map.put(name, Boolean.valueOf(parser.getBooleanValue()));
			else if (t == JsonToken.VALUE_NULL)
				map.put(name, null);
			else
				parser.skipChildren();
		}
	}

	public static Symbol parseSymbol(JsonParser parser) {
		return SymbolHelper.createSymbol(parser);
	}

	/**
	 * Builds the renderer named by the JSON "type": "simple" gives SimpleRenderer, "classBreaks"
	 * ClassBreaksRenderer, "uniqueValue" UniqueValueRenderer, through their JsonNode
	 * constructors. A JSON null gives null; an unknown type throws ClassNotFoundException.
	 */
	public static Renderer<?> parseRenderer(JsonParser parser) throws IOException,
			ClassNotFoundException, IllegalAccessException, InstantiationException,
			NoSuchMethodException, InvocationTargetException {
		JsonNode node = readTree(parser);
		// An array or scalar also gives null, not only a JSON null.
		if (node == null || !node.isObject())
			return null;
		String type = readString(node, "type");
		if (type == null || type.length() == 0)
			throw new ClassNotFoundException("Renderer without a type");
		// The type's first letter is upper-cased and "Renderer" appended, in Renderer's package,
		// so "classBreaks" gives ClassBreaksRenderer; any type naming such a class with a JsonNode
		// constructor is accepted.
		String className = Renderer.class.getPackage().getName() + "."
				+ Character.toUpperCase(type.charAt(0)) + type.substring(1) + "Renderer";
		// Reflection failures surface as the checked exceptions in the signature; an exception
		// thrown by the constructor arrives wrapped in InvocationTargetException.
		return (Renderer<?>) Class.forName(className).getConstructor(JsonNode.class).newInstance(node);
	}

	public static Graphic parseGraphic(JsonParser parser) throws IOException {
		return Graphic.fromJson(parser);
	}

	/**
	 * Writes {"geometry":...,"attributes":{...}}. The geometry is written in the given spatial
	 * reference, or in the graphic's own when none is given.
	 */
	public static String graphicToJson(Graphic graphic, SpatialReference sr) throws IOException {
		StringWriter writer = new StringWriter();
		// The generator comes from the mapping factory, so writeObjectField below can serialize
		// attribute values of any type the ObjectMapper handles.
		JsonGenerator generator = createGenerator(writer);
		generator.writeStartObject();
		// A graphic without a geometry gets no geometry member; the attributes object is always
		// written, and is empty when the graphic has no attributes.
		if (graphic.getGeometry() != null) {
			generator.writeFieldName("geometry");
			// geometryToJson returns JSON text, which writeRawValue inserts as it is instead of
			// quoting it as a string.
			generator.writeRawValue(GeometryEngine.geometryToJson(
					sr != null ? sr : graphic.getSpatialReference(), graphic.getGeometry()));
		}
		generator.writeObjectFieldStart("attributes");
		for (Map.Entry<String, Object> entry : graphic.getAttributes().entrySet())
			generator.writeObjectField(entry.getKey(), entry.getValue());
		generator.writeEndObject();
		generator.writeEndObject();
		// Closing flushes the generator's buffer into the StringWriter; without it the returned
		// text could be cut short.
		generator.close();
		return writer.toString();
	}
}

/*
 * Checks that a Graphic read from JSON keeps its geometry, spatial reference, symbol, draw order
 * and typed attributes, and that InfoTemplate fills its ${NAME} placeholders from those
 * attributes. The tests feed JSON text through the parse and parser helpers into Graphic.fromJson,
 * then write the graphic back with JsonSupport.graphicToJson and read it again. They also cover
 * plain constructed graphics and a top-level array that reads as no graphic.
 */
package com.esri.core.map;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.esri.core.geometry.Point;
import com.esri.core.internal.util.JsonSupport;
import com.esri.core.symbol.SimpleMarkerSymbol;

import java.util.LinkedHashMap;
import java.util.Map;

import org.codehaus.jackson.JsonParser;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class GraphicJsonTest {

	/**
	 * Reads one graphic from JSON text; parser has already moved onto the first token, which
	 * fromJson starts from.
	 */
	private static Graphic parse(String json) throws Exception {
		return Graphic.fromJson(parser(json));
	}

	@Test
	public void graphicFromJsonAndInfoTemplate() throws Exception {
		Graphic g = parse("{\"geometry\":{\"x\":1,\"y\":2,\"spatialReference\":{\"wkid\":4326}},"
				+ "\"attributes\":{\"NAME\":\"Main St\",\"POP\":1234},"
				+ "\"symbol\":{\"type\":\"esriSMS\",\"style\":\"esriSMSCircle\",\"color\":[0,0,0,255],\"size\":8},\"drawOrder\":3}");
		Point p = (Point) g.getGeometry();
		assertEquals(1, p.getX(), 0);
		assertEquals(2, p.getY(), 0);
		assertEquals(4326, g.getSpatialReference().getID());
		assertTrue(g.getSymbol() instanceof SimpleMarkerSymbol);
		assertEquals(3, g.getDrawOrder());

		InfoTemplate template = new InfoTemplate("T ${NAME}", "Pop: ${POP}");
		assertEquals("T Main St", template.getTitle(g));
		// The POP attribute 1234 appears as 1,234, so an integer attribute is formatted with a
		// digit separator when it fills a placeholder.
		assertEquals("Pop: 1,234", template.getContent(g));

		// Writes the graphic out and reads it back through a fresh parser, then compares a
		// coordinate, the wkid and the whole attribute map.
		Graphic back = JsonSupport.parseGraphic(parser(JsonSupport.graphicToJson(g, null)));
		assertEquals(p.getX(), ((Point) back.getGeometry()).getX(), 0);
		assertEquals(4326, back.getSpatialReference().getID());
		assertEquals(g.getAttributes(), back.getAttributes());
	}

	@Test
	public void templateFieldNamesWithRegexCharacters() {
		Map<String, Object> attributes = new LinkedHashMap<String, Object>();
		attributes.put("POP (2010)", 5);
		attributes.put("A[1]", "x");
		Graphic g = new Graphic(null, null, attributes, null);
		// Field names holding brackets and parentheses must match literally, so "${A[1]}" gives x
		// and "${POP (2010)}" gives 5.
		InfoTemplate template = new InfoTemplate("T ${A[1]}", "${POP (2010)} ${A[1]}");
		assertEquals("T x", template.getTitle(g));
		assertEquals("5 x", template.getContent(g));
	}

	/**
	 * Calls nextToken once before returning, so callers get a parser placed on START_OBJECT or
	 * START_ARRAY and not before the first token.
	 */
	private static JsonParser parser(String json) throws Exception {
		JsonParser parser = JsonSupport.createParser(json);
		parser.nextToken();
		return parser;
	}

	@Test
	public void attributeRules() throws Exception {
		Graphic parsed = parse("{\"attributes\":{\"I\":7,\"L\":12345678901,\"D\":2.5,\"B\":true,\"N\":null,"
				+ "\"O\":{\"x\":[1]},\"A\":[1,2],\"S\":\"s\"},\"drawOrder\":4}");
		assertEquals(4, parsed.getDrawOrder());
		Map<String, Object> attributes = parsed.getAttributes();
		assertEquals(Integer.valueOf(7), attributes.get("I"));
		// 12345678901 is beyond the int range, so it is kept as a Long, while 7 stays an Integer.
		assertEquals(Long.valueOf(12345678901L), attributes.get("L"));
		assertEquals(Double.valueOf(2.5), attributes.get("D"));
		assertEquals(Boolean.TRUE, attributes.get("B"));
		assertTrue(attributes.containsKey("N") && attributes.get("N") == null);
		// Nested objects and arrays are dropped from the attributes, whereas a JSON null keeps its
		// key with a null value.
		assertFalse(attributes.containsKey("O") || attributes.containsKey("A"));
		assertEquals("s", attributes.get("S"));

		Map<String, Object> withUid = new LinkedHashMap<String, Object>();
		withUid.put("A", 1);
		// The internalGraphicUniqueID entry becomes the graphic's uid and is not counted as an
		// attribute name, which leaves only A.
		withUid.put("internalGraphicUniqueID", 5);
		Graphic g = new Graphic(null, null, withUid, null);
		assertEquals(5, g.getUid());
		assertEquals(1, g.getAttributeNames().length);

		// A top-level array is not a graphic, so fromJson gives null and throws nothing.
		assertNull(parse("[]"));
	}
}

/*
 * Checks that simple, class-breaks and unique-value renderers read from JSON choose the expected
 * symbol for each graphic, both before and after being written back with toJson. Each marker is
 * told apart by its size, so the size of the symbol a renderer returns shows which entry matched.
 * The tests also cover inclusive break maxima, missing fields, multi-field unique values joined by
 * a delimiter, JSON null and unknown renderer types.
 */
package com.esri.core.renderer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import com.esri.core.internal.util.JsonSupport;
import com.esri.core.map.Graphic;
import com.esri.core.symbol.SimpleMarkerSymbol;
import com.esri.core.symbol.Symbol;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

import org.codehaus.jackson.map.ObjectMapper;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class RendererJsonTest {

	/**
	 * Builds a circle marker whose size serves as its tag; size() reads it back to show which
	 * symbol a renderer picked.
	 */
	private static String marker(int size) {
		return "{\"type\":\"esriSMS\",\"style\":\"esriSMSCircle\",\"color\":[0,0,0,255],\"size\":" + size + "}";
	}

	private static Renderer<Graphic> parse(String json) throws Exception {
		// parseRenderer is read here as a renderer of graphics, and the cast is unchecked.
		@SuppressWarnings("unchecked")
		Renderer<Graphic> renderer = (Renderer<Graphic>) JsonSupport.parseRenderer(JsonSupport.createParser(json));
		return renderer;
	}

	private static Graphic graphic(String field, Object value) {
		// The graphic carries only the single attribute given, so any other field is missing from
		// it.
		return new Graphic(null, null, Collections.<String, Object> singletonMap(field, value), null);
	}

	private static float size(Symbol symbol) {
		return ((SimpleMarkerSymbol) symbol).getSize();
	}

	@Test
	public void renderersFromJsonAndBackGiveSymbolsForGraphics() throws Exception {
		Renderer<Graphic> simple = parse("{\"type\":\"simple\",\"symbol\":" + marker(5) + "}");
		Renderer<Graphic> classBreaks = parse("{\"type\":\"classBreaks\",\"field\":\"POP\",\"minValue\":0,"
				+ "\"classBreakInfos\":[{\"classMaxValue\":10,\"symbol\":" + marker(1) + "},{\"classMaxValue\":20,\"symbol\":" + marker(2) + "}],\"defaultSymbol\":" + marker(8) + "}");
		Renderer<Graphic> uniqueValue = parse("{\"type\":\"uniqueValue\",\"field1\":\"T\",\"defaultSymbol\":" + marker(9)
				+ ",\"uniqueValueInfos\":[{\"value\":\"a\",\"symbol\":" + marker(3) + "},{\"value\":7,\"symbol\":" + marker(4) + "}]}");

		// The first pass checks the renderers read from the test JSON, and the second checks the
		// same renderers after each was written with toJson and read again.
		for (int pass = 0; pass < 2; pass++) {
			assertEquals(5f, size(simple.getSymbol(graphic("X", 1))), 0);
			// From a minimum of 0, 5 falls in the first break (up to 10), 15.5 in the second (up
			// to 20), and 31 is above both, so it takes the default symbol of size 8.
			assertEquals(1f, size(classBreaks.getSymbol(graphic("POP", 5))), 0);
			assertEquals(2f, size(classBreaks.getSymbol(graphic("POP", 15.5))), 0);
			assertEquals(8f, size(classBreaks.getSymbol(graphic("POP", 31))), 0);
			assertEquals(3f, size(uniqueValue.getSymbol(graphic("T", "a"))), 0);
			// "z" matches neither unique value, so the default symbol of size 9 is used.
			assertEquals(9f, size(uniqueValue.getSymbol(graphic("T", "z"))), 0);
			// and back: each renderer read again from its own JSON answers the same
			simple = parse(simple.toJson());
			classBreaks = parse(classBreaks.toJson());
			uniqueValue = parse(uniqueValue.toJson());
		}
	}

	@Test
	public void rendererRules() throws Exception {
		Renderer<Graphic> classBreaks = parse("{\"type\":\"classBreaks\",\"field\":\"POP\",\"classBreakInfos\":["
				+ "{\"classMaxValue\":10,\"symbol\":" + marker(1) + "},{\"classMaxValue\":20,\"symbol\":" + marker(2) + "}]}");
		// a break covers values up to and including its maximum
		assertEquals(1f, size(classBreaks.getSymbol(graphic("POP", 10))), 0);
		// With no default symbol, a value above every break or a graphic without the field gives
		// null.
		assertNull(classBreaks.getSymbol(graphic("POP", 31)));
		assertNull(classBreaks.getSymbol(graphic("OTHER", 1)));

		// a numeric unique value matches the attribute's text
		Renderer<Graphic> uniqueValue = parse("{\"type\":\"uniqueValue\",\"field1\":\"T\",\"field2\":\"U\",\"fieldDelimiter\":\"|\","
				+ "\"uniqueValueInfos\":[{\"value\":\"7|b\",\"symbol\":" + marker(4) + "}]}");
		Map<String, Object> attributes = new HashMap<String, Object>();
		attributes.put("T", 7);
		attributes.put("U", "b");
		// T=7 and U="b" are joined with the "|" delimiter into "7|b", which matches the entry;
		// changing U to "c" matches nothing.
		assertEquals(4f, size(uniqueValue.getSymbol(new Graphic(null, null, attributes, null))), 0);
		attributes.put("U", "c");
		assertNull(uniqueValue.getSymbol(new Graphic(null, null, attributes, null)));
		// A numeric JSON value is kept as its text, "7".
		assertEquals("7", new UniqueValue(new ObjectMapper().readTree("{\"value\":7}")).getValue()[0]);

		// JSON null reads as no renderer.
		assertNull(JsonSupport.parseRenderer(JsonSupport.createParser("null")));
		try {
			// An unknown type makes parseRenderer throw ClassNotFoundException.
			parse("{\"type\":\"heatmap\"}");
			throw new AssertionError("an unknown renderer type must fail");
		} catch (ClassNotFoundException expected) {
		}
	}
}

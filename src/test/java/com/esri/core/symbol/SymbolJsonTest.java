/*
 * Checks that SymbolHelper.createSymbol reads marker, line, fill, text and picture symbols from
 * JSON. Each symbol must write back to JSON that reads as an equal symbol, and copy must make a
 * distinct but equal object. Colors arrive as [red, green, blue, alpha] arrays and come out as
 * ARGB ints. JSON with an unknown or missing type, or an array, reads as null.
 */
package com.esri.core.symbol;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.esri.core.internal.util.JsonSupport;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class SymbolJsonTest {

	private static Symbol parse(String json) throws Exception {
		return SymbolHelper.createSymbol(JsonSupport.createParser(json));
	}

	@Test
	public void symbolsFromJsonAndBackCopiesAndEquality() throws Exception {
		SimpleMarkerSymbol marker = (SimpleMarkerSymbol) parse("{\"type\":\"esriSMS\",\"style\":\"esriSMSSquare\","
				+ "\"color\":[0,0,255,255],\"size\":12,\"angle\":30,\"outline\":{\"type\":\"esriSLS\",\"color\":[1,2,3,128],\"width\":1.5}}");
		assertEquals(SimpleMarkerSymbol$STYLE.SQUARE, marker.getStyle());
		// [0,0,255,255] is packed with alpha in the high byte: alpha FF, red 00, green 00, blue FF
		// gives 0xFF0000FF.
		assertEquals(0xFF0000FF, marker.getColor());
		// A marker's width follows its size of 12.
		assertEquals(12f, marker.getWidth(), 0);
		// [1,2,3,128] gives alpha 0x80 followed by 01, 02, 03.
		assertEquals(0x80010203, marker.getOutline().getColor());

		SimpleLineSymbol line = (SimpleLineSymbol) parse("{\"type\":\"esriSLS\",\"style\":\"esriSLSDash\",\"color\":[255,0,0,255],\"width\":2}");
		assertEquals(SimpleLineSymbol$STYLE.DASH, line.getStyle());
		assertEquals(2f, line.getWidth(), 0);

		SimpleFillSymbol fill = (SimpleFillSymbol) parse("{\"type\":\"esriSFS\",\"style\":\"esriSFSSolid\",\"color\":[10,20,30,40],"
				+ "\"outline\":{\"type\":\"esriSLS\",\"style\":\"esriSLSSolid\",\"color\":[0,0,0,255],\"width\":1}}");
		assertTrue(fill.getOutline() instanceof SimpleLineSymbol);
		// [10,20,30,40] puts alpha 40 (0x28) first, then 10, 20, 30 as 0x0A, 0x14, 0x1E.
		assertEquals(0x280A141E, fill.getColor());

		TextSymbol text = (TextSymbol) parse("{\"type\":\"esriTS\",\"text\":\"Hi\",\"font\":{\"size\":12},\"color\":[0,0,0,255],"
				+ "\"horizontalAlignment\":\"center\",\"xoffset\":3}");
		assertEquals(12f, text.getSize(), 0);
		// A text symbol's size and width both come from the font size of 12.
		assertEquals(12f, text.getWidth(), 0);
		assertEquals(TextSymbol$HorizontalAlignment.CENTER, text.getHorizontalAlignment());

		PictureMarkerSymbol picture = (PictureMarkerSymbol) parse("{\"type\":\"esriPMS\",\"url\":\"a.png\","
				+ "\"imageData\":\"AAECAwQ=\",\"contentType\":\"image/png\",\"width\":19,\"height\":20}");
		assertEquals(20f, picture.getHeight(), 0);
		// The base64 image data is written back exactly as it was read.
		assertTrue(picture.toJson().contains("\"imageData\":\"AAECAwQ=\""));

		for (Symbol symbol : new Symbol[] { marker, line, fill, text, picture,
				new SimpleMarkerSymbol(0xFF00FF00, 9, SimpleMarkerSymbol$STYLE.X) }) {
			// The JSON is the assertion message, so a failing round trip shows the text that was
			// written.
			assertEquals(symbol.toJson(), symbol, parse(symbol.toJson()));
			Symbol copy = symbol.copy();
			assertEquals(symbol, copy);
			assertNotSame(symbol, copy);
		}

		// deep copies: the copy's outline is its own
		SimpleFillSymbol fillCopy = (SimpleFillSymbol) fill.copy();
		// Changing the copy's outline color leaves the original's outline at 0xFF000000 (from
		// [0,0,0,255]), proving the outline was copied and not shared.
		fillCopy.getOutline().setColor(0);
		assertNotEquals(fill, fillCopy);
		assertEquals(0xFF000000, fill.getOutline().getColor());
	}

	@Test
	public void symbolsWithoutStyleWriteTheirJson() throws Exception {
		SimpleFillSymbol fill = (SimpleFillSymbol) parse("{\"type\":\"esriSFS\",\"color\":[10,20,30,40]}");
		// A fill with no style in its JSON reads as SOLID and then round-trips.
		assertEquals(SimpleFillSymbol$STYLE.SOLID, fill.getStyle());
		Symbol marker = parse("{\"type\":\"esriSMS\",\"style\":\"esriSMSStar\",\"color\":[0,0,0,255],\"size\":8}");
		for (Symbol symbol : new Symbol[] { fill, marker }) {
			assertEquals(symbol, parse(symbol.toJson()));
		}
	}

	@Test
	public void unreadableSymbolsGiveNull() throws Exception {
		// An unknown type, a missing type and a top-level array each give null rather than an
		// exception.
		assertNull(parse("{\"type\":\"esriXYZ\",\"color\":[0,0,0,255]}"));
		assertNull(parse("{\"color\":[0,0,0,255]}"));
		assertNull(parse("[1,2]"));
	}
}

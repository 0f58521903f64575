/*
 * Checks that legend entries, layer drawing info, labeling info and color-ramp symbols read from
 * JSON and write back without losing fields. Each case parses a literal and inspects a few values.
 * It then reparses its own toJson output or compares JSON trees node by node, so key order and
 * formatting do not matter.
 */
package com.esri.core.internal.value;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import com.esri.core.internal.util.JsonSupport;
import com.esri.core.map.Legend;
import com.esri.core.renderer.SimpleRenderer;

import org.codehaus.jackson.JsonNode;
import org.codehaus.jackson.JsonParser;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class DrawingInfoJsonTest {

	private static final String PNG_1X1 = "iVBORw0KGgoAAAANSUhEUgAAAAEAAAABCAYAAAAfFcSJAAAADUlEQVR42mP8z8BQDwAEhQGAhKmMIQAAAABJRU5ErkJggg==";

	private static JsonNode tree(String json) throws Exception {
		return JsonSupport.readTree(JsonSupport.createParser(json));
	}

	private static DrawingInfo parse(String json) throws Exception {
		JsonParser parser = JsonSupport.createParser(json);
		// DrawingInfo.parse expects the parser already on the object's START_OBJECT, hence the
		// single nextToken.
		parser.nextToken();
		return DrawingInfo.parse(parser);
	}

	@Test
	public void legendEntryFromLegendResponse() throws Exception {
		Legend legend = Legend.fromJson(JsonSupport.createParser("{\"label\":\"Cities\",\"url\":\"u\",\"imageData\":\"" + PNG_1X1
				+ "\",\"contentType\":\"image/png\",\"height\":20,\"values\":[\"a\",\"b\"]}"));
		assertEquals("Cities", legend.getLabel());
		assertEquals("image/png", legend.getContentType());
		assertNotNull(legend.getImage());
		assertEquals("[a, b]", legend.getValues().toString());
	}

	@Test
	public void drawingLabelingAndRampsFromJsonAndBack() throws Exception {
		String marker = "{\"type\":\"esriSMS\",\"style\":\"esriSMSCircle\",\"color\":[1,2,3,255],\"size\":6}";
		DrawingInfo info = parse("{\"renderer\":{\"type\":\"simple\",\"symbol\":" + marker + "},\"transparency\":20,"
				+ "\"labelingInfo\":[{\"labelExpression\":\"[NAME]\",\"symbol\":{\"type\":\"esriTS\",\"font\":{\"size\":9}},"
				+ "\"other\":{\"x\":[1]}},{\"where\":\"A > 1\"}],\"scaleSymbols\":true,\"showLabels\":true}");
		// The unknown "other" field is skipped, and an entry holding only a where clause still
		// counts, giving two.
		assertEquals(2, info.getLabelingInfo().length);
		assertTrue(info.isScaleSymbols() && info.isShowLabels());

		DrawingInfo back = parse(info.toJson());
		assertEquals(20, back.getTransparency());
		// The renderer survives the round trip equal to one built straight from the marker JSON.
		assertEquals(new SimpleRenderer(JsonSupport.parseSymbol(JsonSupport.createParser(marker))), back.getRenderer());
		assertTrue(back.isShowLabels());

		JsonNode layer = tree(new LayerInfoWithDrawing(3, info).toJson());
		// Wrapped as layer 3, the drawing info goes under drawingInfo, with a mapLayer source
		// carrying that id.
		assertEquals(tree("{\"type\":\"mapLayer\",\"mapLayerId\":3}"), layer.get("source"));
		assertEquals(20, layer.get("drawingInfo").get("transparency").getIntValue());

		RampSymbol ramp = new RampSymbol(tree("{\"type\":\"colorRamp\",\"baseSymbol\":" + marker + ",\"colorRamp\":{\"type\":\"multipart\","
				+ "\"colorRamps\":[{\"type\":\"algorithmic\",\"fromColor\":[255,0,0,255],\"toColor\":[0,0,255,128],"
				+ "\"algorithm\":\"esriHSVAlgorithm\"},{\"type\":\"algorithmic\",\"fromColor\":[0,0,0,255],\"toColor\":[9,9,9,255],"
				+ "\"algorithm\":\"esriCIELabAlgorithm\"}]}}"));
		JsonNode rampJson = tree(ramp.toJson());
		JsonNode first = rampJson.get("colorRamp").get("colorRamps").get(0);
		// The first of the two algorithmic ramps keeps its toColor alpha of 128 and its algorithm
		// name.
		assertEquals(tree("[0,0,255,128]"), first.get("toColor"));
		assertEquals("esriHSVAlgorithm", first.get("algorithm").getTextValue());
		// Reading the written JSON and writing it again gives the same tree, so the output is a
		// fixed point.
		assertEquals(rampJson, tree(new RampSymbol(rampJson).toJson()));
	}
}

/*
 * Drives a MessageProcessor taken from a MessageGroupLayer placed on a 400 by 400 Web Mercator
 * map. Messages built by MessageHelper add, move, restyle, highlight and remove graphics. Each
 * graphic lands in a GraphicsLayer named after its message type, and its point is projected from
 * the message's spatial reference into the map's. The tests also cover messages the processor
 * refuses, and the errors or empty results from a second processor on the same group and from a
 * missing dictionary folder.
 */
package com.esri.core.symbol.advanced;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.esri.android.map.GraphicsLayer;
import com.esri.android.map.Layer;
import com.esri.android.map.MapView;
import com.esri.android.map.ServedMap;
import com.esri.core.geometry.Envelope;
import com.esri.core.geometry.Point;
import com.esri.core.geometry.Polygon;
import com.esri.core.geometry.SpatialReference;
import com.esri.core.map.Graphic;
import com.esri.core.symbol.PictureMarkerSymbol;

import java.util.Arrays;
import java.util.Collections;
import java.util.Map;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class MessageProcessorTest {

	/**
	 * Both fields are rebuilt before each test, so graphics from one test never reach another.
	 */
	private MessageGroupLayer group;
	private MessageProcessor processor;

	@Before
	public void setUp() {
		// The group layer is added to the map before its processor is taken, so the processor
		// works against a map in wkid 102100.
		MapView map = ServedMap.layOut(new MapView(RuntimeEnvironment.getApplication(), SpatialReference.create(102100),
				new Envelope(-2e7, -2e7, 2e7, 2e7)), 400, 400);
		group = new MessageGroupLayer(SymbolDictionary$DictionaryType.MIL2525C, SymbolDictionaryTest.FOLDER);
		map.addLayer(group);
		processor = group.getMessageProcessor();
	}

	private static Message update(String id, double x, double y, String sic) {
		// Each update carries only a "sic" property and one control point given in wkid 4326.
		Map<String, Object> properties = Collections.<String, Object> singletonMap("sic", sic);
		return MessageHelper.create2525CUpdateMessage(id, "position_report", Arrays.asList(new Point(x, y)),
				properties, 4326);
	}

	private static void assertAt(double x, double y, Graphic graphic) {
		Point point = (Point) graphic.getGeometry();
		// A tolerance of 0.01 absorbs rounding in the projected coordinates.
		assertEquals(x, point.getX(), 0.01);
		assertEquals(y, point.getY(), 0.01);
	}

	@Test
	public void processesMessagesOntoGroupLayer() {
		assertArrayEquals(new String[] { "position_report", "spotrep" }, processor.getMessageTypesSupported());

		assertTrue(processor.processMessage(update("1", 10, 20, "SFGPUCI--------")));
		// Longitude 10 becomes 6378137 × 10π/180 ≈ 1113194.91 in Web Mercator, and latitude 20
		// becomes ≈ 2273030.93.
		assertAt(1113194.91, 2273030.93, processor.getGraphic("1"));
		assertTrue(processor.getGraphic("1").getSymbol() instanceof PictureMarkerSymbol);
		Layer[] layers = group.getLayers();
		// The first position_report message creates one layer named after that type.
		assertEquals(1, layers.length);
		assertEquals("position_report", layers[0].getName());
		GraphicsLayer graphics = (GraphicsLayer) layers[0];
		assertEquals(1, graphics.getGraphicIDs().length);

		// A second update with id "1" moves the same graphic, to x ≈ -1113194.91 for longitude
		// -10, and still leaves one graphic in the layer.
		assertTrue(processor.processMessage(update("1", -10, 0, "SFGPUCI--------")));
		assertAt(-1113194.91, 0, processor.getGraphic("1"));
		assertEquals(1, graphics.getGraphicIDs().length);

		// A remove message with a null type still finds the graphic by its id and takes it off the
		// layer.
		assertTrue(processor.processMessage(MessageHelper.create2525CRemoveMessage("1", null)));
		assertNull(processor.getGraphic("1"));
		assertEquals(0, graphics.getGraphicIDs().length);
	}

	@Test
	public void messageRulesAndErrorPaths() {
		// property names ignore case, also in a copy; a WKT names the control points' spatial reference
		Message message = MessageHelper.create2525CUpdateMessage("7", "Position_Report",
				Arrays.asList(new Point(1000, 2000)), Collections.<String, Object> emptyMap(),
				"PROJCS[\"WGS_1984_Web_Mercator_Auxiliary_Sphere\",GEOGCS[\"GCS_WGS_1984\"]]");
		Message copy = new Message(message);
		// The copy answers "_ACTION" and the message id property, which shows it kept the
		// properties set by create2525CUpdateMessage.
		assertEquals("update", copy.getProperty("_ACTION"));
		assertEquals("7", copy.getProperty(MessageHelper.MESSAGE_ID_PROPERTY_NAME));
		assertTrue(processor.processMessage(copy));
		assertAt(1000, 2000, processor.getGraphic("7"));
		// The message has no sic, so the graphic has no symbol.
		assertNull(processor.getGraphic("7").getSymbol());

		// an update of one property keeps the place and takes the symbol the code names; the message
		// made from the graphic is in the default message spatial reference and puts it back there
		assertTrue(processor.processMessage(MessageHelper.create2525CUpdateMessage("7", "sic", "shgpuca--------")));
		assertTrue(processor.getGraphic("7").getSymbol() instanceof PictureMarkerSymbol);
		Message back = processor.createMessageFrom("7");
		// createMessageFrom returns the point in wkid 4326, and reading it back projects it to
		// 1000, 2000 again.
		assertEquals(4326, back.getProperty("_wkid"));
		// The property is read as "SIC" although it was set as "sic".
		assertEquals("shgpuca--------", back.getProperty("SIC"));
		assertTrue(processor.processMessage(back));
		assertAt(1000, 2000, processor.getGraphic("7"));

		// a closed ring of control points is an area, in the layer of its type
		assertTrue(processor.processMessage(MessageHelper.create2525CUpdateMessage("8", "spotrep",
				Arrays.asList(new Point(0, 0), new Point(0, 1), new Point(1, 1), new Point(0, 0)),
				Collections.<String, Object> emptyMap())));
		assertTrue(processor.getGraphic("8").getGeometry() instanceof Polygon);
		// spotrep is a second type, so it gets a second layer.
		assertEquals(2, group.getLayers().length);

		assertTrue(processor.processMessage(MessageHelper.create2525CHighlightMessage("8", "spotrep", true)));
		// Highlight, remove and single-property update all return false for id "9", which no
		// graphic has.
		assertFalse(processor.processMessage(MessageHelper.create2525CHighlightMessage("9", "spotrep", true)));
		assertFalse(processor.processMessage(MessageHelper.create2525CRemoveMessage("9", "spotrep")));
		assertFalse(processor.processMessage(MessageHelper.create2525CUpdateMessage("9", "sic", "SFGPUCI--------")));
		Message weather = update("9", 1, 1, "SFGPUCI--------");
		// weather is not among the supported types, so the message is refused and no graphic "9"
		// appears.
		weather.setProperty("_type", "weather");
		assertFalse(processor.processMessage(weather));
		assertNull(processor.getGraphic("9"));

		try {
			// A second processor on a group that already has one must throw
			// IllegalArgumentException.
			new MessageProcessor(SymbolDictionary$DictionaryType.MIL2525C, group, SymbolDictionaryTest.FOLDER);
			fail();
		} catch (IllegalArgumentException expected) {
		}
		// A dictionary folder that does not exist gives a processor with no message types, which
		// refuses every message.
		MessageProcessor withoutDictionary = new MessageGroupLayer(SymbolDictionary$DictionaryType.MIL2525C,
				"/nowhere").getMessageProcessor();
		assertEquals(0, withoutDictionary.getMessageTypesSupported().length);
		assertFalse(withoutDictionary.processMessage(update("1", 10, 20, "SFGPUCI--------")));
	}
}

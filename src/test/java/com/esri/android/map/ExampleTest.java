/*
 * Runs the example program and checks the text report it prints. The part before the "web map wm4"
 * heading describes the map built in code; the part after it describes the map opened from web map
 * wm4. Only lines or fixed prefixes are matched, in order where two lines are checked together.
 */
package com.esri.android.map;

import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import com.esri.android.map.example.RunExample;

@RunWith(RobolectricTestRunner.class)
public class ExampleTest {

	@Test
	public void examplePrintsTheMap() throws Exception {
		String printed = RunExample.run();
		// Only the fixed prefix is checked, up to the comma after the extent's first coordinate.
		assertTrue(printed, printed.startsWith("map: loaded, status INITIALIZED, spatial reference 102100, extent -2000000.0,"));
		assertTrue(printed, printed.contains("\n  ArcGISTiledMapServiceLayer \"World Street Map\": initialized"));
		assertTrue(printed, printed.contains("\n  ArcGISDynamicMapServiceLayer \"Cities\": initialized"));
		assertTrue(printed, printed.contains("\n  GroupLayer \"overlays\": initialized, LAYER_LOADED\n"));
		assertTrue(printed, printed.contains("\n  OpenStreetMapLayer \"streets\": initialized, LAYER_LOADED\n"));
		assertTrue(printed, printed.contains("\n  WMSLayer \"rivers\": initialized, LAYER_LOADED\n"));
		assertTrue(printed, printed.contains("\n    GraphicsLayer \"places\": initialized, LAYER_LOADED, 1 graphic(s)\n"));
		assertTrue(printed, printed.contains("\n  CSVLayer \"points\": initialized, LAYER_LOADED, 3 graphic(s)\n"));
		assertTrue(printed, printed.contains("\n  KMLLayer \"places\": initialized"));
		// 14 is the length of "\nweb map wm4:\n" (1 + 12 + 1), so the substring starts just after
		// the heading.
		String webMap = printed.substring(printed.indexOf("\nweb map wm4:\n") + 14);
		assertTrue(webMap, webMap.startsWith("map: loaded, status INITIALIZED, spatial reference 102100, extent -556597.45"));
		// Checked as two consecutive lines, so the tiled base layer must come directly before the
		// dynamic operational layer.
		assertTrue(webMap, webMap.contains("\n  ArcGISTiledMapServiceLayer \"World Street Map\" (Streets): initialized, LAYER_LOADED\n"
				+ "  ArcGISDynamicMapServiceLayer \"Cities\" (Cities): initialized, LAYER_LOADED\n"));
		// The layer's title prints as "null"; the name in parentheses is printed separately.
		assertTrue(webMap, webMap.contains("\n  ArcGISFeatureLayer \"null\" (Incidents): initialized, LAYER_LOADED, 3 graphic(s)\n"));
		// The group and its indented graphics layer must be the report's last two lines.
		assertTrue(webMap, webMap.endsWith("\n  GroupLayer \"overlays\": initialized, LAYER_LOADED\n"
				+ "    GraphicsLayer \"places\": initialized, LAYER_LOADED, 1 graphic(s)\n"));
	}
}

/*
 * Tests of the OpenStreetMap tile layer with its default servers and with caller-given servers,
 * all answered by the local server rule. The default servers are reached through the proxy setting
 * and recognised as absolute-form requests to the tile hosts. The caller-given servers are reached
 * directly with their {KEY} placeholder filled in. The second test checks the constructor's rules:
 * the server list may not be empty, level numbers count from zero, and levels outside the given
 * range are answered with empty data and no request. It also checks that a key the tile server
 * refuses makes getTile throw.
 */
package com.esri.android.map.osm;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import com.esri.android.map.MapView;
import com.esri.android.map.ServedMap;
import com.esri.core.geometry.Envelope;
import com.esri.core.internal.io.handler.TokenHttpHandler;

import java.util.Set;
import java.util.TreeSet;

import server.Request;
import server.StandInServer;
import server.StandInServerRule;

@RunWith(RobolectricTestRunner.class)
public class OpenStreetMapLayerTest {

	private StandInServer server;

	@Rule
	public final StandInServerRule serverRule = new StandInServerRule(started -> server = started);

	/** The hosts the layer's default tile servers were reached at (through the proxy setting). */
	private Set<String> defaultHosts() {
		// A TreeSet removes duplicates and sorts the hosts, so toString() gives a fixed order for
		// the assertion below.
		Set<String> hosts = new TreeSet<String>();
		for (Request r : server.requests()) {
			// Only requests in absolute form count, that is, requests sent through the proxy, and
			// only PNG tiles on the default tile hosts.
			if (r.absolute && r.host.endsWith(".tile.openstreetmap.org") && r.path.endsWith(".png")) {
				hosts.add(r.host);
			}
		}
		return hosts;
	}

	@Test
	public void openStreetMapTiles() throws Exception {
		// Cleared in the finally block so that a failed assertion cannot leave the proxy in place
		// for the next test.
		TokenHttpHandler.setProxy("127.0.0.1", server.httpPort());
		try {
			MapView map = ServedMap.show(new Envelope(-2e6, -1e6, 2e6, 1e6));
			map.addLayer(new OpenStreetMapLayer());
			OpenStreetMapLayer own = new OpenStreetMapLayer(new String[] { server.httpUrl() + "/osm/{KEY}/a",
					server.httpUrl() + "/osm/{KEY}/b" }, 0, 5, "Stand-in tiles", true);
			// setKey() fills the {KEY} placeholder in both server URLs. The wait below matches
			// that key in the request paths.
			own.setKey("stand-in-osm-key");
			map.addLayer(own);
			// Waits until tiles have come from all three default hosts and from both custom
			// servers.
			ServedMap.await(() -> defaultHosts().size() == 3 && server.requests("/osm/stand-in-osm-key/a/").size() > 0
					&& server.requests("/osm/stand-in-osm-key/b/").size() > 0);
			assertEquals("[a.tile.openstreetmap.org, b.tile.openstreetmap.org, c.tile.openstreetmap.org]",
					defaultHosts().toString());
			// For this map extent the first tile from the custom server is at level 4, in a
			// level/number/number.png path.
			assertTrue(server.requests("/osm/stand-in-osm-key/a/").get(0).path.matches("/osm/stand-in-osm-key/a/4/\\d+/\\d+\\.png"));
		} finally {
			ServedMap.noProxy();
		}
	}

	@Test
	public void levelAndServerRules() throws Exception {
		try {
			// An empty server list is refused at construction.
			new OpenStreetMapLayer(new String[0], 0, 5, "", false);
			fail("no tile servers");
		} catch (IllegalArgumentException expected) {
		}
		OpenStreetMapLayer osm = new OpenStreetMapLayer(new String[] { server.httpUrl() + "/osm/stand-in-osm-key/a" }, 2,
				5, "x", false);
		osm.initLayer();
		// levels 0 to 5, and level 5 is served
		assertEquals(6, osm.getTileInfo().getLevels());
		// 31 = 2^5 - 1, the last of 32 tile indices at level 5, so the top level is served.
		assertTrue(osm.getTile(5, 31, 0).length > 0);
		int asked = server.requests().size();
		assertEquals(0, osm.getTile(1, 0, 0).length);
		assertEquals(0, osm.getTile(6, 0, 0).length);
		// Levels 1 and 6 lie outside 2..5. They give empty arrays, and the unchanged request count
		// shows that no request was made for them.
		assertEquals(asked, server.requests().size());

		OpenStreetMapLayer refused = new OpenStreetMapLayer(new String[] { server.httpUrl() + "/osm/{KEY}/a" }, 0, 5, "x",
				false);
		refused.setKey("unknown-key");
		try {
			// getTile is called without initLayer() here. The server refuses the substituted key,
			// and that surfaces as an exception.
			refused.getTile(1, 0, 0);
			fail("a key the tile server refuses");
		} catch (Exception expected) {
		}
	}
}

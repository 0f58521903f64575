/*
 * Robolectric tests that run a Bing Maps layer against the local server rule, which records every
 * request it receives. Each test gets the started server through the rule's callback. The @Before
 * method sends the layer's requests to the named metadata host through the server's proxy port, so
 * they are recorded and can be read back by path. The first test checks the metadata request, the
 * tile URL template, the subdomain chosen for each tile and the culture parameter. The second
 * checks how blank, refused and replaced keys affect initialization.
 */
package com.esri.android.map.bing;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.graphics.drawable.BitmapDrawable;
import android.view.View;
import android.widget.ImageView;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import com.esri.android.map.MapView;
import com.esri.android.map.ServedMap;
import com.esri.core.geometry.Envelope;
import com.esri.core.internal.io.handler.TokenHttpHandler;

import java.util.ArrayList;
import java.util.List;

import server.Request;
import server.StandInServer;
import server.StandInServerRule;

@RunWith(RobolectricTestRunner.class)
public class BingMapsLayerTest {

	private static final String KEY = "stand-in-bing-key";
	private StandInServer server;

	@Rule
	public final StandInServerRule serverRule = new StandInServerRule(started -> server = started);

	@Before
	public void proxy() {
		// the metadata host the layer names itself is reached through the proxy setting
		TokenHttpHandler.setProxy("127.0.0.1", server.proxyPort());
	}

	@After
	public void noProxy() {
		// Runs after every test, even a failed one, to pair with the proxy setting made in
		// proxy().
		ServedMap.noProxy();
	}

	/** The tile requests of the style whose URL letter is given. */
	private List<Request> tiles(String letter) {
		// Example: the path "/bing/tiles/t1/r12.png" has the last segment "r12.png", so it counts
		// for the letter "r". The tests use "r" after ROAD and "h" after AERIAL_WITH_LABELS.
		List<Request> found = new ArrayList<Request>();
		for (Request r : server.requests("/bing/tiles/")) {
			if (r.path.substring(r.path.lastIndexOf('/') + 1).startsWith(letter)) {
				found.add(r);
			}
		}
		return found;
	}

	@Test
	public void bingMapsWithKey() throws Exception {
		final MapView map = ServedMap.show(new Envelope(-2e6, -1e6, 2e6, 1e6));
		BingMapsLayer bing = new BingMapsLayer(KEY, BingMapsLayer$MapStyle.ROAD);
		map.addLayer(bing);
		// Waits for more than one road tile, because a single tile would not exercise more than
		// one subdomain, and for the provider logo to become visible.
		ServedMap.await(() -> tiles("r").size() > 1 && ServedMap.providerLogo(map).getVisibility() == View.VISIBLE);

		// The request is found by its path even though its host is the Bing host, because it
		// reached the server through the proxy.
		Request metadata = server.requests("/REST/V1/Imagery/Metadata/Road").get(0);
		assertEquals("dev.virtualearth.net", metadata.host);
		assertTrue(metadata.secure);
		assertEquals(KEY, metadata.param("key"));
		// The layer's tile template points back at the server's own HTTP URL and keeps its
		// placeholders, which are filled in for each tile request.
		assertEquals(server.httpUrl() + "/bing/tiles/{subdomain}/r{quadkey}.png?mkt={culture}", bing.getUrl());
		for (Request tile : tiles("r")) {
			// subdomain = t(row % 4), the row read back from the quadkey's digits
			String[] parts = tile.path.split("/");
			int row = 0;
			// The path "/bing/tiles/t1/r12.png" splits into ["", "bing", "tiles", "t1",
			// "r12.png"], and substring(1, length - 4) strips the style letter and ".png" to give
			// "12". Each quadkey digit 0-3 carries one row bit, digit / 2. So "12" gives row 0*2+0
			// = 0, then 0*2+1 = 1, which expects subdomain "t1".
			for (char digit : parts[4].substring(1, parts[4].length() - 4).toCharArray()) {
				row = row * 2 + (digit - '0') / 2;
			}
			assertEquals("t" + row % 4, parts[3]);
			assertEquals("en-US", tile.param("mkt"));
		}
		ImageView logo = (ImageView) ServedMap.providerLogo(map);
		assertEquals(80, ((BitmapDrawable) logo.getDrawable()).getBitmap().getWidth());

		bing.setMapStyle(BingMapsLayer$MapStyle.AERIAL_WITH_LABELS);
		bing.setCulture("fr-FR");
		// refresh() makes the layer request tiles again, and the wait below relies on that. The
		// first aerial-with-labels tile must already carry the new culture.
		bing.refresh();
		ServedMap.await(() -> !tiles("h").isEmpty());
		assertEquals("fr-FR", tiles("h").get(0).param("mkt"));
	}

	@Test
	public void keyRules() throws Exception {
		// a blank key fails with no request; a key the service refuses fails with the same status
		BingMapsLayer layer = null;
		// " " is the blank key and "unknown-key" is one the server refuses. After the loop, layer
		// holds the refused one.
		for (String key : new String[] { " ", "unknown-key" }) {
			layer = new BingMapsLayer(key, BingMapsLayer$MapStyle.AERIAL, false);
			ServedMap.Statuses statuses = new ServedMap.Statuses();
			layer.setOnStatusChangedListener(statuses);
			// The layer is not added to a map here, so initLayer() starts initialization directly.
			layer.initLayer();
			ServedMap.await(() -> !statuses.seen.isEmpty());
			assertEquals("BingMapsLayer INITIALIZATION_FAILED -1005", statuses.seen.get(0));
			assertFalse(layer.isInitialized());
		}
		// Only one request reached /REST/ in total. The blank key failed before any request, and
		// only the refused key was sent.
		assertEquals(1, server.requests("/REST/").size());
		assertEquals("unknown-key", server.requests("/REST/").get(0).param("key"));

		// a new key initializes the layer again
		layer.reinitializeLayer("second-bing-key");
		ServedMap.await(layer::isInitialized);
		assertEquals("second-bing-key", server.requests("/REST/").get(1).param("key"));
	}
}

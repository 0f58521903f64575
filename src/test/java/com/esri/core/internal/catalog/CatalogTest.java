package com.esri.core.internal.catalog;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.fail;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.ClassRule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import unnamed.ItemTypeFilter;

import server.Png;
import server.StandInServer;
import server.StandInServerRule;

@RunWith(RobolectricTestRunner.class)
public class CatalogTest {
	static StandInServer server;

	@ClassRule
	public static final StandInServerRule serverRule = new StandInServerRule(started -> server = started);

	@Test
	public void pagedCursorsOverItemsUsersAndGroups() throws Exception {
		Catalog catalog = new Catalog(server.httpUrl() + "/sharing/rest", null);
		ResultCursor<Item> items = catalog.findItems("access:public", 4, null);
		assertEquals(9, items.getCount());
		List<String> ids = new ArrayList<String>();
		while (items.hasMoreElements()) {
			ids.add(items.nextElement().getId());
		}
		assertEquals(Arrays.asList("wm1", "ms1", "fc1", "fc2", "app1", "csv1", "kml1", "wm4", "ms2"), ids);
		// Nine matches at four per page take three search requests: 4, 4 and 1.
		assertEquals(3, server.requests("/sharing/rest/search").size());
		items.seek(0);
		assertEquals(-120.5, items.nextElement().getExtent().getXMin(), 0);

		// With pages of one, bob and carol each arrive on their own page, and nothing follows
		// carol.
		ResultCursor<User> users = catalog.findUsers("access:public", 1);
		assertEquals("bob", users.nextElement().getUserName());
		User carol = users.nextElement();
		assertEquals("carol", carol.getUserName());
		assertFalse(users.hasMoreElements());
		assertArrayEquals(Png.forName("bob.png"), catalog.findUsers("bob", 1).nextElement().getThumbnail());

		ResultCursor<Group> groups = catalog.findGroups("owner:alice", 1);
		assertEquals(Arrays.asList("g1", "g3"), Arrays.asList(groups.nextElement().getId(), groups.nextElement().getId()));
	}

	@Test(timeout = 60000)
	public void filteredPagesBatchesAndFailures() throws Exception {
		// the legacy portal's search, so that the other case counts its own requests
		Catalog catalog = new Catalog(server.httpUrl() + "/legacy/sharing", null);
		ItemTypeFilter webMaps = new ItemTypeFilter();
		webMaps.type = Item.ItemType.WEB_MAP;
		// pages of four keep one web map, one and none
		ResultCursor<Item> maps = catalog.findItems("access:public", 4, webMaps);
		assertEquals("wm1", maps.nextElement().getId());
		assertEquals("wm4", maps.nextElement().getId());
		assertFalse(maps.hasMoreElements());
		assertEquals(2, catalog.findItems("access:public", 4, webMaps).getElements(0, 8).size());
		// ten asked of pages of four; a batch kept stays usable after later pages arrive
		assertEquals(9, catalog.findItems("access:public", 4, null).nextTenElements().size());
		ResultCursor<Item> items = catalog.findItems("access:public", 4, null);
		// The range is inclusive: 0..1 returns two items.
		List<Item> firstTwo = items.getElements(0, 1);
		assertEquals(9, items.getElements(0, 8).size());
		assertEquals("ms1", firstTwo.get(1).getId());
		// a next page that fails is reported
		ResultCursor<Item> failing = catalog.findItems("access:public", 4, null);
		// findItems already loaded the first page, so only the next page's request goes to the
		// failing url.
		failing.url = server.httpUrl() + "/legacy/sharing/gone";
		try {
			failing.getElements(0, 8);
			fail();
		} catch (RuntimeException e) {
			// The four items already loaded stay available after the failure.
			assertEquals(4, failing.available());
		}
	}
}

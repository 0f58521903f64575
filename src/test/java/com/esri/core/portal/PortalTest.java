/*
 * Runs Portal, its query parameters, users, groups, items, web maps and credential handling
 * against the HTTP and HTTPS server that serverRule starts once for the whole class. Signed-in
 * portals use the HTTPS URL and anonymous ones the HTTP URL. Each test then checks the parsed
 * results and the requests the server recorded, such as search query text, token generation
 * parameters and request counts. The load helper turns the asynchronous WebMap.newInstance
 * callback into a blocking call.
 */
package com.esri.core.portal;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.net.URL;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import org.codehaus.jackson.JsonParser;
import org.junit.ClassRule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import com.esri.core.internal.io.handler.CredentialStore;
import com.esri.core.internal.util.JsonSupport;
import com.esri.core.io.EsriSecurityException;
import com.esri.core.io.EsriServiceException;
import com.esri.core.io.UserCredentials;
import com.esri.core.map.CallbackListener;

import server.Png;
import server.Request;
import server.StandInServer;
import server.StandInServerRule;

@RunWith(RobolectricTestRunner.class)
public class PortalTest {
	/**
	 * Set by the rule's callback once the server has started; every test and helper reads its URLs
	 * and recorded requests through this field.
	 */
	static StandInServer server;

	/**
	 * As a class rule it starts the server before the first test and shares it with every test in
	 * the class.
	 */
	@ClassRule
	public static final StandInServerRule serverRule = new StandInServerRule(started -> server = started);

	/** A stand-in portal user's name and password. */
	public static UserCredentials credentials(String user) {
		// The password is the user name plus "-pw", so credentials("alice") gives alice and
		// alice-pw.
		UserCredentials c = new UserCredentials();
		c.setUserAccount(user, user + "-pw");
		return c;
	}

	static Portal signedIn(String portalPath, String user) {
		// Signed-in portals always take the HTTPS URL, with portalPath appended ("" or "/legacy").
		return new Portal(server.httpsUrl() + portalPath, credentials(user));
	}

	static List<String> ids(List<PortalItem> items) {
		List<String> ids = new ArrayList<String>();
		// Keeps the result order, so the asserted lists check ordering as well as membership.
		for (PortalItem item : items) {
			ids.add(item.getItemId());
		}
		return ids;
	}

	@Test
	public void sharingUrlAndVersion() throws Exception {
		Portal portal = new Portal(server.httpUrl() + "/", null);
		// The root portal reports 2.1 and a sharing URL ending /sharing/rest, while /legacy
		// reports 1.6.1 and uses /sharing alone.
		assertEquals("2.1", portal.fetchVersion());
		assertEquals(server.httpUrl() + "/sharing/rest", portal.findSharingUrl());
		assertFalse(portal.isPreVersion162());
		Portal old = new Portal(server.httpUrl() + "/legacy", null);
		assertEquals(server.httpUrl() + "/legacy/sharing", old.findSharingUrl());
		assertTrue(old.isPreVersion162());
		assertEquals("1.6.1", old.fetchVersion());
		// no portal answers: the fallback /sharing is taken as a portal before 1.6.2
		Portal none = new Portal(server.httpUrl() + "/none", null);
		try {
			// When the version request fails, fetchVersion throws, yet isPreVersion162 still
			// answers true from the fallback.
			none.fetchVersion();
			fail();
		} catch (EsriServiceException expected) {
		}
		assertTrue(none.isPreVersion162());
	}

	@Test
	public void blankThumbnailNamesGiveNoThumbnail() throws Exception {
		// The parser is moved onto the first token here because PortalInfo.fromJson is given a
		// positioned parser.
		JsonParser parser = JsonSupport.createParser("{\"thumbnail\":\" \",\"portalThumbnail\":\"\"}");
		parser.nextToken();
		PortalInfo info = PortalInfo.fromJson(parser, new Portal(server.httpUrl(), null));
		// A blank or empty thumbnail name gives null from both fetches.
		assertNull(info.fetchOrganizationThumbnail());
		assertNull(info.fetchPortalThumbnail());
	}

	@Test
	public void portalInfoAndThumbnails() throws Exception {
		Portal portal = signedIn("", "alice");
		PortalInfo info = portal.fetchPortalInfo();
		assertEquals("Stand-in Org", info.getOrganizationName());
		assertEquals(PortalAccess.PRIVATE, info.getAccess());
		assertEquals(PortalMode.MULTI_TENANT, info.getPortalMode());
		// Each featured group query reads as title:"…" AND owner:"…", quotes included.
		assertEquals(Arrays.asList("title:\"Featured Maps\" AND owner:\"alice\"", "title:\"Field Crew\" AND owner:\"bob\""),
				info.getFeaturedGroupsQueries());
		assertEquals(server.httpUrl() + "/maps/rest/services/Utilities/Geometry/GeometryServer",
				info.getHelperServices().getGeometryService());
		// The default extent keeps its wkid of 102100 from the portal's JSON.
		assertEquals(102100, info.getDefaultExtent().getSpatialReference().getID());
		assertArrayEquals(Png.forName("org.png"), info.fetchOrganizationThumbnail());
		assertArrayEquals(Png.forName("portal.png"), info.fetchPortalThumbnail());
		PortalUser alice = portal.fetchUser();
		assertArrayEquals(Png.forName("alice.png"), alice.fetchThumbnail());
		assertArrayEquals(Png.forName("g1.png"), alice.getGroups().get(0).fetchThumbnail());
	}

	@Test
	public void searchItemsAndGroupsWithPaging() throws Exception {
		Portal anonymous = new Portal(server.httpUrl(), null);
		// A limit of 1 gives one result per page, so two matches make exactly two pages.
		PortalQueryParams webMaps = new PortalQueryParams().setQuery(PortalItemType.WEBMAP, null, null)
				.setSortField("title").setLimit(1);
		PortalQueryResultSet<PortalItem> page = anonymous.findItems(webMaps);
		assertEquals(2, page.getTotalResults());
		assertEquals("Roads Web Map", page.getResults().get(0).getTitle());
		assertEquals("alice", page.getResults().get(0).getOwner());
		assertEquals(PortalItemType.WEBMAP, page.getResults().get(0).getType());
		// getNextQueryParams on the first page asks for the second; after the last page it gives
		// null.
		PortalQueryResultSet<PortalItem> next = anonymous.findItems(page.getNextQueryParams());
		assertEquals(Arrays.asList("wm4"), ids(next.getResults()));
		assertNull(next.getNextQueryParams());

		PortalQueryParams inOrganization = new PortalQueryParams().setQuery(PortalItemType.WEBMAP, null, null);
		inOrganization.setCanSearchPublic(false);
		// With public search turned off, the signed-in search is limited to alice's organization,
		// so wm2, wm3 and wm5 appear beside the public maps.
		assertEquals(Arrays.asList("wm1", "wm2", "wm3", "wm4", "wm5"), ids(signedIn("", "alice").findItems(inOrganization).getResults()));
		// Index 2 is the third search request, after the two paging requests, and its q ends with
		// the organization clause.
		assertTrue(server.requests("/sharing/rest/search").get(2).param("q").endsWith(" AND orgid:org1"));

		PortalQueryResultSet<PortalGroup> groups = anonymous.findGroups(new PortalQueryParams().setQueryForGroups("alice", null)
				.setSortField("title").setSortOrder(PortalQuerySortOrder.DESCENDING));
		assertEquals("g1", groups.getResults().get(0).getGroupId());
		assertEquals(Arrays.asList("featured", "maps"), groups.getResults().get(0).getTags());
		assertEquals("Basemaps", groups.getResults().get(1).getTitle());
	}

	@Test
	public void membershipUserAndContent() throws Exception {
		Portal portal = signedIn("", "alice");
		PortalUser alice = portal.fetchUser();
		assertEquals(PortalUserRole.ORG_ADMIN, alice.getRole());
		PortalGroup crew = alice.getGroups().get(1);
		// fetchAndUpdateMembership returns true, and the group then lists bob and alice as admins
		// in that order.
		assertTrue(crew.fetchAndUpdateMembership());
		assertEquals(Arrays.asList("bob", "alice"), crew.getAdmins());
		assertEquals(PortalAccess.ORGANIZATION, crew.getAccess());
		assertEquals("Bob Field", PortalUser.newInstance(portal, "bob").getFullName());
		PortalUserContent content = alice.fetchContent();
		// The user's root content lists the items outside folders; wm3 appears only through
		// fetchContentInFolder("f1").
		assertEquals(Arrays.asList("wm1", "ms1", "app1", "wm4"), ids(content.getItems()));
		assertEquals("f1", content.getFolders().get(0).getFolderId());
		assertEquals(Arrays.asList("wm3"), ids(alice.fetchContentInFolder("f1").getItems()));
	}

	@Test
	public void webMapItemAndData() throws Exception {
		// An item page URL with a webmap query parameter is enough for the web map to be found and
		// loaded.
		WebMap webMap = load(server.httpUrl() + "/home/item.html?webmap=wm1");
		assertEquals(-120.5, webMap.getInitExtent().getXMin(), 0);
		assertEquals(45.5, webMap.getInitExtent().getYMax(), 0);
		WebMapLayer roads = webMap.getOperationalLayers().get(0);
		assertEquals("F_Roads_MapServer", roads.getTitle());
		assertEquals(0.75f, roads.getOpacity(), 0);
		// A sublayer's popup layer URL is the service URL plus "/" and the sublayer id, here 1.
		assertEquals(roads.getUrl() + "/1", roads.getLayers().get(1).getWebMapPopupInfo().getLayerUrl());
		assertEquals("Street {NAME}", roads.getLayers().get(1).getWebMapPopupInfo().getPopupInfo().getTitle());
		assertArrayEquals(new int[] { 0 }, roads.getInvisibleLegendLayers());
		WebMapLayer notes = webMap.getOperationalLayers().get(1);
		assertFalse(notes.isVisible());
		assertNotNull(notes.getFeatureCollection().getLayers().get(0).getFeatureSet());
		BaseMap baseMap = webMap.getBaseMap();
		assertEquals("Streets", baseMap.getBaseMapLayers().get(0).getTitle());
		assertTrue(baseMap.getBaseMapLayers().get(0)._isBaseLayer);
		assertEquals(WebMapLayer.Type.OPEN_STREET_MAP, baseMap.getBaseMapLayers().get(1).getType());
	}

	@Test
	public void owningSystemAndFederatedCredentials() throws Exception {
		WebMap webMap = load(server.httpUrl() + "/sharing/rest/content/items/wm1/data");
		WebMapLayer roads = webMap.getOperationalLayers().get(0);
		WebMapLayer streets = webMap.getBaseMap().getBaseMapLayers().get(0);
		// Both layers resolve to the HTTPS server URL.
		assertEquals(server.httpsUrl(), roads.fetchOwningSystemURL());
		assertEquals(server.httpsUrl(), streets.fetchOwningSystemURL());
		// /maps/rest/info was asked only once for both layers.
		assertEquals(1, server.requests("/maps/rest/info").size());

		CredentialStore store = new CredentialStore();
		// Registering credentials for a layer makes the store generate a token through alice's
		// portal for that layer's server.
		store.registerLayerCredentials(signedIn("", "alice"), roads);
		UserCredentials federated = store.getCredentials(roads.getUrl());
		assertEquals("alice", server.portal.userOfToken(federated.getToken()));
		List<Request> generated = server.requests("/sharing/rest/generateToken");
		// The latest generateToken request names the layer's server root, the HTTP URL plus /maps,
		// as its serverUrl.
		assertEquals(server.httpUrl() + "/maps", generated.get(generated.size() - 1).param("serverUrl"));
		// The basemap layer on the same server also has credentials now, with no separate
		// registration.
		assertTrue(store.hasCredentials(streets.getUrl()));
		// Two hosts under arcgis.com count as the same site even though their subdomains and paths
		// differ.
		assertTrue(CredentialStore.isSameSite("http://a.arcgis.com/x", "http://b.arcgis.com/y"));
	}

	/** The web map the URL names, read as an app reads it. */
	public static WebMap load(String url) throws Exception {
		// Arrays of one element let the anonymous listener hand back a result or an error through
		// final locals.
		final WebMap[] loaded = new WebMap[1];
		final Throwable[] failed = new Throwable[1];
		final CountDownLatch done = new CountDownLatch(1);
		WebMap.newInstance(new URL(url), null, new CallbackListener<WebMap>() {
			@Override
			public void onCallback(WebMap webMap) {
				loaded[0] = webMap;
				done.countDown();
			}

			@Override
			public void onError(Throwable e) {
				failed[0] = e;
				done.countDown();
			}
		});
		// Waits up to 20 seconds for either callback and fails the test if neither arrives in
		// time.
		assertTrue(done.await(20, TimeUnit.SECONDS));
		if (failed[0] != null) {
			// A load error is rethrown as an AssertionError, so a test fails with the original
			// cause.
			throw new AssertionError(failed[0]);
		}
		return loaded[0];
	}

	@Test
	public void queryParamsWithoutNetwork() {
		// A web map query adds a type term, excludes Web Mapping Application, and then joins the
		// group and extra text with AND.
		assertEquals("+type:\"Web Map\" -type:\"Web Mapping Application\" AND group:g1 AND x",
				new PortalQueryParams().setQuery(PortalItemType.WEBMAP, "g1", "x").getQuery());
		Map<String, String> params = new PortalQueryParams("x").generateRequestParams("42", true);
		// Given an account id of 42 and true, the request adds "AND accountid:42" to q, and uses
		// ascending order, 10 results and a start of 1 as defaults.
		assertEquals("{q=x AND accountid:42, sortOrder=asc, num=10, start=1}", params.toString());
		// A null query is replaced by an uploaded date range whose lower bound is zero.
		assertTrue(new PortalQueryParams().setQuery(null).getQuery().startsWith("uploaded: [0000000000000000000 TO"));
		// A next start of -1 means there is no next page, so withNextStart returns null.
		assertNull(new PortalQueryParams("x").withNextStart(-1));
	}

	@Test
	public void accessRulesAndOlderPortals() throws Exception {
		// an organization's item refused to anonymous requests, given to a member
		Portal anonymous = new Portal(server.httpUrl(), null);
		try {
			anonymous.sendRequest(server.httpUrl() + "/sharing/rest/content/items/wm2");
			fail();
		} catch (RuntimeException e) {
			// The anonymous request throws a RuntimeException whose cause is an
			// EsriSecurityException carrying code -10001.
			assertEquals(-10001, ((EsriSecurityException) e.getCause()).getCode());
		}
		Portal bob = signedIn("", "bob");
		bob.fetchUser();
		// Sent over HTTPS from bob's portal, the same item is returned and read by
		// PortalItem.fromJson.
		assertEquals("wm2", PortalItem.fromJson(bob.sendRequest(server.httpsUrl() + "/sharing/rest/content/items/wm2"), bob)
				.getItemId());
		// no thumbnail name: nothing is asked
		PortalGroup basemaps = anonymous.findGroups(new PortalQueryParams().setQueryForGroups(null, "Basemaps")).getResults().get(0);
		// The request count is taken before the fetch and again after it, proving the fetch made
		// no request.
		int before = server.requests().size();
		assertNull(basemaps.fetchThumbnail());
		assertEquals(before, server.requests().size());
		// a portal before 1.6.2: accounts, accountid, account_ roles and "organization" access
		Portal old = signedIn("/legacy", "alice");
		PortalUser alice = old.fetchUser();
		assertEquals(PortalUserRole.ORG_ADMIN, alice.getRole());
		assertEquals("org1", alice.getOrganizationId());
		assertEquals(PortalAccess.ORGANIZATION, alice.getAccess());
		assertEquals("Stand-in Org", old.fetchPortalInfo().getOrganizationName());
		// Older portals request tokens with GET.
		assertEquals("GET", server.requests("/legacy/sharing/generateToken").get(0).method);
	}
}

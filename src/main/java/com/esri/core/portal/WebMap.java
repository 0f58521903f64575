/*
 * Loads a web map with two requests. load works out the portal root and the item id from the URL
 * and fetches the item description through the portal's sharing URL. It then fetches the item's
 * data and reads the base map and operational layers from it. newInstance runs load on a shared
 * executor and reports through the callback.
 */
package com.esri.core.portal;

import com.esri.core.geometry.Envelope;
import com.esri.core.internal.io.handler.Credentials;
import com.esri.core.internal.io.handler.JsonHandler;
import com.esri.core.internal.tasks.TaskExecutors;
import com.esri.core.io.UserCredentials;
import com.esri.core.map.CallbackListener;

import java.io.IOException;
import java.net.URL;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.codehaus.jackson.JsonParser;
import org.codehaus.jackson.JsonToken;

/**
 * A web map item and its data: the item's extent (WGS84, the initial extent), the base map and
 * the operational layers with their sub-layers and popup definitions.
 */
public class WebMap {

	private final Portal portal;
	private final PortalItem item;
	private BaseMap baseMap;
	private final List<WebMapLayer> operationalLayers = new ArrayList<WebMapLayer>();

	private WebMap(Portal portal, PortalItem item) {
		this.portal = portal;
		this.item = item;
	}

	/**
	 * Reads the web map named by the URL on a background thread and hands it, or the failure, to
	 * the callback. The URL is a portal's item page (.../home/item.html?id=ID or ?webmap=ID) or
	 * the item's sharing resource (.../sharing[/rest]/content/items/ID[/data]).
	 */
	public static void newInstance(final URL url, final UserCredentials credentials, final CallbackListener<WebMap> callback) {
		TaskExecutors.executor.submit(new Runnable() {
			@Override
			public void run() {
				WebMap webMap;
				try {
					webMap = load(url, credentials);
				} catch (Throwable e) {
					callback.onError(e);
					return;
				}
				callback.onCallback(webMap);
			}
		});
	}

	static WebMap load(URL url, UserCredentials credentials) throws IOException, PortalException {
		String text = url.toExternalForm();
		String itemId = null;
		String portalUrl;
		int sharing = text.indexOf("/sharing/");
		if (sharing >= 0) {
			portalUrl = text.substring(0, sharing);
			String[] path = text.substring(text.indexOf("/content/items/") + 15).split("[/?#]");
			itemId = path[0];
		} else {
			int home = text.indexOf("/home/");
			// Without /home/ the root is just the scheme and the authority, and any path is
			// dropped.
			portalUrl = home >= 0 ? text.substring(0, home) : url.getProtocol() + "://" + url.getAuthority();
			for (String pair : url.getQuery() == null ? new String[0] : url.getQuery().split("&")) {
				// The last webmap= or id= pair wins, and its id is taken as written, without
				// URL-decoding.
				if (pair.startsWith("webmap=") || pair.startsWith("id=")) {
					itemId = pair.substring(pair.indexOf('=') + 1);
				}
			}
		}
		if (itemId == null || itemId.length() == 0) {
			throw new PortalException("No web map item in " + text);
		}
		Portal portal = new Portal(portalUrl, credentials);
		// Built from the portal's own sharing URL, not the URL given, and reused below with /data
		// appended to fetch the map's content.
		String itemUrl = portal.findSharingUrl() + "/content/items/" + itemId;
		PortalItem item = PortalItem.fromJson(JsonHandler.requestJson(itemUrl, null,
				Credentials.create(itemUrl, portal.credentials)), portal);
		if (item == null) {
			throw new PortalException("Unable to read the web map item " + itemId);
		}
		WebMap webMap = new WebMap(portal, item);
		JsonParser jp = JsonHandler.requestJson(itemUrl + "/data", null, Credentials.create(itemUrl, portal.credentials));
		if (jp.getCurrentToken() != JsonToken.START_OBJECT) {
			throw new PortalException("Unable to read the data of the web map " + itemId);
		}
		while (jp.nextToken() != JsonToken.END_OBJECT) {
			String field = jp.getCurrentName();
			jp.nextToken();
			// A member of the wrong shape, like any other member, is skipped whole, so the loop
			// stays at this object's level.
			if ("operationalLayers".equals(field) && jp.getCurrentToken() == JsonToken.START_ARRAY) {
				while (jp.nextToken() != JsonToken.END_ARRAY) {
					webMap.operationalLayers.add(WebMapLayer.fromJson(jp));
				}
			} else if ("baseMap".equals(field) && jp.getCurrentToken() == JsonToken.START_OBJECT) {
				webMap.baseMap = BaseMap.fromJson(jp);
			} else {
				jp.skipChildren();
			}
		}
		return webMap;
	}

	public Portal getPortal() {
		return portal;
	}

	/** The item's extent, in WGS84. */
	public Envelope getInitExtent() {
		return item.getExtent();
	}

	public BaseMap getBaseMap() {
		return baseMap;
	}

	public List<WebMapLayer> getOperationalLayers() {
		// Callers get a read-only view; only load adds to the list.
		return Collections.unmodifiableList(operationalLayers);
	}
}

/*
 * Extends the map-service description with two more JSON members. fromJson creates an instance,
 * stores the URL and lets the inherited read loop hand each member name to readField. readField
 * takes tileInfo and owningSystemUrl itself and passes any other name on to MapServiceInfo.
 */
package com.esri.core.internal.value;

import java.io.IOException;

import org.codehaus.jackson.JsonParser;

/**
 * A service description as the map-service tasks read it: a {@link MapServiceInfo} with the tiling
 * scheme of a cached service (null when the service has none), and the owning system URL that a
 * server's info resource names (the portal it is federated with).
 */
public class ServiceInfo extends MapServiceInfo {

	private static final long serialVersionUID = 1L;

	MapTileInfo tileInfo;

	String owningSystemUrl;

	public MapTileInfo getTileInfo() {
		return tileInfo;
	}

	public String getOwningSystemUrl() {
		return owningSystemUrl;
	}

	@Override
	boolean readField(String name, JsonParser jp) throws IOException {
		// Returning true tells the read loop the member was consumed. A name that neither this
		// class nor the superclass knows gets the superclass's answer.
		if ("tileInfo".equals(name))
			tileInfo = MapTileInfo.fromJson(jp);
		else if ("owningSystemUrl".equals(name))
			owningSystemUrl = jp.getText();
		else
			return super.readField(name, jp);
		return true;
	}

	public static ServiceInfo fromJson(JsonParser jp) throws IOException {
		return fromJson(jp, null);
	}

	/**
	 * Reads the description of the service at the given URL.
	 */
	public static ServiceInfo fromJson(JsonParser jp, String url) throws IOException {
		ServiceInfo info = new ServiceInfo();
		info.url = url;
		info.read(jp);
		return info;
	}
}

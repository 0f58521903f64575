/*
 * Fetches the JSON description at the service URL, with no extra parameters and with credentials
 * from Credentials.create for that URL. ServiceInfo.fromJson then reads it into the result.
 */
package com.esri.core.internal.tasks.ags;

import com.esri.core.internal.io.handler.Credentials;
import com.esri.core.internal.io.handler.JsonHandler;
import com.esri.core.internal.tasks.ServiceTask;
import com.esri.core.internal.value.MapServiceInfo;
import com.esri.core.internal.value.ServiceInfo;
import com.esri.core.io.UserCredentials;

import java.io.IOException;

/**
 * Fetches a map service's description ({url}?f=json). The result is a {@link ServiceInfo}, which
 * also holds the tiling scheme of a cached service.
 */
public class MapServiceInfoTask extends ServiceTask<MapServiceInfo> {

	final String url;

	final UserCredentials credentials;

	public MapServiceInfoTask(String url, UserCredentials credentials) {
		this.url = url;
		this.credentials = credentials;
	}

	@Override
	public MapServiceInfo execute() throws IOException {
		// The one URL serves as the request target, the key for the credentials and the base URL
		// given to fromJson.
		return ServiceInfo.fromJson(JsonHandler.requestJson(url, null, Credentials.create(url, credentials)), url);
	}
}

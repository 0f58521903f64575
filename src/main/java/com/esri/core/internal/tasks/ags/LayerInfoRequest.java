/*
 * Fetches one map-service layer's JSON description with the given credentials and reads it into a
 * LayerInfo.
 */
package com.esri.core.internal.tasks.ags;

import com.esri.core.internal.io.handler.Credentials;
import com.esri.core.internal.io.handler.JsonHandler;
import com.esri.core.internal.tasks.ServiceTask;
import com.esri.core.internal.value.LayerInfo;
import com.esri.core.io.UserCredentials;

import java.io.IOException;
import java.lang.reflect.InvocationTargetException;

/**
 * Fetches the description of one layer of a map service ({layerUrl}?f=json).
 */
public class LayerInfoRequest extends ServiceTask<LayerInfo> {

	private final String layerUrl;

	private final UserCredentials credentials;

	public LayerInfoRequest(String layerUrl, UserCredentials credentials) {
		this.layerUrl = layerUrl;
		this.credentials = credentials;
	}

	@Override
	public LayerInfo execute() throws IOException, ClassNotFoundException, IllegalAccessException,
			InstantiationException, NoSuchMethodException, InvocationTargetException {
		// layerUrl is passed both to the request and to fromJson, so the LayerInfo is built
		// knowing which URL it came from.
		return LayerInfo.fromJson(JsonHandler.requestJson(layerUrl, null, Credentials.create(layerUrl, credentials)),
				layerUrl);
	}
}

package com.esri.core.internal.tasks.ags;

import com.esri.core.internal.value.LayerInfo;
import com.esri.core.io.UserCredentials;

import java.io.IOException;

/**
 * Reads the description of a layer ({layerUrl}?f=json). Not done yet: execute fails, and the
 * caller keeps what it had.
 */
public class LayerInfoRequest {

	private final String layerUrl;

	public LayerInfoRequest(String layerUrl, UserCredentials credentials) {
		this.layerUrl = layerUrl;
	}

	public LayerInfo execute() throws IOException {
		throw new IOException("Layer descriptions can not be read yet: " + layerUrl);
	}
}

/*
 * Fetches an image service's JSON description with the given credentials and reads it into an
 * ImageServiceInfo.
 */
package com.esri.core.internal.tasks.ags;

import com.esri.core.internal.io.handler.Credentials;
import com.esri.core.internal.io.handler.JsonHandler;
import com.esri.core.internal.tasks.ServiceTask;
import com.esri.core.internal.value.ImageServiceInfo;
import com.esri.core.io.UserCredentials;

import java.io.IOException;

/**
 * Fetches an image service's description ({url}?f=json).
 */
public class ImageServiceInfoTask extends ServiceTask<ImageServiceInfo> {

	private final String url;

	private final UserCredentials credentials;

	public ImageServiceInfoTask(String url, UserCredentials credentials) {
		this.url = url;
		this.credentials = credentials;
	}

	@Override
	public ImageServiceInfo execute() throws IOException {
		// The credentials are tied to the service URL.
		return ImageServiceInfo.fromJson(JsonHandler.requestJson(url, null, Credentials.create(url, credentials)));
	}
}

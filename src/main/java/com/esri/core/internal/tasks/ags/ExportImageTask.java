/*
 * Requests an image from an image service's exportImage endpoint, using the given parameters and
 * credentials.
 */
package com.esri.core.internal.tasks.ags;

import com.esri.core.internal.io.handler.Credentials;
import com.esri.core.internal.io.handler.RetryingRequestExecutor;
import com.esri.core.io.UserCredentials;

import java.io.IOException;

/**
 * Fetches a image from an image service ({url}/exportImage).
 */
public class ExportImageTask {

	private final ExportImageParameters parameters;

	private final String url;

	private final UserCredentials credentials;

	public ExportImageTask(ExportImageParameters parameters, String url, UserCredentials credentials) {
		this.parameters = parameters;
		this.url = url;
		this.credentials = credentials;
	}

	/**
	 * The image bytes; a reply that is not an image fails.
	 */
	public byte[] execute() throws IOException {
		// The parameters are rebuilt on every call, so a change made between calls applies. The
		// credentials are tied to the service URL.
		return RetryingRequestExecutor.fetchBytesWithCredentials(url + "/exportImage", parameters.toParams(),
				Credentials.create(url, credentials));
	}
}

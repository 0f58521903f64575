/*
 * Requests a map image from a map service's export endpoint, using the given parameters and
 * credentials.
 */
package com.esri.core.internal.tasks.ags;

import com.esri.core.internal.io.handler.Credentials;
import com.esri.core.internal.io.handler.RetryingRequestExecutor;
import com.esri.core.io.UserCredentials;

import java.io.IOException;

/**
 * Fetches a map image from a map service ({url}/export).
 */
public class ExportMapTask {

	private final ExportMapParameters parameters;

	private final String url;

	private final UserCredentials credentials;

	public ExportMapTask(ExportMapParameters parameters, String url, UserCredentials credentials) {
		this.parameters = parameters;
		this.url = url;
		this.credentials = credentials;
	}

	/**
	 * The image bytes; a reply that is not an image fails.
	 */
	public byte[] execute() throws IOException {
		// The parameters are rebuilt on every call. The credentials are tied to the service URL.
		return RetryingRequestExecutor.fetchBytesWithCredentials(url + "/export", parameters.toParams(),
				Credentials.create(url, credentials));
	}
}

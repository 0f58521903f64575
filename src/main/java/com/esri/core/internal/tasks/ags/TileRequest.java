/*
 * Builds a tile URL from the service URL and a TileIndex. It fetches the bytes through
 * RetryingRequestExecutor with credentials made for the service URL, and passes along whatever
 * listener was set before execute.
 */
package com.esri.core.internal.tasks.ags;

import com.esri.core.internal.io.handler.Credentials;
import com.esri.core.internal.io.handler.ResponseListener;
import com.esri.core.internal.io.handler.RetryingRequestExecutor;
import com.esri.core.io.UserCredentials;

/**
 * Fetches one tile of a cached map service ({url}/tile/{level}/{row}/{col}).
 */
public class TileRequest {

	private final TileIndex index;

	private final String url;

	private final UserCredentials credentials;

	private ResponseListener listener;

	public TileRequest(TileIndex index, String url, UserCredentials credentials) {
		this.index = index;
		this.url = url;
		this.credentials = credentials;
	}

	/**
	 * A listener that sees the response first and may take it over; null for none.
	 */
	public void setResponseListener(ResponseListener listener) {
		this.listener = listener;
	}

	/**
	 * The tile bytes, or null when the listener took over the response.
	 */
	public byte[] execute() {
		// The path puts row before column, so level 3, col 5, row 7 gives {url}/tile/3/7/5.
		return RetryingRequestExecutor.fetchBytesWithListener(url + "/tile/" + index.level + "/" + index.row + "/"
				+ index.col, null, Credentials.create(url, credentials), listener);
	}
}

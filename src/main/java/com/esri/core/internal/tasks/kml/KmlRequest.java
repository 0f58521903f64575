package com.esri.core.internal.tasks.kml;

import com.esri.core.geometry.SpatialReference;
import com.esri.core.io.UserCredentials;

/**
 * A KML or KMZ document to read: where it is, the credentials to read it with, and the spatial
 * reference to put its geometries in.
 */
public class KmlRequest {

	final String url;
	final UserCredentials credentials;
	final SpatialReference spatialReference;

	public KmlRequest(String url, UserCredentials credentials, SpatialReference spatialReference) {
		this.url = url;
		this.credentials = credentials;
		this.spatialReference = spatialReference;
	}
}

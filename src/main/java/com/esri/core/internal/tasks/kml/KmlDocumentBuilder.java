package com.esri.core.internal.tasks.kml;

import java.io.IOException;

import unnamed.KmlLoadListener;

/**
 * Reads a KML document and hands its features to the listener. Reading KML is not done yet, so
 * build fails and the layer reports that it could not initialize.
 */
public class KmlDocumentBuilder {

	private final KmlRequest request;

	public KmlDocumentBuilder(KmlRequest request, KmlLoadListener listener) {
		this.request = request;
	}

	public KmlDocument build() throws IOException {
		throw new IOException("KML documents can not be read yet: " + request.url);
	}
}

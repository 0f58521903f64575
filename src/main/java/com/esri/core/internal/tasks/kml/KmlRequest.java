/*
 * readDocument reads the file and recognises a KMZ by its leading zip signature. It keeps every
 * entry by name and returns the chosen KML entry. readResource serves referenced files from those
 * entries first and otherwise fetches them relative to the document URL, so readDocument must run
 * before readResource for entries to be found. http and https locations go through
 * RetryingRequestExecutor with credentials for that location; any other location is opened through
 * java.net.URL without credentials.
 */
package com.esri.core.internal.tasks.kml;

import com.esri.core.geometry.SpatialReference;
import com.esri.core.internal.io.handler.Credentials;
import com.esri.core.internal.io.handler.RetryingRequestExecutor;
import com.esri.core.io.UserCredentials;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.util.HashMap;
import java.util.Map;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

/**
 * A KML or KMZ document to read: where it is (a file: or http(s) URL), the credentials to read it
 * with, and the spatial reference to put its geometries in. A KMZ is unpacked: its document is
 * doc.kml (or else its first .kml entry), and the files it refers to are its other entries.
 */
public class KmlRequest {

	final String url;
	final UserCredentials credentials;
	final SpatialReference spatialReference;
	/** The entries of a KMZ, by name; empty for a KML. */
	private final Map<String, byte[]> entries = new HashMap<String, byte[]>();

	public KmlRequest(String url, UserCredentials credentials, SpatialReference spatialReference) {
		this.url = url;
		this.credentials = credentials;
		this.spatialReference = spatialReference;
	}

	/** The KML text of the document, unpacked from the KMZ when the file is one. */
	byte[] readDocument() throws IOException {
		byte[] bytes = read(url);
		// Files shorter than two bytes or not starting with PK are returned as KML text.
		if (bytes.length < 2 || bytes[0] != 'P' || bytes[1] != 'K') {
			return bytes;
		}
		String document = null;
		ZipInputStream zip = new ZipInputStream(new ByteArrayInputStream(bytes));
		try {
			for (ZipEntry entry; (entry = zip.getNextEntry()) != null;) {
				if (!entry.isDirectory()) {
					String name = entry.getName();
					entries.put(name, readAll(zip));
					// doc.kml, in any case, replaces an earlier choice; otherwise the first .kml
					// entry stays. Entries a.kml then doc.kml pick doc.kml, and doc.kml then a.kml
					// keep doc.kml.
					if (name.toLowerCase().endsWith(".kml")
							&& (document == null || name.equalsIgnoreCase("doc.kml"))) {
						document = name;
					}
				}
			}
		} finally {
			zip.close();
		}
		if (document == null) {
			throw new IOException("The KMZ file holds no KML document: " + url);
		}
		return entries.get(document);
	}

	/** The bytes of a file the document refers to: an entry of its KMZ, or the file at the href. */
	byte[] readResource(String href) throws IOException {
		// A leading ./ is dropped only for the entry lookup; the fallback resolves the href as
		// written.
		String name = href.startsWith("./") ? href.substring(2) : href;
		byte[] entry = entries.get(name);
		return entry != null ? entry : read(resolve(href));
	}

	/** The href as an absolute URL, relative to the document. */
	String resolve(String href) throws IOException {
		// A relative href resolves against the document URL; an absolute one stays as it is.
		return new URL(new URL(url), href).toString();
	}

	private byte[] read(String location) throws IOException {
		if (location.startsWith("http:") || location.startsWith("https:")) {
			return RetryingRequestExecutor.fetchBytesWithCredentials(location, null,
					Credentials.create(location, credentials));
		}
		InputStream in = new URL(location).openStream();
		try {
			return readAll(in);
		} finally {
			in.close();
		}
	}

	private static byte[] readAll(InputStream in) throws IOException {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		byte[] buffer = new byte[8192];
		// Reads until -1; on a ZipInputStream that means the end of the current entry, so each
		// entry is read on its own.
		for (int n; (n = in.read(buffer)) != -1;) {
			out.write(buffer, 0, n);
		}
		return out.toByteArray();
	}
}

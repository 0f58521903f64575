/*
 * Reads a tiled layer from a local path given as a file URL, backed by native methods that share
 * the handle held in nativeHandle. initLayer creates that handle if needed, checks the path
 * exists, initializes it natively, and sets the spatial reference and status. Any failure ends in
 * an INIT_FAILED status rather than an exception. getLayers reads a directory path from a
 * mapserver.json file via parseResources and parseLayers; any other path is read from the native
 * legend JSON, which needs the handle from initLayer.
 */
package com.esri.android.map.ags;

import android.util.Log;

import com.esri.android.map.TiledLayer;
import com.esri.android.map.event.OnStatusChangedListener.EsriStatusException;
import com.esri.android.map.event.OnStatusChangedListener.STATUS;
import com.esri.core.geometry.SpatialReference;
import com.esri.core.internal.util.JsonSupport;
import com.esri.core.io.UserCredentials;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;

import org.codehaus.jackson.JsonParser;
import org.codehaus.jackson.JsonToken;

/**
 * An ArcGIS local tiled layer, read from a local path given as a file url.
 */

public class ArcGISLocalTiledLayer extends TiledLayer {

	public ArcGISLocalTiledLayer(String url) {
		this(url, true);
	}

	/**
	 * Instantiates a new ArcGIS local tiled layer.
	 * 
	 * @param mapServerJsonBundleUrl
	 *            file url of the local tiled layer.
	 * @param synchronous
	 *            whether layer is initialized synchronously or not.
	 */
	public ArcGISLocalTiledLayer(String mapServerJsonBundleUrl,
			boolean synchronous) {
		super(mapServerJsonBundleUrl, true);
		// With synchronous false this constructor never calls initLayer, so the layer stays
		// uninitialized until initLayer is called elsewhere.
		if (synchronous) {
			initLayer();
		}
	}

	@Override
	protected long create() {
		return nativeCreateLayer();
	}

	@Override
	public void initLayer() {
		// The native layer is created only once, so a later initLayer call reuses the existing
		// handle.
		if (nativeHandle == 0)
			nativeHandle = create();

		if (nativeHandle == 0) {
			changeStatus(STATUS.fromInt(EsriStatusException.INIT_FAILED));
			return;
		}
		try
		{
			URL url = new URL (getUrl());
			String path = url.getFile();
			if (new File (path).exists() && nativeInitialize(nativeHandle, path)) {
				setDefaultSpatialReference(SpatialReference.create(nativeGetSpatialReference (nativeHandle)));
				setFullExtent(getFullExtent());
				changeStatus(STATUS.INITIALIZED);
			} else {
				Log.e("ArcGIS", "url ="+getUrl()+" is invalid path.");
				changeStatus(STATUS.fromInt(EsriStatusException.INIT_FAILED_ARCGIS_TILE_LAYER));
			}
		} catch (Exception e) {
			Log.e("ArcGIS", "url ="+getUrl(),e);
			changeStatus(STATUS.fromInt(EsriStatusException.INIT_FAILED_ARCGIS_TILE_LAYER));
		}
	}

	@Override
	public void reinitializeLayer(UserCredentials credentials) {
		super.reinitializeLayer(credentials);
	}

    /**
     * The url is set before the superclass reinitializes, so the new path is the one used; no
     * credentials are passed.
     */
    public void reinitializeLayer(String url) {
		this.setUrl(url);
		super.reinitializeLayer(null /* credentials */);
	}

	/**
	 * Gets the layer infos of the local tiled layer; the list is empty if
	 * none could be read.
	 * 
	 * @return the layers
	 */
	public List<ArcGISLayerInfo> getLayers() {
		ArrayList<ArcGISLayerInfo> infos = new ArrayList<ArcGISLayerInfo>();
		JsonParser p = null;
		try {

			URL url = new URL(getUrl());
			String path = url.getFile();

			// a directory: read the layers from the map server description
			File file = new File(path);
			if (file.isDirectory()) {
				// The description file sits two levels above the directory, e.g.
				// "/sdcard/tpk/v101/Layers" leads to
				// "/sdcard/tpk/servicedescriptions/mapserver/mapserver.json".
				String mapServerPath = file.getParentFile().getParentFile()
						.getAbsolutePath()
						+ "/servicedescriptions/mapserver/mapserver.json";
				file = new File(mapServerPath);

				if (file.exists()) {
					FileInputStream ins = new FileInputStream(file);
					p = JsonSupport
							.createParser(ins);
					// parseResources only proceeds if the current token is START_OBJECT, so the
					// parser must be advanced onto the first token beforehand.
					p.nextToken();// first token
					parseResources(p, infos);
					p.close();
				}
			} else {
				// otherwise: legend JSON from the native layer
				String json = nativeGetLegendJson(nativeHandle);
				// A null or empty legend string leaves the returned list empty.
				if (json != null && json.length() > 0) {
					p = JsonSupport.createParser(json);
					parseLayers(p, infos);
				}
			}
		} catch (Exception e) {
			// On failure the parser is closed here, and any infos already added are still
			// returned.
			if (p != null) {
				try {
					p.close();
				} catch (IOException e1) {
					Log.d("ArcGIS", String.valueOf(e1.getMessage()), e1);
				}
			}
			Log.d("ArcGIS", String.valueOf(e.getMessage()), e);
		}

		return infos;
	}

	// native JNI methods
	native long nativeCreateLayer();

	native boolean nativeInitialize(long lHandle, String mapServerJsonPath);

	native int nativeGetSpatialReference (long lHandle);

	native String nativeGetLegendJson(long lHandle);

	/**
	 * Expects the parser on an object start; each element of its "layers" array is built by
	 * ArcGISLayerInfo.fromJson, null results are dropped and other keys are skipped.
	 */
	private static void parseLayers(JsonParser p, List<ArcGISLayerInfo> infos)
			throws IOException {
		JsonToken t;
		String n;
		if (p != null && JsonSupport.isObjectStart(p)) {
			for (t = p.nextToken(); t != JsonToken.END_OBJECT; t = p.nextToken()) {
				n = p.getCurrentName();
				// Moving onto the value token lets skipChildren pass over a whole nested value for
				// keys that are not used.
				p.nextToken();
				if ("layers".equals(n)) {

					if (p.getCurrentToken() == JsonToken.START_ARRAY) {
						while (p.nextToken() != JsonToken.END_ARRAY) {
							ArcGISLayerInfo subLayerInfo = ArcGISLayerInfo
									.fromJson(p);
							if (subLayerInfo != null) {
								infos.add(subLayerInfo);
							}
						}
					}
				} else {
					p.skipChildren();
				}
			}
		}
	}

	/**
	 * Walks the top-level "resources" array and hands each object's "contents" value to
	 * parseLayers; array elements that are not objects are not read as resources.
	 */
	private static void parseResources(JsonParser p, List<ArcGISLayerInfo> infos)
			throws IOException {
		JsonToken t;
		String n;
		if (p.getCurrentToken() == JsonToken.START_OBJECT) {
			for (t = p.nextToken(); t != JsonToken.END_OBJECT; t = p.nextToken()) {
				n = p.getCurrentName();
				p.nextToken();
				if ("resources".equals(n)) {
					if (p.getCurrentToken() == JsonToken.START_ARRAY) {
						while (p.nextToken() != JsonToken.END_ARRAY) {
							if (p.getCurrentToken() == JsonToken.START_OBJECT) {
								for (JsonToken tt = p.nextToken(); tt != JsonToken.END_OBJECT; tt = p
										.nextToken()) {
									n = p.getCurrentName();
									p.nextToken();
									if ("contents".equals(n)) {
										parseLayers(p, infos);
									} else {
										p.skipChildren();
									}
								}
							}
						}
					}
				} else {
					p.skipChildren();
				}
			}
		}
	}
}

/*
 * Immutable result of KmlDocumentBuilder.build: the flat folder list with the root first, and, per
 * geometry type, the value onGraphic returned for each feature id. The getters hand out the held
 * collections themselves.
 */
package com.esri.core.internal.tasks.kml;

import com.esri.core.geometry.Geometry;
import com.esri.core.internal.value.KmlFolder;

import java.util.List;
import java.util.Map;

/**
 * A KML document read: its folders, and per geometry type the map from a KML feature id to the id of
 * its graphic.
 */
public class KmlDocument {

	private final List<KmlFolder> folders;
	private final Map<Geometry.Type, Map<Integer, Integer>> idMaps;

	public KmlDocument(List<KmlFolder> folders, Map<Geometry.Type, Map<Integer, Integer>> idMaps) {
		this.folders = folders;
		this.idMaps = idMaps;
	}

	public List<KmlFolder> getFolders() {
		return folders;
	}

	public Map<Geometry.Type, Map<Integer, Integer>> getIdMaps() {
		return idMaps;
	}
}

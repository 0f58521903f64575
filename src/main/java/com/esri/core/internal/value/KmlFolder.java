/*
 * Value object grouping a KML folder's features under an id. Only the visibility can change after
 * construction, and the feature list is kept as the caller passed it, without a copy.
 */
package com.esri.core.internal.value;

import java.util.List;

/**
 * A folder of a KML document: its id, whether it shows, and the features it holds.
 */
public class KmlFolder {

	private final int id;
	private boolean visible;
	private final List<KMLFeatureInfo> features;

	public KmlFolder(int id, boolean visible, List<KMLFeatureInfo> features) {
		this.id = id;
		this.visible = visible;
		this.features = features;
	}

	public int getId() {
		return id;
	}

	public boolean isVisible() {
		return visible;
	}

	public void setVisible(boolean visible) {
		this.visible = visible;
	}

	public List<KMLFeatureInfo> getFeatures() {
		return features;
	}
}

package com.esri.android.map.ags;

import com.esri.android.map.GraphicsLayer;

import java.util.Collections;
import java.util.HashSet;
import java.util.Set;

/**
 * A layer of features held as graphics. So far it has only what the map and the KML layer call on
 * it: refreshing, clearing, and showing or hiding single graphics; reading a feature service is not
 * done yet.
 */
public class ArcGISFeatureLayer extends GraphicsLayer {

	/** The ids of the graphics that are hidden. */
	private final Set<Integer> hiddenGraphics = Collections.synchronizedSet(new HashSet<Integer>());

	/** Reads the features for the current view again; with no feature service, there is nothing to read. */
	public void refresh() {
	}

	/** Removes all features. */
	public void clear() {
		removeAll();
		hiddenGraphics.clear();
	}

	public void setGraphicVisible(int id, boolean visible) {
		if (visible) {
			hiddenGraphics.remove(id);
		} else {
			hiddenGraphics.add(id);
		}
	}
}

package com.esri.android.map.event;

import java.io.Serializable;

/**
 * Fires only for a single tap; a double tap does not trigger it. Coordinates are screen positions.
 */
public interface OnSingleTapListener extends Serializable {
	
	/**
	 * Called when a single-tap gesture event on the map is done. 
	 * Note that this is called upon the detection of a <i>single tap</i>, 
	 * not upon the detection of a <i>double tap</i>.
	 * @param x The screen X coordinate of the associated single-tap event.
	 * @param y The screen Y coordinate of the associated single-tap event.
	 */
	void onSingleTap(float x, float y);
}

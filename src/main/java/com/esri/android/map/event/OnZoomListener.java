package com.esri.android.map.event;

import java.io.Serializable;

/**
 * preAction runs before a zoom step and postAction after it. Both receive the same screen pivot
 * and factor.
 */
public interface OnZoomListener extends Serializable {
	
	/**
	 * Called before a map zoom (out or in) event is processed.
	 * @param pivotX The screen X coordinate of the zoom pivot point.
	 * @param pivotY The screen Y coordinate of the zoom pivot point.
	 * @param factor The zoom factor.
	 */
	void preAction(float pivotX, float pivotY, double factor);
	
	/**
	 * Called after map zoom (out or in) event is processed.
	 * @param pivotX The screen X coordinate of the zoom pivot point.
	 * @param pivotY The screen Y coordinate of the zoom pivot point.
	 * @param factor The zoom factor.
	 */
	void postAction(float pivotX, float pivotY, double factor);
}

package com.esri.android.map.event;

import java.io.Serializable;

/**
 * Extends Serializable, so an implementation's fields must also be serializable for the listener
 * itself to serialize.
 */
public interface OnLongPressListener extends Serializable{
	
	/**
	 * Called when a long-press gesture event on the map is done.
	 * @param x The screen X coordinate of the associated long-press event.
	 * @param y The screen Y coordinate of the associated long-press event.
	 */
	void onLongPress(float x, float y);
}

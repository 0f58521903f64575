package com.esri.android.map.event;

import java.io.Serializable;

/**
 * Each stage of a two-finger gesture (down, move, up) has a pre and a post callback. All four
 * coordinates are screen positions of the two fingers. Every callback also receives the scale
 * factor for the view, including on down and up. The pre call runs before the gesture step is
 * processed and the post call after it, so a listener can react on either side of the change.
 */
public interface OnPinchListener extends Serializable {
	
	/**
	 * Called before a map zoom (out or in) event is processed.
	 * @param x1 Screen X coordinate of the first finger.
	 * @param y1 Screen Y coordinate of the first finger.
	 * @param x2 Screen X coordinate of the second finger.
	 * @param y2 Screen Y coordinate of the second finger.
	 * @param factor The scale factor that will be applied to the view.
	 */
	void prePointersMove(float x1, float y1, float x2, float y2, double factor);
	
	/**
	 * Called after a map zoom (out or in) event occurred and it is processed.
	 * @param x1 Screen X coordinate of the first finger.
	 * @param y1 Screen Y coordinate of the first finger.
	 * @param x2 Screen X coordinate of the second finger.
	 * @param y2 Screen Y coordinate of the second finger.
	 * @param factor The scale factor that will be applied to the view.
	 */
	void postPointersMove(float x1, float y1, float x2, float y2, double factor);
	
	/**
	 * Called when a user first places two fingers on the map screen.
	 * @param x1 Screen X coordinate of the first finger.
	 * @param y1 Screen Y coordinate of the first finger.
	 * @param x2 Screen X coordinate of the second finger.
	 * @param y2 Screen Y coordinate of the second finger.
	 * @param factor The scale factor that will be applied to the view.
	 */
	void prePointersDown(float x1, float y1, float x2, float y2, double factor);
	
	/**
	 * Called when a user lift fingers from the map screen.
	 * @param x1 Screen X coordinate of the first finger.
	 * @param y1 Screen Y coordinate of the first finger.
	 * @param x2 Screen X coordinate of the second finger.
	 * @param y2 Screen Y coordinate of the second finger.
	 * @param factor The scale factor that will be applied to the view.
	 */
	void prePointersUp(float x1, float y1, float x2, float y2, double factor);
	
	/**
	 * Called when a user first places two fingers on the map screen.
	 * @param x1 Screen X coordinate of the first finger.
	 * @param y1 Screen Y coordinate of the first finger.
	 * @param x2 Screen X coordinate of the second finger.
	 * @param y2 Screen Y coordinate of the second finger.
	 * @param factor The scale factor that will be applied to the view.
	 */
	void postPointersDown(float x1, float y1, float x2, float y2, double factor);

	/**
	 * Called when a user lift fingers from the map screen.
	 * @param x1 Screen X coordinate of the first finger.
	 * @param y1 Screen Y coordinate of the first finger.
	 * @param x2 Screen X coordinate of the second finger.
	 * @param y2 Screen Y coordinate of the second finger.
	 * @param factor The scale factor that will be applied to the view.
	 */
	void postPointersUp(float x1, float y1, float x2, float y2, double factor);
}

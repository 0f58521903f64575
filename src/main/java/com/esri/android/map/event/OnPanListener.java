package com.esri.android.map.event;

import java.io.Serializable;

/**
 * Each stage of a pan has a pre and a post call: pre before the move or finger-up is processed,
 * post after it. The from and to values are screen coordinates, not map coordinates.
 */
public interface OnPanListener extends Serializable {
	
	/**
	 * Called before a map pan event is processed.
	 * @param fromx The X coordinate of the initial screen point.
	 * @param fromy The Y coordinate of the initial screen point.
	 * @param tox The X coordinate of the destination screen point.
	 * @param toy The Y coordinate of the destination screen point.
	 */
	void prePointerMove(float fromx, float fromy, float tox, float toy);

	/**
	 * Called after a map pan event occurred and it is processed.
	 * @param fromx The X coordinate of the starting screen point.
	 * @param fromy The Y coordinate of the starting screen point.
	 * @param tox The X coordinate of the ending screen point.
	 * @param toy The Y coordinate of the ending screen point.
	 */
	void postPointerMove(float fromx, float fromy, float tox, float toy);

	/**
	 * Called when a finger goes up after panning the map.
	 * @param fromx The X coordinate of the starting screen point.
	 * @param fromy The Y coordinate of the starting screen point.
	 * @param tox The X coordinate of the ending screen point.
	 * @param toy The Y coordinate of the ending screen point.
	 */
	void prePointerUp(float fromx, float fromy, float tox, float toy);

	/**
	 * Called after a map pan event is done by a finger up event.
	 * @param fromx The X coordinate of the starting screen point.
	 * @param fromy The Y coordinate of the starting screen point.
	 * @param tox The X coordinate of the ending screen point.
	 * @param toy The Y coordinate of the ending screen point.
	 */
	void postPointerUp(float fromx, float fromy, float tox, float toy);
}

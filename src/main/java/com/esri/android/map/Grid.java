/*
 * Keeps the map surface the grid is drawn over, fixed when the package constructs it.
 */
package com.esri.android.map;

/**
 * The grid of a map, drawn over the map surface that it holds (null in edit mode).
 */
public class Grid {

	final MapSurface mapSurface;

	Grid(MapSurface mapSurface) {
		this.mapSurface = mapSurface;
	}
}

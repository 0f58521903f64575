/*
 * An immutable value whose package-visible fields TileRequest reads to build the path of one tile.
 */
package com.esri.core.internal.tasks.ags;

/**
 * The position of a tile in a tiling scheme: level, column and row (level -1 names the service's
 * no-data tile).
 */
public class TileIndex {

	final int level;

	final int col;

	final int row;

	public TileIndex(int level, int col, int row) {
		this.level = level;
		this.col = col;
		this.row = row;
	}
}

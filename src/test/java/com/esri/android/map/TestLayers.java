/*
 * Two minimal layers built on the map's tiled and dynamic base layers. Each fetch is answered with
 * a few generated bytes and recorded in a copy-on-write list that the test reads from its own
 * thread. Setting the CountDownLatch in block makes later fetches wait on it, which lets a test
 * keep a request pending and watch it being cancelled or replaced.
 */
package com.esri.android.map;

import com.esri.core.geometry.Envelope;
import com.esri.core.geometry.Point;
import com.esri.core.geometry.SpatialReference;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.CountDownLatch;

/**
 * Layers as an app writes them: a tiled layer and a dynamic layer whose tiles and images are bytes
 * made here, each fetch recorded.
 */
final class TestLayers {

	private TestLayers() {
	}

	/** One level of 128 px tiles at 8 units per pixel, origin at the top left of the extent. */
	static class Tiled extends TiledServiceLayer {
		final List<String> fetched = new CopyOnWriteArrayList<String>();
		volatile CountDownLatch block;
		volatile boolean interrupted;

		Tiled(int wkid, Envelope extent) {
			// Math.random makes the URL differ between the layers built here.
			super("http://127.0.0.1/tiles/" + wkid + "/" + Math.random());
			setDefaultSpatialReference(SpatialReference.create(wkid));
			setFullExtent(extent);
			if (extent != null) {
				// The tile origin is the top left corner of the extent, so with EXTENT row 0
				// starts at y 500 and columns are counted rightward from x -1000.
				setTileInfo(new TiledServiceLayer$TileInfo(new Point(extent.getXMin(), extent.getYMax()),
						new double[] { 8 * 96 * 39.37 }, new double[] { 8 }, 1, 96, 128, 128));
			}
		}

		@Override
		public byte[] getTile(int level, int col, int row) throws Exception {
			// Recorded as level/row/col, with the row before the column, unlike the order of the
			// arguments.
			fetched.add(level + "/" + row + "/" + col);
			try {
				if (block != null) {
					block.await();
				}
			} catch (InterruptedException e) {
				// The flag is set before rethrowing, so the test can see that cancelling
				// interrupted the waiting fetch.
				interrupted = true;
				throw e;
			}
			return new byte[] { (byte) level, (byte) row, (byte) col };
		}
	}

	static class Dynamic extends DynamicLayer {
		final List<String> requests = new CopyOnWriteArrayList<String>();
		volatile CountDownLatch block;

		Dynamic(SpatialReference sr, Envelope extent) {
			super("http://127.0.0.1/export");
			setDefaultSpatialReference(sr);
			setFullExtent(extent);
		}

		@Override
		public byte[] getImage(int width, int height, Envelope extent) throws java.io.IOException {
			requests.add(width + "x" + height + " " + extent.getXMin() + "," + extent.getYMin() + ","
					+ extent.getXMax() + "," + extent.getYMax());
			if (block != null) {
				try {
					block.await();
				} catch (InterruptedException e) {
					// An interrupted wait is turned into an InterruptedIOException so that it fits
					// the IOException that getImage declares.
					throw new java.io.InterruptedIOException();
				}
			}
			return new byte[width];
		}
	}
}

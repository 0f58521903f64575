/*
 * Base for map layers that draw one fetched image per requested extent through a native layer
 * object. initLayer passes the default spatial reference, full extent, supported references and
 * wrap-around flag to nativeInitialize and sets the status from the result. requestImage records
 * the extent, wraps it into world range when wrap-around is on, and calls getImageAsych.
 * getImageAsych submits an ImageFetchTask to the pool executor. The shared imageTask field tracks
 * the latest submitted fetch; getImageAsych, cancelPendingTasks and recycle cancel it. Image
 * adjustments and refresh reach native code only while nativeHandle is nonzero; subclasses supply
 * getImage.
 */
package com.esri.android.map;

import com.esri.android.map.event.OnStatusChangedListener.EsriStatusException;
import com.esri.android.map.event.OnStatusChangedListener.STATUS;
import com.esri.android.map.popup.PopupLayer;
import com.esri.core.geometry.Envelope;
import com.esri.core.geometry.GeometryEngine;
import com.esri.core.geometry.Point;
import com.esri.core.geometry.SpatialReference;
import com.esri.core.internal.util.PannableExtents;
import com.esri.core.map.CallbackListener;
import com.esri.core.map.Graphic;

import java.io.IOException;
import java.util.concurrent.Future;
import java.util.concurrent.RejectedExecutionException;

import unnamed.ImageFetchTask;
import unnamed.ImageRequestCallback;

public abstract class DynamicLayer extends Layer implements PopupLayer {
	/**
	 * Last requested extent, stored by requestImage before any dateline wrapping.
	 */
	public double xMin;
	public double yMin;
	public double xMax;
	public double yMax;
	/**
	 * Callback for the latest request; requestImage replaces it each time.
	 */
	ImageRequestCallback imageRequest;
	/**
	 * X of the wrapped extent's center, in WGS84 units even for Web Mercator; set only when
	 * crossDateline becomes true, so it keeps its old value otherwise.
	 */
	private double centerMeridian;
	private boolean crossDateline;
	protected SpatialReference[] supportedSRs = null;
	/**
	 * Future of the latest submitted fetch, or null after cancelPendingTasks.
	 */
	public Future<?> imageTask = null;

	/**
	 * Popups from this layer never allow editing, deleting or geometry updates; all three checks
	 * return false for any graphic.
	 */
	@Override
	public boolean isPopupEditable(Graphic gr) {
		return false;
	}

	@Override
	public boolean isPopupDeletable(Graphic gr) {
		return false;
	}

	@Override
	public boolean isPopupAllowGeometryUpdate(Graphic gr) {
		return false;
	}

	public DynamicLayer(String url) {
		super();
		setUrl(url);
	}

	/**
	 * Fetches the image in a pool task, cancelling any pending fetch.
	 */
	protected void getImageAsych(int width, int height, Envelope extent,
			CallbackListener<byte[]> imagecallback) {
		String url = getUrl();

		// Cancelling the earlier future first leaves the newest request as the only one still
		// wanted; cancel(true) may interrupt a running fetch.
		if (imageTask != null) {
			imageTask.cancel(true);
		}
		// If the executor rejects the task, no fetch starts and imageTask still holds the earlier,
		// cancelled future.
		try {
			imageTask = getPoolExecutor().submit(
					new ImageFetchTask(this, url, imagecallback, width, height,
							extent));
		} catch (RejectedExecutionException rej) {
		}
	}

	/**
	 * Recycle the layer.
	 */
	@Override
	public void recycle() {
		// Pending fetches are cancelled before the base class recycles the layer.
		cancelPendingTasks();
		super.recycle();
	}

	public void cancelPendingTasks() {
		try {
			if (imageTask != null) {
				imageTask.cancel(true);

			}
			imageTask = null;
		} catch (NullPointerException nullx) {
		}
	}

	@Override
	protected long create() {
		return nativeCreateLayer();
	}

	@Override
	public void initLayer() {

		// Without a default spatial reference, the status becomes the dynamic-layer init failure.
		SpatialReference sr = getDefaultSpatialReference();
		if (sr != null) {
			int wkid = sr.getID();
			String wkt = sr.getText();
			Envelope extent = getFullExtent();
			boolean wrapAround = false;

			// The wrap-around flag is passed on only for WGS84 or Web Mercator layers.
			if (mapSurface != null
					&& (sr.isWGS84() || sr.isAnyWebMercator())) {
				wrapAround = mapSurface.wrapAround;
			}

			int[] supportedsrswkid = null;
			String[] supportedsrswkt = null;

			// The two arrays are parallel: each slot gets either a wkid or a wkt, leaving the
			// other entry at 0 or null.
			if (supportedSRs != null && supportedSRs.length > 0) {
				supportedsrswkid = new int[supportedSRs.length];
				supportedsrswkt = new String[supportedSRs.length];
				for (int i = 0; i < supportedSRs.length; i++) {
					SpatialReference spatialref = supportedSRs[i];
					try {
						if (spatialref.getID() >= 0) { // a non-negative ID is
														// taken as a wkid
							supportedsrswkid[i] = spatialref.getID();

						} else {
							supportedsrswkt[i] = spatialref.getText();
						}
					} catch (Exception x) {
					}
				}
			}

			// A null or empty full extent fails initialization without calling native code.
			if (extent != null
					&& !extent.isEmpty()
					&& nativeInitialize(nativeHandle, wkid, wkt,
							extent.getXMin(), extent.getYMin(),
							extent.getXMax(), extent.getYMax(),
							supportedsrswkid, supportedsrswkt, wrapAround)) {
				changeStatus(STATUS.INITIALIZED);
			} else {
				changeStatus(STATUS.fromInt(EsriStatusException.INIT_FAILED_ARCGIS_DYNAMIC_LAYER));
			}
		} else {
			changeStatus(STATUS.fromInt(EsriStatusException.INIT_FAILED_ARCGIS_DYNAMIC_LAYER));
		}

	}

	public float getBrightness() {
		// NaN means no native layer exists yet.
		if (nativeHandle != 0l) {
			return nativeGetBrightness(nativeHandle);
		} else {
			return Float.NaN;
		}
	}

	public void setBrightness(float brightness) {
		if (nativeHandle != 0l) {
			nativeSetBrightness(nativeHandle, brightness);
		}
	}

	public float getContrast() {
		if (nativeHandle != 0l) {
			return nativeGetContrast(nativeHandle);
		} else {
			return Float.NaN;
		}
	}

	public void setContrast(float contrast) {
		if (nativeHandle != 0l) {
			nativeSetContrast(nativeHandle, contrast);
		}
	}

	public float getGamma() {
		if (nativeHandle != 0l) {

			return nativeGetGamma(nativeHandle);
		} else {
			return Float.NaN;
		}
	}

	public void setGamma(float gamma) {
		if (nativeHandle != 0l) {
			nativeSetGamma(nativeHandle, gamma);
		}
	}

	protected void requestImage(int width, int height, double xmin,
			double ymin, double xmax, double ymax) {
		this.xMin = xmin;
		this.yMin = ymin;
		this.xMax = xmax;
		this.yMax = ymax;
		imageRequest = new ImageRequestCallback(this, xmin, ymin, xmax, ymax);
		Envelope extent = new Envelope(xmin, ymin, xmax, ymax);
		// Set again below only for an extent that crosses the dateline.
		crossDateline = false;
		// isWrapAroundEnabled reads mapSurface without a null check, so mapSurface must be set
		// before requesting images.
		if (isWrapAroundEnabled()) {
			if (getSpatialReference().isWGS84()) {
				// For Web Mercator the center is later projected to WGS84 for centerMeridian.
				extent = wrapAroundEnvelope(extent, PannableExtents.halfWorldWidth, false);

			} else if (getSpatialReference().isAnyWebMercator()) {
				extent = wrapAroundEnvelope(extent, PannableExtents.webMercatorHalfWidth, true);
			}
		}

		getImageAsych(width, height, extent, imageRequest);
	}

	public void refresh() {
		if (nativeHandle != 0l) {
			nativeRefresh(nativeHandle);
		}
	}

	protected boolean isWrapAroundEnabled() {
		return mapSurface.isWrapAroundEnabled();
	}

	protected boolean isCrossDateline() {
		return crossDateline;
	}

	protected double getCenterMeridan() {

		return centerMeridian;
	}

	private Envelope wrapAroundEnvelope(Envelope extent, double halfworldwidth,
			boolean webmercator) {

		double xmin = extent.getXMin();
		double xmax = extent.getXMax();
		// Both ends must lie within ±halfworldwidth; with a half width of 180, an extent from -170
		// to 190 fails on xmax and gets wrapped.
		boolean insideWorld = xmin >= -halfworldwidth && xmin <= halfworldwidth;
		insideWorld = insideWorld && xmax >= -halfworldwidth && xmax <= halfworldwidth;

		if (!insideWorld) { // extent reaches outside the world's x range
			PannableExtents.wrapEnvelope(extent, -halfworldwidth,
					halfworldwidth, getSpatialReference());

			// The center is taken before the offset below, so it keeps the real position.
			Point mid = extent.getCenter();

			crossDateline = PannableExtents.isOutsidePannableExtent(
					extent.getXMin(), extent.getXMax(), getSpatialReference());
			if (crossDateline) {

				// Shifts the extent so its center sits at x = 0; a wrapped extent from 150 to 190
				// becomes -20 to 20, and centerMeridian records 170 in WGS84.
				extent.offset(-1 * extent.getCenterX(), 0.0);
				centerMeridian = (webmercator ? ((Point) GeometryEngine.project(
						mid, getSpatialReference(),
						SpatialReference.create(SpatialReference.WKID_WGS84)))
						.getX() : mid.getX());

			}

		}

		return extent;
	}

	/**
	 * Subclasses return the image bytes for the given pixel size and extent.
	 */
	public abstract byte[] getImage(int width, int height, Envelope extent)
			throws IOException;

	native long nativeCreateLayer();

	native float nativeGetBrightness(long jlayerHandle);

	native float nativeGetContrast(long jlayerHandle);

	native float nativeGetGamma(long jlayerHandle);

	native boolean nativeInitialize(long jlayerHandle, int wkid, String wkt,
			double xmin, double ymin, double xmax, double ymax,
			int[] supportedsrswkid, String[] supportedsrswkt,
			boolean wrapAround);

	native void nativeRefresh(long jlayerHandle);

	native void nativeSetBrightness(long jlayerHandle, float brightness);

	native void nativeSetContrast(long jlayerHandle, float contrast);

	native void nativeSetGamma(long jlayerHandle, float gamma);

	/**
	 * Handles the fetched bytes for the given extent; the id value is passed to native code.
	 */
	public native void nativeSetImage(long layerHandle, double xmin,
			double ymin, double xmax, double ymax, byte[] pixels, int id);

}

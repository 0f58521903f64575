package com.esri.android.map.ags;

import android.util.Log;

import com.esri.android.map.DynamicLayer;
import com.esri.android.map.event.OnStatusChangedListener.EsriStatusException;
import com.esri.android.map.event.OnStatusChangedListener.STATUS;
import com.esri.core.geometry.Envelope;
import com.esri.core.geometry.MapGeometry;
import com.esri.core.geometry.SpatialReference;
import com.esri.core.internal.tasks.ags.ExportImageParameters;
import com.esri.core.internal.tasks.ags.ExportImageTask;
import com.esri.core.internal.tasks.ags.ImageServiceInfoTask;
import com.esri.core.internal.value.ImageServiceInfo;
import com.esri.core.io.UserCredentials;
import com.esri.core.map.ImageServiceParameters;
import com.esri.core.map.ImageServiceParameters$IMAGE_FORMAT;
import com.esri.core.map.ImageServiceParameters$PIXEL_TYPE;
import com.esri.core.map.ImageServiceParameters$RSP;
import com.esri.core.map.MosaicRule;
import com.esri.core.map.RasterFunction;

import java.io.IOException;
import java.util.concurrent.RejectedExecutionException;

import unnamed.ImageLayerInitializer;

/**
 * An ArcGIS Imagery Map Service resource.
 */
public class ArcGISImageServiceLayer extends DynamicLayer {

	private double pixelSizeX;

	private double pixelSizeY;

	private ImageServiceParameters$PIXEL_TYPE pixelType;

	private int bandCount;

	private String copyrightText;

	/**
	 * A private copy made in the constructor; the setters change this copy, and getOptions returns
	 * it itself, so edits through either reach the next export.
	 */
	private final ImageServiceParameters options;

	/**
	 * An ArcGIS Image Map Service resource, initialized asynchronously.
	 * 
	 * @param url
	 *            Image server url
	 * @param options
	 *            Image service parameters; a copy is kept
	 */
	public ArcGISImageServiceLayer(String url, ImageServiceParameters options) {
		this(url, options, null, true);
	}
	
	/**
     * An ArcGIS Image Map Service resource.
     * 
     * @param url
     *            Image server url
     * @param options
     *            Image service parameters; a copy is kept
     * @param credentials to access the layer
     * @param deferredInit if true, the layer is initialized on a background
     *            executor.
     */
	public ArcGISImageServiceLayer(String url,
            ImageServiceParameters options, UserCredentials credentials, boolean deferredInit) {
        super(url);
        // Copied so that later changes to the caller's object do not affect this layer.
        this.options = new ImageServiceParameters(options);
        this.credentials = credentials;
        // When deferredInit is false, no initializer is submitted here.
        if (deferredInit)
            try {
                getServiceExecutor().submit(new ImageLayerInitializer(this));
            } catch (RejectedExecutionException e) {
                // the layer remains in the uninitialized state
            }
    }

	/**
	 * an ArcGIS Image Map Service resource asynchronously
	 * 
	 * @param url
	 *            Image server url
	 * @param options
	 *            Image service parameters; a copy is kept
	 * @param credentials
	 *            Server credentials
	 */
	public ArcGISImageServiceLayer(String url, ImageServiceParameters options,
			UserCredentials credentials) {
		super(url);
		this.options = new ImageServiceParameters(options);
		this.credentials = credentials;
		try {
			getServiceExecutor().submit(new ImageLayerInitializer(this));
		} catch (RejectedExecutionException e) {
			// the layer remains in the uninitialized state
		}
	}

	/**
	 * Loads the service info and initializes the layer.
	 */
	@Override
	public void initLayer() {
		// The handle is created once; a zero handle sets status -1000 and skips the service
		// request.
		if (nativeHandle == 0)
			nativeHandle = create();

		if (nativeHandle == 0) {
			changeStatus(STATUS.fromInt(EsriStatusException.INIT_FAILED));
			Log.e("ArcGIS", "initialize fail : "
					+ STATUS.fromInt(EsriStatusException.INIT_FAILED));
		} else {
			try {
				ImageServiceInfoTask serviceInfoTask = new ImageServiceInfoTask(
						getUrl(), this.credentials);
				ImageServiceInfo info = this.loadServiceInfo(serviceInfoTask);
				if (getName() == null || getName().length() <= 0)
					setName(info.getName());
				pixelSizeX = info.getPixelSizeX();
				pixelSizeY = info.getPixelSizeY();
				pixelType = info.getPixelType();
				bandCount = info.getBandCount();
				copyrightText = info.getCopyrightText();
				MapGeometry mg = info.getExtent();
				// A missing extent leaves both the full extent and the spatial reference null.
				SpatialReference sr = (mg != null) ? mg.getSpatialReference()
						: null;
				Envelope fullExtent = (mg != null) ? (Envelope) mg
						.getGeometry() : null;
				// All fields are assigned before super.initLayer; after an exception they keep
				// their defaults of 0 or null.
				initializeMinMaxScale(info.getMinScale(), info.getMaxScale());
				setFullExtent(fullExtent);
				setDefaultSpatialReference(sr);
				super.initLayer();
			} catch (Exception e) {
				Log.e("ArcGIS", "url =" + getUrl(), e);
				// A security failure reports its own code as the status; other failures report
				// -1002.
				if (e instanceof com.esri.core.io.EsriSecurityException) {
					changeStatus(STATUS
							.fromInt(((com.esri.core.io.EsriSecurityException) e)
									.getCode()));
				} else {
					changeStatus(STATUS
							.fromInt(EsriStatusException.INIT_FAILED_ARCGIS_DYNAMIC_LAYER));
				}
			}
		}
	}

	/**
	 * Returns rendered image from server.
	 */
	@Override
	public byte[] getImage(int widthPx, int heightPx, Envelope env)
			throws IOException {
		ExportImageParameters params = new ExportImageParameters();
		ExportImageTask task = new ExportImageTask(params,
				getUrl(), credentials);
		params.setWrapAroundEnabled(isWrapAroundEnabled());

		params.setCenterMeridian(getCenterMeridan());

		params.setCrossDateline(isCrossDateline());

		params.setExtent(env);
		// The requested extent and the output image both use the layer's spatial reference.
		params.setExtentSpatialReference(getSpatialReference());
		params.setWidth(widthPx);
		params.setHeight(heightPx);
		// The shared options object is passed on each call, so current setter values apply to
		// every request.
		params.setImageServiceParameters(options);
		params.setSpatialReference(getSpatialReference());
		return task.execute();
	}

	/**
	 * Sets band ids to show.
	 * 
	 * @param bandIds
	 *            the band ids
	 */
	public void setBandIds(int[] bandIds) {
		// No refresh is triggered; the change applies from the next image request.
		this.options.setBandIds(bandIds);
	}

	public int[] getBandIds() {
		return options.getBandIds();
	}

	/**
	 * Sets the compression quality.
	 * 
	 * @param compressionQuality
	 *            the compression quality
	 */
	public void setCompressionQuality(int compressionQuality) {
		options.setCompressionQuality(compressionQuality);
	}

	public int getCompressionQuality() {
		return options.getCompressionQuality();
	}

	public void setImageFormat(ImageServiceParameters$IMAGE_FORMAT format) {
		options.setFormat(format);
	}

	public ImageServiceParameters$IMAGE_FORMAT getImageFormat() {
		return options.getFormat();
	}

	public void setInterpolation(ImageServiceParameters$RSP interpolation) {
		options.setInterpolation(interpolation);
	}

	public ImageServiceParameters$RSP getInterpolation() {
		return options.getInterpolation();
	}

	public void setMosaicRule(MosaicRule rule) {
		options.setMosaicRule(rule);
	}

	public MosaicRule getMosaicRule() {
		return options.getMosaicRule();
	}

	public void setRenderingRule(RasterFunction function) {
		options.setRenderingRule(function);
	}

	public RasterFunction getRenderingRule() {
		return options.getRenderingRule();
	}

	/**
	 * Gets pixel size in projection units X -width.
	 * 
	 * @return the pixel width
	 */
	public double getPixelSizeX() {
		return pixelSizeX;
	}

	/**
	 * Gets pixel size in projection units Y -height.
	 * 
	 * @return the pixel height
	 */
	public double getPixelSizeY() {
		return pixelSizeY;
	}

	public ImageServiceParameters$PIXEL_TYPE getPixelType() {
		return pixelType;
	}

	public int getBandCount() {
		return bandCount;
	}

	public String getCopyrightText() {
		return copyrightText;
	}

	public ImageServiceParameters getOptions() {
		return options;
	}
}

/*
 * Adds the image-service options to the shared export parameters. The setters fill the inherited
 * package-private fields directly. Options left unset are omitted from the request.
 */
package com.esri.core.internal.tasks.ags;

import com.esri.core.geometry.Envelope;
import com.esri.core.geometry.SpatialReference;
import com.esri.core.map.ImageServiceParameters;

import java.io.IOException;
import java.util.Map;

/**
 * The parameters of an image service's /exportImage: the extent, image size and spatial reference,
 * and the image options (format, pixel type, no-data value, interpolation, compression quality,
 * band ids, mosaic rule and rendering rule); options that are not set are left out.
 */
public class ExportImageParameters extends ExportParameters {

	private ImageServiceParameters imageServiceParameters;

	public void setExtent(Envelope extent) {
		this.extent = extent;
	}

	public void setExtentSpatialReference(SpatialReference extentSpatialReference) {
		this.extentSpatialReference = extentSpatialReference;
	}

	public void setWidth(int width) {
		this.width = width;
	}

	public void setHeight(int height) {
		this.height = height;
	}

	public void setImageServiceParameters(ImageServiceParameters imageServiceParameters) {
		this.imageServiceParameters = imageServiceParameters;
	}

	/**
	 * A value of -1 means unset for noData and compressionQuality. The pixel type is sent by its
	 * enum name; the format and interpolation use toString.
	 */
	@Override
	void addParams(Map<String, String> params) throws IOException {
		ImageServiceParameters p = imageServiceParameters;
		// Without options, only the shared parameters and f=image are sent.
		if (p == null)
			return;
		if (p.getFormat() != null)
			params.put("format", p.getFormat().toString());
		if (p.getPixelType() != null)
			params.put("pixelType", p.getPixelType().name());
		if (p.getNoData() != -1)
			params.put("noData", String.valueOf(p.getNoData()));
		if (p.getInterpolation() != null)
			params.put("interpolation", p.getInterpolation().toString());
		if (p.getCompressionQuality() != -1)
			params.put("compressionQuality", String.valueOf(p.getCompressionQuality()));
		if (p.getBandIds() != null) {
			StringBuilder ids = new StringBuilder();
			// For example, band IDs {0, 2, 1} give "0,2,1". An empty array gives an empty bandIds
			// value.
			for (int id : p.getBandIds())
				ids.append(ids.length() == 0 ? "" : ",").append(id);
			params.put("bandIds", ids.toString());
		}
		if (p.getMosaicRule() != null)
			params.put("mosaicRule", p.getMosaicRule().toJson());
		if (p.getRenderingRule() != null)
			params.put("renderingRule", p.getRenderingRule().toJson());
	}
}

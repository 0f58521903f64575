/*
 * Builds the shared request parameters of map and image exports in a fixed order, with a hook for
 * each subclass to add its own. Spatial references go out as a wkid or as a JSON-wrapped WKT. When
 * the extent crosses the dateline, WGS84 and Web Mercator are instead sent as WKT that uses the
 * centre meridian.
 */
package com.esri.core.internal.tasks.ags;

import com.esri.core.geometry.Envelope;
import com.esri.core.geometry.SpatialReference;
import com.esri.core.internal.util.JsonSupport;

import java.io.IOException;
import java.io.StringWriter;
import java.util.LinkedHashMap;
import java.util.Locale;
import java.util.Map;

import org.codehaus.jackson.JsonGenerator;

/**
 * What the export requests of map and image services share: the extent and its spatial reference,
 * the image size and spatial reference, and the dateline handling of a wrapped-around map (an
 * extent that crosses the dateline has been moved to centre on x=0, and both spatial references
 * then carry the original centre as their central meridian).
 */
abstract class ExportParameters {

	/**
	 * A WKT template whose single %s takes the prime meridian value.
	 */
	private static final String GCS_WGS84 = "GEOGCS[\"GCS_WGS_1984\",DATUM[\"D_WGS_1984\",SPHEROID[\"WGS_1984\",6378137.0,298.257223563]],PRIMEM[\"Greenwich\",%s],UNIT[\"Degree\",0.0174532925199433]]";

	/**
	 * The inner geographic WKT is formatted here with "0.0", so only the Central_Meridian %s is
	 * left for toParam to fill.
	 */
	private static final String WEB_MERCATOR = "PROJCS[\"WGS_1984_Web_Mercator_Auxiliary_Sphere\","
			+ String.format(Locale.ROOT, GCS_WGS84, "0.0")
			+ ",PROJECTION[\"Mercator_Auxiliary_Sphere\"],PARAMETER[\"False_Easting\",0.0],PARAMETER[\"False_Northing\",0.0],"
			+ "PARAMETER[\"Central_Meridian\",%s],PARAMETER[\"Standard_Parallel_1\",0.0],PARAMETER[\"Auxiliary_Sphere_Type\",0.0],UNIT[\"Meter\",1.0]]";

	Envelope extent;

	SpatialReference extentSpatialReference;

	SpatialReference spatialReference;

	int width;

	int height;

	boolean wrapAroundEnabled;

	double centerMeridian;

	boolean crossDateline;

	public void setWrapAroundEnabled(boolean wrapAroundEnabled) {
		this.wrapAroundEnabled = wrapAroundEnabled;
	}

	/**
	 * The centre of a dateline-crossing extent, in degrees.
	 */
	public void setCenterMeridian(double centerMeridian) {
		this.centerMeridian = centerMeridian;
	}

	public void setCrossDateline(boolean crossDateline) {
		this.crossDateline = crossDateline;
	}

	/**
	 * The spatial reference of the image.
	 */
	public void setSpatialReference(SpatialReference spatialReference) {
		this.spatialReference = spatialReference;
	}

	/**
	 * The request parameters: bbox, bboxSR, imageSR, size and f=image, then those of the service
	 * type.
	 */
	public Map<String, String> toParams() throws IOException {
		// Insertion order keeps the parameters in the order they are put: bbox, bboxSR, imageSR,
		// size, the subclass's own, then f.
		Map<String, String> params = new LinkedHashMap<String, String>();
		// extent must be set before this is called.
		params.put("bbox", extent.getXMin() + "," + extent.getYMin() + "," + extent.getXMax() + ","
				+ extent.getYMax());
		// The bbox is read in the extent's own spatial reference when one is set, and otherwise in
		// the image's.
		SpatialReference bboxSR = extentSpatialReference != null ? extentSpatialReference : spatialReference;
		if (bboxSR != null)
			params.put("bboxSR", toParam(bboxSR));
		if (spatialReference != null)
			params.put("imageSR", toParam(spatialReference));
		params.put("size", width + "," + height);
		// f is put after the subclass hook, so it is always "image" even if a subclass puts its
		// own f.
		addParams(params);
		params.put("f", "image");
		return params;
	}

	abstract void addParams(Map<String, String> params) throws IOException;

	/**
	 * The wkid, or {"wkt":..}; for a dateline-crossing extent in WGS84 or Web Mercator, the WKT of
	 * that spatial reference centred on the centre meridian.
	 */
	String toParam(SpatialReference sr) throws IOException {
		// String.valueOf does not depend on the locale, so 170.5 is always written as "170.5".
		String meridian = String.valueOf(centerMeridian);
		// The WGS84 meridian goes into PRIMEM, while Web Mercator keeps a Greenwich prime meridian
		// of 0.0 and takes it as Central_Meridian.
		if (crossDateline && sr.isWGS84())
			return toWkt(String.format(Locale.ROOT, GCS_WGS84, meridian));
		if (crossDateline && sr.isAnyWebMercator())
			return toWkt(String.format(Locale.ROOT, WEB_MERCATOR, meridian));
		// A positive wkid is sent as the bare number. Anything else is sent as its WKT text,
		// wrapped as {"wkt":...}.
		return sr.getID() > 0 ? String.valueOf(sr.getID()) : toWkt(sr.getText());
	}

	private static String toWkt(String wkt) throws IOException {
		// The JSON generator escapes the quotes inside the WKT.
		StringWriter writer = new StringWriter();
		JsonGenerator generator = JsonSupport.createGenerator(writer);
		generator.writeStartObject();
		generator.writeStringField("wkt", wkt);
		generator.writeEndObject();
		generator.close();
		return writer.toString();
	}
}

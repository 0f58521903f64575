/*
 * Holds an image service's description, filled once by fromJson from a Jackson parser and read
 * afterwards through the getters. fromJson walks the members of one JSON object and copies each
 * known member into the matching package-private field. Any other member is skipped together with
 * its children, so unknown or nested members never throw the loop out of step. Fields the JSON
 * leaves out keep their declared defaults.
 */
package com.esri.core.internal.value;

import com.esri.core.geometry.GeometryEngine;
import com.esri.core.geometry.MapGeometry;
import com.esri.core.internal.util.JsonSupport;
import com.esri.core.map.ImageServiceParameters$PIXEL_TYPE;

import java.io.IOException;
import java.io.Serializable;

import org.codehaus.jackson.JsonParser;
import org.codehaus.jackson.JsonToken;

/**
 * The description of an image service ({url}?f=json): name, extent with its spatial reference,
 * pixel size and type, band count, copyright text and scale range.
 */
public class ImageServiceInfo implements Serializable {

	private static final long serialVersionUID = 1L;

	String name;

	MapGeometry extent;

	double pixelSizeX;

	double pixelSizeY;

	/**
	 * Stays UNKNOWN when the JSON has no pixelType, or has one whose text matches no constant's
	 * name.
	 */
	ImageServiceParameters$PIXEL_TYPE pixelType = ImageServiceParameters$PIXEL_TYPE.UNKNOWN;

	int bandCount;

	String copyrightText;

	/**
	 * NaN rather than 0 marks a scale the JSON did not give, so a reader can tell a missing scale
	 * from a zero one; the same holds for maxScale.
	 */
	double minScale = Double.NaN;

	double maxScale = Double.NaN;

	public String getName() {
		return name;
	}

	/**
	 * The service extent, an envelope with the service's spatial reference.
	 */
	public MapGeometry getExtent() {
		return extent;
	}

	public double getPixelSizeX() {
		return pixelSizeX;
	}

	public double getPixelSizeY() {
		return pixelSizeY;
	}

	/**
	 * UNKNOWN for a type that is not one of the listed ones.
	 */
	public ImageServiceParameters$PIXEL_TYPE getPixelType() {
		return pixelType;
	}

	public int getBandCount() {
		return bandCount;
	}

	public String getCopyrightText() {
		return copyrightText;
	}

	public double getMinScale() {
		return minScale;
	}

	public double getMaxScale() {
		return maxScale;
	}

	/**
	 * Reads the object the parser is on (a fresh parser is moved to its first token).
	 */
	public static ImageServiceInfo fromJson(JsonParser jp) throws IOException {
		if (!JsonSupport.isObjectStart(jp))
			throw new IOException("The service description is not a JSON object");
		ImageServiceInfo info = new ImageServiceInfo();
		// Each pass starts on a member name, and the nextToken below moves onto its value. Every
		// branch must leave the parser on that value's last token, so the next pass reaches the
		// following name or the closing END_OBJECT.
		while (jp.nextToken() != JsonToken.END_OBJECT) {
			String n = jp.getCurrentName();
			jp.nextToken();
			// The extent branch needs an object. Any other extent value, such as null, falls
			// through to skipChildren and leaves extent null.
			if ("name".equals(n))
				info.name = jp.getText();
			else if ("extent".equals(n) && jp.getCurrentToken() == JsonToken.START_OBJECT)
				info.extent = GeometryEngine.jsonToGeometry(jp);
			else if ("pixelSizeX".equals(n))
				info.pixelSizeX = jp.getDoubleValue();
			else if ("pixelSizeY".equals(n))
				info.pixelSizeY = jp.getDoubleValue();
			else if ("pixelType".equals(n)) {
				// The match is by exact, case-sensitive constant name. When nothing matches, the
				// field keeps its earlier value, UNKNOWN by default.
				for (ImageServiceParameters$PIXEL_TYPE t : ImageServiceParameters$PIXEL_TYPE.values()) {
					if (t.name().equals(jp.getText()))
						info.pixelType = t;
				}
			} else if ("bandCount".equals(n))
				info.bandCount = jp.getIntValue();
			else if ("copyrightText".equals(n))
				info.copyrightText = jp.getText();
			else if ("minScale".equals(n))
				info.minScale = jp.getDoubleValue();
			else if ("maxScale".equals(n))
				info.maxScale = jp.getDoubleValue();
			else
				jp.skipChildren();
		}
		return info;
	}
}

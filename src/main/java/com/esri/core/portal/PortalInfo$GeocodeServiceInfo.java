/*
 * Holds one geocode service entry, a URL and four bounding coordinates, read from a JSON object.
 * fromJson walks the object's fields, keeps the matching ones as text and skips the rest; the
 * getters and toString only expose what that parse stored.
 */
package com.esri.core.portal;

import com.esri.core.internal.util.JsonSupport;

import java.io.IOException;

import org.codehaus.jackson.JsonParser;
import org.codehaus.jackson.JsonToken;

public class PortalInfo$GeocodeServiceInfo {
	String url;
	String northLat;
	String southLat;
	String eastLon;
	String westLon;

	public String getUrl() {
		return url;
	}

	public String getNorthLat() {
		return northLat;
	}

	public String getSouthLat() {
		return southLat;
	}

	public String getEastLon() {
		return eastLon;
	}

	public String getWestLon() {
		return westLon;
	}

	/**
	 * Returns null when JsonSupport.isObjectStart rejects the parser's position; otherwise it
	 * consumes the object and stops on its END_OBJECT, which lets a caller looping over an array
	 * advance to the next element.
	 */
	public static PortalInfo$GeocodeServiceInfo fromJson(JsonParser parser) throws IOException {
    	if (!JsonSupport.isObjectStart(parser)) {
    		return null;
    	}

    	PortalInfo$GeocodeServiceInfo info = new PortalInfo$GeocodeServiceInfo();
    	while(parser.nextToken() != JsonToken.END_OBJECT) {
    		String currentName = parser.getCurrentName();
    		// Steps from the field name to its value. Names match in any case, and getText gives
    		// numbers in their textual form, so a coordinate such as 45.5 is stored as the string
    		// "45.5".
    		parser.nextToken();

    		if (currentName.equalsIgnoreCase("url")) {
    			info.url = parser.getText();
			} else if (currentName.equalsIgnoreCase("northLat")) {
				info.northLat = parser.getText();
			} else if (currentName.equalsIgnoreCase("southLat")) {
				info.southLat = parser.getText();
			} else if (currentName.equalsIgnoreCase("eastLon")) {
				info.eastLon = parser.getText();
			} else if (currentName.equalsIgnoreCase("westLon")) {
				info.westLon = parser.getText();
			} else {
    			// An unknown field whose value is an object or array is skipped whole, which keeps
    			// the loop on field-name tokens.
    			parser.skipChildren();
    		}
    	}

    	return info;
	}

	@Override
	public String toString() {
		return "GeocodeServiceInfo [url=" + url + ", northLat=" + northLat
				+ ", southLat=" + southLat + ", eastLon=" + eastLon
				+ ", westLon=" + westLon + "]";
	}
}

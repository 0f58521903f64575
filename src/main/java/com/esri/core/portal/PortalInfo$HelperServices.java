/*
 * Collects the helper service URLs (print, route, geometry) and a list of geocode service entries
 * from a portal's helper-services JSON object. fromJson fills a fresh instance. It hands each
 * geocode array element to PortalInfo$GeocodeServiceInfo.fromJson and reads only the url member of
 * the route, geometry and printTask objects. The getters expose the result, and the geocode getter
 * returns the stored list itself.
 */
package com.esri.core.portal;

import com.esri.core.internal.util.JsonSupport;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.codehaus.jackson.JsonParser;
import org.codehaus.jackson.JsonToken;

public class PortalInfo$HelperServices {

	public String getPrintService() {
		return printService;
	}

	public String getRouteService() {
		return routeService;
	}

	public String getGeometryService() {
		return geometryService;
	}

	public List<PortalInfo$GeocodeServiceInfo> getGeocodeServices() {
		return geocodeServices;
	}

	String printService; // print url
	String routeService; // route url
	String geometryService; // geometry url
	/**
	 * Starts empty, so getGeocodeServices returns an empty list rather than null when no geocode
	 * array is present.
	 */
	ArrayList<PortalInfo$GeocodeServiceInfo> geocodeServices = new ArrayList<PortalInfo$GeocodeServiceInfo>();

	public static PortalInfo$HelperServices fromJson(JsonParser parser) throws IOException {
    	if (!JsonSupport.isObjectStart(parser)) {
    		return null;
    	}

    	PortalInfo$HelperServices helperService = new PortalInfo$HelperServices();
    	// This loop does not step from a field name to its value, so each field is met twice. The
    	// first visit is on its FIELD_NAME token, where the START_ARRAY/START_OBJECT checks fail
    	// and skipChildren does nothing. The second is on its value token, where Jackson's
    	// getCurrentName still reports the field name, so the matching branch runs then.
    	while(parser.nextToken() != JsonToken.END_OBJECT) {
    		String currentName = parser.getCurrentName();
    		if (currentName.equalsIgnoreCase("geocode")) {
	    		if (parser.getCurrentToken() == JsonToken.START_ARRAY) {
	    			while(parser.nextToken() != JsonToken.END_ARRAY) {
	    				// Each element is passed with the parser on its first token; a null
	    				// returned for a non-object element is added to the list as is.
	    				helperService.geocodeServices.add(PortalInfo$GeocodeServiceInfo.fromJson(parser));
	    			}
	    		}
	    	} else if (currentName.equalsIgnoreCase("route")) {
	    		if (parser.getCurrentToken() == JsonToken.START_OBJECT) {
	    			while(parser.nextToken() != JsonToken.END_OBJECT) {
	    				parser.getCurrentName();
		    			// After stepping to the member's value, getCurrentName still returns that
		    			// member's name, so only a member named url (any case) sets the service
		    			// URL.
		    			parser.nextToken();
		    			if (parser.getCurrentName().equalsIgnoreCase("url")) {
			    			helperService.routeService = parser.getText();
		    			}
	    			}
	    		}
	    	} else if (currentName.equalsIgnoreCase("geometry")) {
	    		if (parser.getCurrentToken() == JsonToken.START_OBJECT) {
	    			while(parser.nextToken() != JsonToken.END_OBJECT) {
	    				parser.getCurrentName();
		    			parser.nextToken();
		    			if (parser.getCurrentName().equalsIgnoreCase("url")) {
		    				helperService.geometryService = parser.getText();
		    			}
	    			}
	    		}
	    	} else if (currentName.equalsIgnoreCase("printTask")) {
	    		if (parser.getCurrentToken() == JsonToken.START_OBJECT) {
	    			while(parser.nextToken() != JsonToken.END_OBJECT) {
	    				parser.getCurrentName();
		    			parser.nextToken();
		    			if (parser.getCurrentName().equalsIgnoreCase("url")) {
		    				helperService.printService = parser.getText();
		    			}
	    			}
	    		}
	    	} else {
    			parser.skipChildren();
    		}
    	}

    	return helperService;
	}

	@Override
	public String toString() {
		return "HelperServices [print=" + printService + ", route="
				+ routeService + ", geometry=" + geometryService
				+ ", geocodeServiceInfos=" + geocodeServices + "]";
	}
}

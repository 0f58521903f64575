/*
 * Pairs a KML feature's integer id with its type and reads both from a JSON object on a streaming
 * parser, mapping the type text to the enum constant whose stored string matches.
 */
package com.esri.core.internal.value;

import java.io.IOException;
import java.util.EnumSet;

import org.codehaus.jackson.JsonParser;
import org.codehaus.jackson.JsonToken;

import com.esri.core.internal.util.JsonSupport;

public class KMLFeatureInfo {
	/**
	 * -1 marks no id: it stays when the parsed JSON has no id field.
	 */
	int							featureId		= -1;

	FEATURETYPE					featureType;

	private KMLFeatureInfo() {
	}

	public KMLFeatureInfo(FEATURETYPE featureType, int featureId) {
		this.featureType = featureType;
		this.featureId = featureId;
	}

	public int getFeatureId() {
		return featureId;
	}

	public FEATURETYPE getFeatureType() {
		return featureType;
	}

	public static KMLFeatureInfo parse(JsonParser p) throws IOException {

		// Null results when the parser is not at an object start; unknown fields are skipped with
		// any nested content.
		KMLFeatureInfo ret = null;
		if (JsonSupport.isObjectStart(p)) {
			ret = new KMLFeatureInfo();
			while (p.nextToken() != JsonToken.END_OBJECT) {
				String fieldname = p.getCurrentName();
				p.nextToken();
				if ("id".equals(fieldname)) {
					ret.featureId = p.getIntValue();
				}
				else if ("type".equals(fieldname)) {
					ret.featureType = FEATURETYPE.fromString(p.getText());
				}
				else {
					p.skipChildren();
				}
			}
		}
		return ret;
	}

	public enum FEATURETYPE {
		FOLDER("Folder"), GROUND_OVERLAY("GroundOverlay"), LINE("esriGeometryPolyline"), NETWORK_LINK("NetworkLink"), POINT(
				"esriGeometryPoint"), POLYGON("esriGeometryPolygon"), SCREEN_OVERLAY("ScreenOverlay");

		private String	value;

		private FEATURETYPE(String value) {
			this.value = value;
		}

		public static FEATURETYPE fromString(String text) {
			// Exact, case-sensitive match; unmatched or null text returns null.
			for (FEATURETYPE type : EnumSet.allOf(FEATURETYPE.class)) {
				if (type.value.equals(text))
					return type;
			}
			return null;
		}
	}
}

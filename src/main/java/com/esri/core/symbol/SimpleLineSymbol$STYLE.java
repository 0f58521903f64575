package com.esri.core.symbol;

/**
 * Constants hold the JSON "style" strings. toString returns that string, so use name() to get the
 * Java identifier.
 */
public enum SimpleLineSymbol$STYLE {
	/** Dash line */
	DASH("esriSLSDash"), 
	/** Dash-Dot line */
	DASHDOT("esriSLSDashDot"), 
	/** Dash-Dot-Dot line */
	DASHDOTDOT("esriSLSDashDotDot"), 
	/** Dot line */
	DOT("esriSLSDot"), 
	/** No line */
	NULL("esriSLSNull"),
	/** Solid line */
	SOLID("esriSLSSolid");

	private String value;

	SimpleLineSymbol$STYLE(String value) {
		this.value = value;
	}

	/**
	 * Returns the STYLE as String value
	 * 
	 * @return inner String value of the enum
	 */
	@Override
	public final String toString() {
		return value;
	}

	/**
	 * Returns a corresponding STYLE enum of a valid string or null for
	 * anything else.
	 */
	public static SimpleLineSymbol$STYLE fromString(String toConvert) {
		// Case-sensitive exact match. A null or any other string returns null.
		if (toConvert != null) {
			if ("esriSLSDash".equals(toConvert))
				return DASH;
			if ("esriSLSDashDot".equals(toConvert))
				return DASHDOT;
			if ("esriSLSDashDotDot".equals(toConvert))
				return DASHDOTDOT;
			if ("esriSLSDot".equals(toConvert))
				return DOT;
			if ("esriSLSNull".equals(toConvert))
				return NULL;
			if ("esriSLSSolid".equals(toConvert))
				return SOLID;
		}
		return null;
	}
}

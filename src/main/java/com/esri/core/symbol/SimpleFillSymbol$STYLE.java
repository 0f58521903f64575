package com.esri.core.symbol;

/**
 * Each constant holds the string used for "style" in JSON. getValue and toString both return that
 * string, not the constant name.
 */
public enum SimpleFillSymbol$STYLE {
	NULL("esriSFSNull"), 
	SOLID("esriSFSSolid"),
	HORIZONTAL("esriSFSHorizontal"), 
	VERTICAL("esriSFSVertical"), 
	FORWARD_DIAGONAL("esriSFSForwardDiagonal"), 
	BACKWARD_DIAGONAL("esriSFSBackwardDiagonal"), 
	CROSS("esriSFSCross"), 
	DIAGONAL_CROSS("esriSFSDiagonalCross");

	private String value;

	SimpleFillSymbol$STYLE(String value) {
		this.value = value;
	}

	/**
	 * Returns the STYLE as String value
	 * @return inner String value of the enum
	 */
	public final String getValue() {
		return value;
	}

	/**
	 * Returns a corresponding STYLE enum of a valid string or null for
	 * anything else.
	 */
	public static SimpleFillSymbol$STYLE fromString(String toConvert) {
		// Case-sensitive exact match. A null or unmatched input falls through and returns null.
		for (SimpleFillSymbol$STYLE style : SimpleFillSymbol$STYLE.values()){
			if (style.getValue().equals(toConvert)){
				return style;
			}
		}
		return null;
	}

	@Override
	public final String toString() {
		return value;
	}
};

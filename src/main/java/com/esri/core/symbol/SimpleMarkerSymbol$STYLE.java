/*
 * Maps each of the five marker shapes to its JSON style string and back; getValue and toString
 * both return that string, and fromString matches it exactly, case included.
 */
package com.esri.core.symbol;

public enum SimpleMarkerSymbol$STYLE {
	CIRCLE("esriSMSCircle"), 
	CROSS("esriSMSCross"), 
	DIAMOND("esriSMSDiamond"), 
	SQUARE("esriSMSSquare"), 
	X("esriSMSX");

	String value;

	SimpleMarkerSymbol$STYLE(String value) {
		this.value = value;
	}

	public final String getValue() {
		return value;
	}	
	
	/**
	 * Returns a corresponding STYLE enum of a valid string or null for
	 * anything else.
	 */
	public static SimpleMarkerSymbol$STYLE fromString(String toConvert) {
		// Null or any unmatched string, such as "esriSMSTriangle", falls through every branch and
		// returns null, because each test calls equals on the literal rather than on the argument.
		SimpleMarkerSymbol$STYLE value = null;
		if ("esriSMSCircle".equals(toConvert)) {
			value = CIRCLE;
		} else if ("esriSMSCross".equals(toConvert)) {
			value = CROSS;
		} else if ("esriSMSDiamond".equals(toConvert)) {
			value = DIAMOND;
		} else if ("esriSMSSquare".equals(toConvert)) {
			value = SQUARE;
		} else if ("esriSMSX".equals(toConvert)) {
			value = X;
		}
		return value;	
	}

	@Override
	public final String toString() {
		return value;
	}
}

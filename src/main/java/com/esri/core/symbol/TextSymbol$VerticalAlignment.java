package com.esri.core.symbol;

/**
 * Constants hold the lowercase JSON strings, and toString returns them.
 */
public enum TextSymbol$VerticalAlignment {
	/** Vertical align Top */
	TOP("top"), 
	/** Vertical align Middle */
	MIDDLE("middle"), 
	/** Vertical align Bottom */
	BOTTOM("bottom");
	
	String value;
	
	TextSymbol$VerticalAlignment(String value) {
		this.value = value;
	}

	@Override
	public final String toString() {
		return value;
	}

	/**
	 * Returns a corresponding VerticalAlignment enum of a valid string or null for
	 * anything else.
	 */
	public static TextSymbol$VerticalAlignment fromString(String toConvert){
		// Case-sensitive exact match. Null, or other input such as "Top", returns null.
		TextSymbol$VerticalAlignment value = null;
		if ("top".equals(toConvert)){
			value = TOP;
		}else if ("middle".equals(toConvert)){
			value = MIDDLE;
		}else if ("bottom".equals(toConvert)){
			value = BOTTOM;
		}			
		return value;	
	}
}

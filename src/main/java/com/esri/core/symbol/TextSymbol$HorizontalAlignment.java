package com.esri.core.symbol;

/**
 * Constants hold the lowercase JSON strings, and toString returns them.
 */
public enum TextSymbol$HorizontalAlignment {
	/** Horizontal align Left */
	LEFT("left"), 
	/** Horizontal align Right */
	RIGHT("right"), 
	/** Each line of text is centered relative to the centerline of the text field */
	CENTER("center");

	String value;

	TextSymbol$HorizontalAlignment(String value) {
		this.value = value;
	}

	@Override
	public final String toString() {
		return value;
	}

	/**
	 * Returns a corresponding HorizontalAlignment enum of a valid string or null for
	 * anything else.
	 */
	public static TextSymbol$HorizontalAlignment fromString(String toConvert){
		// Case-sensitive exact match. Null, or other input such as "Left", returns null.
		TextSymbol$HorizontalAlignment value = null;
		if ("left".equals(toConvert)){
			value = LEFT;
		}else if ("right".equals(toConvert)){
			value = RIGHT;
		}else if ("center".equals(toConvert)){
			value = CENTER;
		}			
		return value;	
	}
}

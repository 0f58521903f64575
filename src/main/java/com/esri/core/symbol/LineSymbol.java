/*
 * Holds the color and width shared by line symbols, reads them from symbol JSON and bases equality
 * and hashing on exactly those two values.
 */
package com.esri.core.symbol;

import com.esri.core.internal.util.JsonSupport;

import java.util.Map;

import org.codehaus.jackson.JsonNode;

/**
 * Base of the symbols that draw lines: a color and a width.
 */
public abstract class LineSymbol implements Symbol {

	private static final long serialVersionUID = 1L;
	int color;
	float width;
	Map<String, Object> attributes;

	LineSymbol() {
	}

	/**
	 * Reads "color" ([r,g,b,a]) and "width"; absent members stay 0.
	 */
	LineSymbol(JsonNode json) {
		color = JsonSupport.readColor(json, "color", color);
		JsonNode widthNode = json.get("width");
		// Any JSON number is accepted and narrowed to float, so an integer width such as 2 becomes
		// 2.0f.
		if (widthNode != null && widthNode.isNumber())
			width = (float) widthNode.getDoubleValue();
	}

	public int getColor() {
		return color;
	}

	public void setColor(int color) {
		this.color = color;
	}

	public float getWidth() {
		return width;
	}

	public void setWidth(float width) {
		this.width = width;
	}

	@Override
	public int hashCode() {
		final int prime = 31;
		int result = 1;
		result = prime * result + color;
		result = prime * result + Float.floatToIntBits(width);
		return result;
	}

	@Override
	public boolean equals(Object obj) {
		if (this == obj)
			return true;
		if (obj == null || getClass() != obj.getClass())
			return false;
		LineSymbol other = (LineSymbol) obj;
		// Widths are compared by their bit patterns, matching hashCode, so NaN equals NaN while
		// 0.0f and -0.0f differ.
		return color == other.color && Float.floatToIntBits(width) == Float.floatToIntBits(other.width);
	}
}

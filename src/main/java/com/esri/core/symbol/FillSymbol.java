/*
 * Holds the color and outline shared by area symbols, reads them from symbol JSON and bases
 * equality and hashing on both.
 */
package com.esri.core.symbol;

import com.esri.core.internal.util.JsonSupport;

import org.codehaus.jackson.JsonNode;

/**
 * Base of the symbols that fill areas: a color and an optional outline.
 */
public abstract class FillSymbol implements Symbol {

	private static final long serialVersionUID = 1L;
	int color;
	LineSymbol outline;

	FillSymbol() {
	}

	/**
	 * Reads "color" ([r,g,b,a]) and "outline", which becomes a SimpleLineSymbol.
	 */
	FillSymbol(JsonNode json) {
		// The current color, 0, is passed as the fallback, so a missing color leaves the field 0.
		color = JsonSupport.readColor(json, "color", color);
		JsonNode outlineNode = json.get("outline");
		// An outline member that is absent or not an object leaves outline null.
		if (outlineNode != null && outlineNode.isObject())
			outline = new SimpleLineSymbol(outlineNode);
	}

	public int getColor() {
		return color;
	}

	public void setColor(int color) {
		this.color = color;
	}

	public LineSymbol getOutline() {
		return outline;
	}

	@Override
	public int hashCode() {
		final int prime = 31;
		int result = 1;
		result = prime * result + color;
		result = prime * result + ((outline == null) ? 0 : outline.hashCode());
		return result;
	}

	@Override
	public boolean equals(Object obj) {
		if (this == obj)
			return true;
		// Comparing classes rather than using instanceof means two different fill subclasses are
		// never equal, even with the same color and outline.
		if (obj == null || getClass() != obj.getClass())
			return false;
		FillSymbol other = (FillSymbol) obj;
		return color == other.color
				&& (outline == null ? other.outline == null : outline.equals(other.outline));
	}
}

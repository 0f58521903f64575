/*
 * Holds the angle, offsets and size shared by point symbols, reads them from symbol JSON, copies
 * them for subclasses and writes them back inside a subclass's JSON object. A subclass calls the
 * JSON or copy constructor, then adds its own members. It calls writeMarkerProperties between its
 * own start and end of object. Equality and hashing cover the same five values.
 */
package com.esri.core.symbol;

import com.esri.core.internal.util.JsonSupport;

import java.io.IOException;

import org.codehaus.jackson.JsonGenerator;
import org.codehaus.jackson.JsonNode;

/**
 * Base of the symbols drawn at a point: angle, x/y offsets and the width and height of the
 * marker.
 */
public abstract class MarkerSymbol implements Symbol {

	private static final long serialVersionUID = 1L;
	float angle;
	protected float xOffset;
	protected float yOffset;
	float width;
	float height;

	MarkerSymbol() {
	}

	/**
	 * Reads "angle", "xoffset", "yoffset", "width" and "height"; a marker without width or height
	 * takes its "size" for them. Absent members stay 0.
	 */
	MarkerSymbol(JsonNode json) {
		angle = readFloat(json, "angle", angle);
		xOffset = readFloat(json, "xoffset", xOffset);
		yOffset = readFloat(json, "yoffset", yOffset);
		// Size is only a fallback: {"size":12} gives width 12 and height 12, while
		// {"size":12,"width":20} gives width 20 and height 12; with neither, both are 0.
		float size = readFloat(json, "size", 0);
		width = readFloat(json, "width", size);
		height = readFloat(json, "height", size);
	}

	MarkerSymbol(MarkerSymbol symbol) {
		angle = symbol.angle;
		xOffset = symbol.xOffset;
		yOffset = symbol.yOffset;
		width = symbol.width;
		height = symbol.height;
	}

	/**
	 * Returns the member as a float when it is a JSON number of any kind, otherwise the given
	 * default, so a string such as "5" is ignored.
	 */
	private static float readFloat(JsonNode json, String name, float defaultValue) {
		JsonNode node = json.get(name);
		return node != null && node.isNumber() ? (float) node.getDoubleValue() : defaultValue;
	}

	public float getWidth() {
		return width;
	}

	public void setWidth(float width) {
		this.width = width;
	}

	public float getHeight() {
		return height;
	}

	public void setHeight(float height) {
		this.height = height;
	}

	/**
	 * Writes the marker members into an object the caller has opened.
	 */
	protected void writeMarkerProperties(JsonGenerator jg) throws IOException {
		// All five members are always written, zeros included, so a symbol read without angle or
		// offsets comes back with them set to 0.
		JsonSupport.writeFloat(jg, "angle", angle);
		JsonSupport.writeFloat(jg, "xoffset", xOffset);
		JsonSupport.writeFloat(jg, "yoffset", yOffset);
		JsonSupport.writeFloat(jg, "width", width);
		JsonSupport.writeFloat(jg, "height", height);
	}

	@Override
	public int hashCode() {
		final int prime = 31;
		int result = 1;
		result = prime * result + Float.floatToIntBits(angle);
		result = prime * result + Float.floatToIntBits(xOffset);
		result = prime * result + Float.floatToIntBits(yOffset);
		result = prime * result + Float.floatToIntBits(width);
		result = prime * result + Float.floatToIntBits(height);
		return result;
	}

	@Override
	public boolean equals(Object obj) {
		if (this == obj)
			return true;
		if (obj == null || getClass() != obj.getClass())
			return false;
		MarkerSymbol other = (MarkerSymbol) obj;
		// Bit-pattern comparison matches hashCode, so equal symbols always hash alike.
		return Float.floatToIntBits(angle) == Float.floatToIntBits(other.angle)
				&& Float.floatToIntBits(xOffset) == Float.floatToIntBits(other.xOffset)
				&& Float.floatToIntBits(yOffset) == Float.floatToIntBits(other.yOffset)
				&& Float.floatToIntBits(width) == Float.floatToIntBits(other.width)
				&& Float.floatToIntBits(height) == Float.floatToIntBits(other.height);
	}
}

package com.esri.core.symbol;

import android.graphics.Color;

import com.esri.core.internal.util.JsonSupport;

import java.io.IOException;
import java.io.StringWriter;

import org.codehaus.jackson.JsonGenerator;
import org.codehaus.jackson.JsonNode;

/**
 * A simple marker symbol. It can be used with any Point geometry to render a
 * ellipse, a rectangle, a cross on that point.
 */
public class SimpleMarkerSymbol extends MarkerSymbol {
	public final static String TYPE = "esriSMS";
	
	private static final long serialVersionUID = 1L;
	/**
	 * Defaults to opaque red, argb(255, 255, 0, 0). The JSON constructor uses this as its fallback
	 * color.
	 */
	private int color = Color.argb(255, 255, 0, 0); // red
	private float size;
	private SimpleMarkerSymbol$STYLE style;
	private SimpleLineSymbol outline;

	/**
	 * Constructs a new instance from a JsonNode.
	 * 
	 * @param json
	 *            the JsonNode describing this object.
	 */
	public SimpleMarkerSymbol(JsonNode json) {
		super(json);
		// The current field value, red here, is used when "color" is absent.
		color = JsonSupport.readColor(json, "color", color);
		// Size is read as a whole number, with 0 as the fallback. This assigns the field directly
		// and does not call setSize, so width and height are not set from it here.
		size = JsonSupport.readInt(json, "size", (int) size);
		String styleStr = JsonSupport.readString(json, "style");
		// An outline is built only when an "outline" node exists; otherwise it stays null.
		JsonNode outlineNode = json.get("outline");
		if (outlineNode != null) {
			this.outline = new SimpleLineSymbol(outlineNode);
		}
		// Style stays null when "style" is absent. An unrecognised string also gives null.
		if (styleStr != null) {
			this.style = SimpleMarkerSymbol$STYLE.fromString(styleStr);
		}
	}

	public SimpleMarkerSymbol(int color, int size, SimpleMarkerSymbol$STYLE style) {
		super();
		this.setColor(color);
		this.setSize(size);
		this.setStyle(style);
	}

	/**
	 * Constructs a new instance.
	 * 
	 * @param symbol
	 *            the symbol to clone.
	 */
	public SimpleMarkerSymbol(SimpleMarkerSymbol symbol) {
		super(symbol);
		this.setColor(symbol.getColor());
		this.setSize(symbol.getSize());
		this.setStyle(symbol.getStyle());
		// The outline is copied, so the two symbols never share one outline instance.
		if (symbol.outline != null)
			this.outline = (SimpleLineSymbol) symbol.getOutline().copy();
		else
			this.outline = null;
	}

	/**
	 * Returns the color for this symbol.
	 * 
	 * @return the color for this symbol.
	 */
	public int getColor() {
		return color;
	}

	/**
	 * Sets the symbol color.
	 * 
	 * @param color
	 *            new symbol color.
	 */
	public void setColor(int color) {
		this.color = color;
	}

	/**
	 * Returns the size of the marker.
	 * 
	 * @return the size of the marker.
	 */
	public float getSize() {
		return size;
	}

	/**
	 * Sets the size of the marker.
	 * 
	 * @param size
	 *            the size of the marker.
	 */
	public void setSize(float size) {
		this.size = size;
		// Size drives both width and height, so the marker's box stays square, for example size 12
		// gives 12 by 12.
		setWidth(size);
		setHeight(size);
	}

	/**
	 * Returns the style of the symbol. One of CIRCLE, SQUARE, CROSS, X,
	 * DIAMOND.
	 * 
	 * @return the style of the symbol.
	 */
	public SimpleMarkerSymbol$STYLE getStyle() {
		return style;
	}

	/**
	 * Sets the style of the symbol. One of CIRCLE, SQUARE, CROSS, X, DIAMOND.
	 * 
	 * @param style
	 *            the style of the symbol.
	 */
	public void setStyle(SimpleMarkerSymbol$STYLE style) {
		this.style = style;
	}

	/**
	 * Returns the outline of the symbol. The default is currently null (no
	 * outline).
	 * 
	 * @return the outline of the symbol.
	 */
	public SimpleLineSymbol getOutline() {
		return outline;
	}

	/**
	 * Sets the outline of the symbol.
	 * 
	 * @param outline
	 *            the outline of the symbol.
	 */
	public void setOutline(SimpleLineSymbol outline) {
		this.outline = outline;
	}

	@Override
	public String toJson() throws IOException {
		StringWriter sw = new StringWriter();
		JsonGenerator jg = JsonSupport.createGenerator(sw);

		jg.writeStartObject();
		JsonSupport.writeString(jg, "type", SimpleMarkerSymbol.TYPE);
		super.writeMarkerProperties(jg);
		JsonSupport.writeColor(jg, "color", color);
		// Size is truncated to an int when written, so 7.9 is written as 7.
		JsonSupport.writeInt(jg, "size", (int) size);
		// A null style is left out, as SimpleLineSymbol does.
		if (style != null)
			JsonSupport.writeString(jg, "style", style.getValue());

		if (outline != null) {
			jg.writeFieldName("outline");
			// writeRaw skips separator handling, so the ':' is written by hand before the nested
			// outline JSON.
			jg.writeRaw(':');
			jg.writeRaw(outline.toJson());
		}

		jg.writeEndObject();
		jg.close();
		return sw.toString();
	}

	@Override
	public int hashCode() {
		final int prime = 31;
		int result = super.hashCode();
		result = prime * result + color;
		result = prime * result + ((outline == null) ? 0 : outline.hashCode());
		// Bit patterns match the equals test: NaN equals NaN, and 0.0f differs from -0.0f.
		result = prime * result + Float.floatToIntBits(size);
		result = prime * result + ((style == null) ? 0 : style.hashCode());
		return result;
	}

	@Override
	public boolean equals(Object obj) {
		if (this == obj)
			return true;
		if (!super.equals(obj))
			return false;
		if (getClass() != obj.getClass())
			return false;
		SimpleMarkerSymbol other = (SimpleMarkerSymbol) obj;
		if (color != other.color)
			return false;
		if (outline == null) {
			if (other.outline != null)
				return false;
		} else if (!outline.equals(other.outline))
			return false;
		if (Float.floatToIntBits(size) != Float.floatToIntBits(other.size))
			return false;
		if (style != other.style)
			return false;
		return true;
	}

	@Override
	public Symbol copy() {
		return new SimpleMarkerSymbol(this);
	}
}

package com.esri.core.symbol;

import com.esri.core.internal.util.JsonSupport;

import java.io.IOException;
import java.io.StringWriter;

import org.codehaus.jackson.JsonGenerator;
import org.codehaus.jackson.JsonNode;

/**
 * A {@link LineSymbol} defined in terms of a color and a width. It can be used
 * for line geometries or as the outline of polygons.
 */
public class SimpleLineSymbol extends LineSymbol {
	public final static String TYPE = "esriSLS";
	
	private static final long serialVersionUID = 1L;

	/**
	 * Null means no style; toJson then leaves the "style" field out.
	 */
	private SimpleLineSymbol$STYLE style = null;

	/**
	 * Constructs a new instance.
	 * 
	 * @param symbol
	 *            the symbol to clone.
	 */
	public SimpleLineSymbol(SimpleLineSymbol symbol) {
		this(symbol.getColor(), symbol.getWidth());

		// copy() goes through this constructor, so any field added to the class must also be
		// carried over here.
		attributes = symbol.attributes;
		style = symbol.style;
	}

	/**
	 * Constructs a new instance.
	 * 
	 * @param color
	 *            the color.
	 * @param width
	 *            the line width.
	 */
	public SimpleLineSymbol(int color, float width) {
		super();

		this.setColor(color);
		this.setWidth(width);
	}

	/**
	 * Constructs a new instance.
	 * 
	 * @param color
	 *            the color.
	 * @param width
	 *            the line width.
	 * @param style
	 *            the line style.
	 */
	public SimpleLineSymbol(int color, float width, SimpleLineSymbol$STYLE style) {
		this(color, width);
		this.setStyle(style);
	}

	/**
	 * Constructs a new instance from a JsonNode.
	 * 
	 * @param json
	 *            the JsonNode describing this object.
	 */
	public SimpleLineSymbol(JsonNode json) {
		super(json);
		String styleStr = JsonSupport.readString(json, "style");
		// A missing or unrecognised "style" gives null, so the symbol keeps no style.
		this.setStyle(SimpleLineSymbol$STYLE.fromString(styleStr));
	}

	/**
	 * Set the style of the line.
	 * 
	 * @param style
	 *            the new STYLE value.
	 */
	public void setStyle(SimpleLineSymbol$STYLE style) {
		this.style = style;
	}

	/**
	 * Return the style of the line.
	 * 
	 * @return the style of the line.
	 */
	public SimpleLineSymbol$STYLE getStyle() {
		return style;
	}

	@Override
	public String toJson() throws IOException {
		StringWriter sw = new StringWriter();
		JsonGenerator jg = JsonSupport.createGenerator(sw);

		jg.writeStartObject();

		JsonSupport.writeString(jg, "type", SimpleLineSymbol.TYPE);
		// Style is optional and is omitted, not written as null.
		if (style != null)
			JsonSupport.writeString(jg, "style", style.toString());
		JsonSupport.writeColor(jg, "color", this.color);
		JsonSupport.writeFloat(jg, "width", this.width);

		jg.writeEndObject();
		jg.close();
		return sw.toString();
	}

	@Override
	public int hashCode() {
		final int prime = 31;
		int result = super.hashCode();
		// Style is mixed into the hash because equals compares it after super.equals.
		result = prime * result + ((style == null) ? 0 : style.hashCode());
		return result;
	}

	@Override
	public boolean equals(Object obj) {
		if (this == obj)
			return true;
		if (!super.equals(obj))
			return false;
		// An exact class match is required, so subclasses never compare equal.
		if (getClass() != obj.getClass())
			return false;
		SimpleLineSymbol other = (SimpleLineSymbol) obj;
		if (style != other.style)
			return false;
		return true;
	}

	@Override
	public Symbol copy() {
		return new SimpleLineSymbol(this);
	}
}

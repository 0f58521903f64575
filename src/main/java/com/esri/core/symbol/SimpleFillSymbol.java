package com.esri.core.symbol;

import com.esri.core.internal.util.JsonSupport;

import java.io.IOException;
import java.io.StringWriter;

import org.codehaus.jackson.JsonGenerator;
import org.codehaus.jackson.JsonNode;

/**
 * A polygon symbol used for rendering the interior of the geometry with the
 * specified color and style.
 */
public class SimpleFillSymbol extends FillSymbol {
	/**
	 * Written as "type" in toJson; SymbolHelper compares incoming "type" against this value to
	 * pick the class.
	 */
	public final static String TYPE = "esriSFS";
	
	private static final long serialVersionUID = 1L;
	private SimpleFillSymbol$STYLE style = SimpleFillSymbol$STYLE.SOLID;
	
	/**
	 * Constructs a new instance from a JsonNode.
	 * 
	 * @param json
	 *            the JsonNode describing this object.
	 */
	public SimpleFillSymbol(JsonNode json) {
		super(json);
		String styleString = JsonSupport.readString(json, "style");
		// A missing or unrecognised "style" makes fromString return null, which keeps the SOLID
		// default.
		SimpleFillSymbol$STYLE parsedStyle = SimpleFillSymbol$STYLE.fromString(styleString);
		if (parsedStyle != null)
			this.setStyle(parsedStyle);
	}

	/**
	 * Constructs a new instance.
	 * 
	 * @param color
	 *            the colour of the symbol.
	 */
	public SimpleFillSymbol(int color) {
		this(color, SimpleFillSymbol$STYLE.SOLID);
	}

	/**
	 * Constructs a new instance.
	 * 
	 * @param color
	 *            colour of the symbol
	 * @param style
	 *            style of the symbol
	 */
	public SimpleFillSymbol(int color, SimpleFillSymbol$STYLE style) {
		super();
		this.setColor(color);
		this.setStyle(style);
	}

	/**
	 * Constructs a new instance.
	 * 
	 * @param symbol
	 *            the symbol to clone.
	 */
	public SimpleFillSymbol(SimpleFillSymbol symbol) {
		// Takes color and style from the source. The outline is copied with copy(), so later
		// changes to one symbol's outline do not reach the other.
		this(symbol.getColor(), symbol.getStyle());
		if (symbol.outline != null)
			this.outline = (LineSymbol) symbol.getOutline().copy();
		else
			this.outline = null;
		
	}

	/**
	 * Set the filling style of the symbol.
	 * 
	 * @param style style of the symbol.
	 */
	public void setStyle(SimpleFillSymbol$STYLE style) {
		this.style = style;
	}

	/**
	 * Return the filling style of the symbol.
	 * 
	 * @return the filling style of the symbol.
	 */
	public SimpleFillSymbol$STYLE getStyle() {
		return style;
	}
	
	@Override
	public String toJson() throws IOException {
		StringWriter sw = new StringWriter();
		JsonGenerator jg = JsonSupport.createGenerator(sw);

		jg.writeStartObject();

		JsonSupport.writeString(jg, "type", SimpleFillSymbol.TYPE);
		JsonSupport.writeString(jg, "style", style.getValue());
		JsonSupport.writeColor(jg, "color", this.color);
		if (outline != null) {
			jg.writeFieldName("outline");
			// writeRaw skips the generator's own separator handling, so the ':' between the field
			// name and the nested JSON is written by hand.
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
		// Style is mixed into the hash here because equals compares it after super.equals.
		result = prime * result + ((style == null) ? 0 : style.hashCode());
		return result;
	}

	@Override
	public boolean equals(Object obj) {
		if (this == obj)
			return true;
		if (!super.equals(obj))
			return false;
		// An exact class match is required, so an instance of a subclass never equals a
		// SimpleFillSymbol.
		if (getClass() != obj.getClass())
			return false;
		SimpleFillSymbol other = (SimpleFillSymbol) obj;
		if (style != other.style)
			return false;
		return true;
	}

	@Override
	public Symbol copy() {
		// Gives the same result as the copy constructor: a new outline copy, or no outline.
		SimpleFillSymbol symbol = new SimpleFillSymbol(this.color, this.style);
		if (this.outline != null)
			symbol.outline = (LineSymbol) this.outline.copy();
		return symbol;
	}
}

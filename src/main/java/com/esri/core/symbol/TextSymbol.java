package com.esri.core.symbol;

import com.esri.core.internal.util.JsonSupport;

import java.io.IOException;
import java.io.StringWriter;

import org.codehaus.jackson.JsonGenerator;
import org.codehaus.jackson.JsonNode;

/**
 * A text symbol is used to define how to display text label. A Text symbol has
 * several properties such as text, font, color, horizontal alignment, vertical
 * alignment. It can be used with any type of geometry.
 */
public class TextSymbol extends MarkerSymbol {
	public final static String TYPE = "esriTS";
	
	private static final long serialVersionUID = 1L;
	/**
	 * Stays 0 when neither a constructor argument nor a JSON "color" supplies one.
	 */
	private int color;
	private TextSymbol$HorizontalAlignment horizontalAlignment;
	private TextSymbol$VerticalAlignment verticalAlignment;
	/**
	 * 8 is the fallback font size when the JSON lacks one. Field initializers run before the JSON
	 * constructor body reads "font".
	 */
	private float size = 8;
	private String text = null;


	/**
	 * Constructs a new instance.
	 * 
	 * @param size
	 *            font size of the text
	 * @param text
	 *            the text as String
	 * @param color
	 *            color of the symbol
	 */
	public TextSymbol(float size, String text, int color) {
		// Alignment defaults to LEFT and BOTTOM.
		this(size, text, color, TextSymbol$HorizontalAlignment.LEFT, TextSymbol$VerticalAlignment.BOTTOM);
	}

	/**
	 * Constructs a new instance.
	 * 
	 * @param size
	 *            font size of the text
	 * @param text
	 *            the text as String
	 * @param color
	 *            color of the symbol
	 * @param horizontalAlign
	 *            Horizontal_Alignment
	 * @param verticalAlign
	 *            Vertical_Alignment
	 */
	public TextSymbol(float size, String text, int color,
			TextSymbol$HorizontalAlignment horizontalAlign, TextSymbol$VerticalAlignment verticalAlign) {
		super();
		initialize(size, text, color, horizontalAlign, verticalAlign);
	}

	/**
	 * Constructs a new instance.
	 * 
	 * @param symbol
	 *            the symbol to clone.
	 */
	public TextSymbol(TextSymbol symbol) {
		super(symbol);
		// Goes through initialize, so width and height are set from the copied size.
		initialize(symbol.getSize(), symbol.getText(), symbol.getColor(),
				symbol.getHorizontalAlignment(), symbol.getVerticalAlignment());
	}

	/**
	 * Constructs a new instance from a JsonNode.
	 * 
	 * @param json
	 *            the JsonNode describing this object.
	 */
	public TextSymbol(JsonNode json) {
		super(json);
		// The font size comes from the "font" node, with the current size, 8 by default, as the
		// fallback.
		this.size = JsonSupport.readFontSize(json, "font", this.size);
		this.color = JsonSupport.readColor(json, "color", this.color);

		String horAlign = JsonSupport.readString(json, "horizontalAlignment");
		// An unknown string makes fromString return null. Alignment is then left null and toJson
		// omits it.
		if (horAlign != null) {
			try{
				this.horizontalAlignment = TextSymbol$HorizontalAlignment.fromString(horAlign);
			}catch (Exception e) {
			}
		}

		String verAlign = JsonSupport.readString(json, "verticalAlignment");
		if (verAlign != null) {
			try{
				this.verticalAlignment = TextSymbol$VerticalAlignment.fromString(verAlign);
			}catch (Exception e) {
			}
		}

		this.text = JsonSupport.readString(json, "text");

		// Width and height follow the font size, as in initialize.
		this.setWidth(size);
		this.setHeight(size);
	}

	/**
	 * Shared by the non-JSON constructors. It keeps width and height equal to the text size.
	 */
	private void initialize(float size, String text, int color,
			TextSymbol$HorizontalAlignment horizontalAlign, TextSymbol$VerticalAlignment verticalAlign) {
		this.size = size;
		this.text = text;
		this.color = color;
		this.setWidth(size);
		this.setHeight(size);
		this.horizontalAlignment = horizontalAlign;
		this.verticalAlignment = verticalAlign;
	}


	/**
	 * Returns the text.
	 * 
	 * @return the text as String.
	 */
	public String getText() {
		return text;
	}

	/**
	 * Sets the text.
	 * 
	 * @param text
	 *            the text as String.
	 */
	public void setText(String text) {
		this.text = text;
	}

	/**
	 * Get the color of the symbol.
	 * 
	 * @return the color of the symbol.
	 */
	public int getColor() {
		return color;
	}

	/**
	 * Sets the color of the symbol.
	 * 
	 * @param color
	 *            the color for the symbol.
	 */
	public void setColor(int color) {
		this.color = color;
	}

	/**
	 * Get the text size.
	 * 
	 * @return the text size.
	 */
	public float getSize() {
		return size;
	}

	/**
	 * Sets the text size.
	 * 
	 * @param size
	 *            text size.
	 */
	public void setSize(float size) {
		// Only size changes here; width and height keep the values set at construction.
		this.size = size;
	}

	@Override
	public String toJson() throws IOException {
		StringWriter sw = new StringWriter();
		JsonGenerator jg = JsonSupport.createGenerator(sw);

		jg.writeStartObject();

		// Marker properties are written first, then the text-specific fields.
		super.writeMarkerProperties(jg);

		JsonSupport.writeString(jg, "type", TextSymbol.TYPE);
		JsonSupport.writeFloat(jg, "xoffset", this.xOffset);
		JsonSupport.writeFloat(jg, "yoffset", this.yOffset);
		JsonSupport.writeFontSize(jg, "font", this.size);
		// A null text or null alignment is left out of the output, not written as null.
		if (this.text != null)
			JsonSupport.writeString(jg, "text", this.text);
		JsonSupport.writeColor(jg, "color", this.color);
		if (this.verticalAlignment != null)
			JsonSupport.writeString(jg, "verticalAlignment", this.verticalAlignment.toString());
		if (this.horizontalAlignment != null)
			JsonSupport.writeString(jg, "horizontalAlignment", this.horizontalAlignment.toString());

		jg.writeEndObject();
		jg.close();
		return sw.toString();
	}

	@Override
	public Symbol copy() {

		return new TextSymbol(this);
	}

	/**
	 * @return the horizontalAlignment
	 */
	public TextSymbol$HorizontalAlignment getHorizontalAlignment() {
		return horizontalAlignment;
	}

	/**
	 * @param horizontalAlignment
	 *            the horizontalAlignment to set
	 */
	public void setHorizontalAlignment(TextSymbol$HorizontalAlignment horizontalAlignment) {
		this.horizontalAlignment = horizontalAlignment;
	}

	/**
	 * @return the verticalAlignment
	 */
	public TextSymbol$VerticalAlignment getVerticalAlignment() {
		return verticalAlignment;
	}

	/**
	 * @param verticalAlignment
	 *            the verticalAlignment to set
	 */
	public void setVerticalAlignment(TextSymbol$VerticalAlignment verticalAlignment) {
		this.verticalAlignment = verticalAlignment;
	}

	@Override
	public int hashCode() {
		final int prime = 31;
		int result = super.hashCode();
		result = prime * result + color;
		result = prime
				* result
				+ ((horizontalAlignment == null) ? 0 : horizontalAlignment
						.hashCode());
		// Bit patterns match the equals test, so NaN equals NaN and 0.0f differs from -0.0f.
		result = prime * result + Float.floatToIntBits(size);
		result = prime * result + ((text == null) ? 0 : text.hashCode());
		result = prime
				* result
				+ ((verticalAlignment == null) ? 0 : verticalAlignment
						.hashCode());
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
		TextSymbol other = (TextSymbol) obj;
		if (color != other.color)
			return false;
		if (horizontalAlignment != other.horizontalAlignment)
			return false;
		if (Float.floatToIntBits(size) != Float.floatToIntBits(other.size))
			return false;
		if (text == null) {
			if (other.text != null)
				return false;
		} else if (!text.equals(other.text))
			return false;
		if (verticalAlignment != other.verticalAlignment)
			return false;
		return true;
	}
}

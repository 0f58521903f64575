package com.esri.core.internal.value;

import com.esri.core.symbol.Symbol;

import java.io.IOException;
import java.io.StringWriter;

import org.codehaus.jackson.JsonGenerator;
import org.codehaus.jackson.JsonNode;

import com.esri.core.internal.util.JsonSupport;

/**
 * Base symbol combined with a color ramp.
 */
public class RampSymbol {

	protected String	type;

	private Symbol		baseSymbol;

	private ColorRamp	colorRamp;

	/**
	 * Empty constructor.
	 */
	public RampSymbol() {
	}

	public RampSymbol(JsonNode node) {
		// Only the top level's own type counts: a nested symbol or ramp has a type of its own.
		this.type = node.path("type").getTextValue();

		JsonNode baseSymbolNode = node.findValue("baseSymbol");
		JsonNode colorRampNode = node.findValue("colorRamp");
		if (baseSymbolNode != null) {
			try {
				// A base symbol that fails to parse is printed and left null, and construction
				// continues.
				baseSymbol = JsonSupport.parseSymbol(baseSymbolNode.traverse());
			}
			catch (Exception e) {
				e.printStackTrace();
			}
		}

		if (colorRampNode != null) {
			String rampType = colorRampNode.path("type").getTextValue();
			// Only algorithmic and multipart ramps are built. Any other type leaves colorRamp
			// null.
			if ("algorithmic".equals(rampType)) {
				colorRamp = new AlgorithmicColorRamp(colorRampNode);
			}
			else if ("multipart".equals(rampType)) {
				colorRamp = new MultipartColorRamp(colorRampNode);
			}
		}
	}

	/**
	 * Gets base symbol.
	 * 
	 * @return the baseSymbol
	 */
	public Symbol getBaseSymbol() {
		return baseSymbol;
	}

	/**
	 * Sets base symbol.
	 * 
	 * @param baseSymbol the baseSymbol to set
	 */
	public void setBaseSymbol(Symbol baseSymbol) {
		this.baseSymbol = baseSymbol;
	}

	/**
	 * Gets color ramp.
	 * 
	 * @return the colorRamp
	 */
	public ColorRamp getColorRamp() {
		return colorRamp;
	}

	/**
	 * Sets color ramp.
	 * 
	 * @param colorRamp the colorRamp to set
	 */
	public void setColorRamp(ColorRamp colorRamp) {
		this.colorRamp = colorRamp;
	}

	public String toJson() throws IOException {
		StringWriter buff = new StringWriter();
		JsonGenerator gen = JsonSupport.createGenerator(buff);

		gen.writeStartObject();
		writeFields(gen);
		gen.writeEndObject();
		gen.close();

		return buff.toString();
	}

	/**
	 * A null base symbol or ramp is left out of the output rather than written as null.
	 */
	protected void writeFields(JsonGenerator gen) throws IOException {
		gen.writeStringField("type", type);

		if (baseSymbol != null) {
			gen.writeFieldName("baseSymbol");
			// writeRawValue inserts already-serialized JSON as it stands.
			gen.writeRawValue(baseSymbol.toJson());
		}

		if (colorRamp != null) {
			gen.writeFieldName("colorRamp");
			gen.writeRawValue(colorRamp.toJson());
		}
	}
}

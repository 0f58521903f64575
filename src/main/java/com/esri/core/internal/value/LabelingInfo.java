package com.esri.core.internal.value;

import com.esri.core.internal.util.JsonSupport;
import com.esri.core.symbol.Symbol;

import java.io.IOException;
import java.io.Serializable;

import org.codehaus.jackson.JsonParser;
import org.codehaus.jackson.JsonToken;

/**
 * One labeling class of a layer: the label expression and placement, the text symbol, the scale
 * range and the where clause that selects the features it labels.
 */
public class LabelingInfo implements Serializable {

	private static final long serialVersionUID = 1L;

	String labelExpression;

	String labelPlacement;

	boolean useCodedValues;

	Symbol symbol;

	double minScale;

	double maxScale;

	String where;

	/**
	 * Reads one labelingInfo object; other members are skipped. Returns null unless the parser is
	 * at the start of an object; otherwise the parser ends on its END_OBJECT.
	 */
	public static LabelingInfo parse(JsonParser jp) throws IOException {
		if (!JsonSupport.isObjectStart(jp))
			return null;
		LabelingInfo ret = new LabelingInfo();
		while (jp.nextToken() != JsonToken.END_OBJECT) {
			String fieldname = jp.getCurrentName();
			JsonToken t = jp.nextToken();
			if ("labelExpression".equals(fieldname)) {
				ret.labelExpression = jp.getText();
			}
			else if ("labelPlacement".equals(fieldname)) {
				ret.labelPlacement = jp.getText();
			}
			else if ("useCodedValues".equals(fieldname)) {
				ret.useCodedValues = jp.getBooleanValue();
			}
			else if ("symbol".equals(fieldname) && t == JsonToken.START_OBJECT) {
				ret.symbol = JsonSupport.parseSymbol(jp);
			}
			else if ("minScale".equals(fieldname)) {
				ret.minScale = jp.getDoubleValue();
			}
			else if ("maxScale".equals(fieldname)) {
				ret.maxScale = jp.getDoubleValue();
			}
			else if ("where".equals(fieldname)) {
				ret.where = jp.getText();
			}
			else {
				jp.skipChildren();
			}
		}
		return ret;
	}
}

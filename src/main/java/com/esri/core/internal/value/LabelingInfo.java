/*
 * Placeholder for one labeling class. parse consumes the whole object and keeps none of it, so a
 * caller can walk past labeling info and still get one non-null marker per class.
 */
package com.esri.core.internal.value;

import com.esri.core.internal.util.JsonSupport;

import java.io.IOException;
import java.io.Serializable;

import org.codehaus.jackson.JsonParser;

/**
 * One labeling class of a layer's drawing info. Labels are not drawn here, so none of its members
 * (label expression, placement, symbol, scale range, where clause) is kept.
 */
public class LabelingInfo implements Serializable {

	private static final long serialVersionUID = 1L;

	/**
	 * Reads one labelingInfo object. Returns null unless the parser is at the start of an object;
	 * otherwise the parser ends on its END_OBJECT.
	 */
	public static LabelingInfo parse(JsonParser jp) throws IOException {
		if (!JsonSupport.isObjectStart(jp))
			return null;
		// skipChildren moves past every nested member to the object's own END_OBJECT.
		jp.skipChildren();
		return new LabelingInfo();
	}
}

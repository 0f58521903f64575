/*
 * Contract for one parsed resource, read from the parser given outSR.
 */
package com.esri.core.map.bing;

import java.io.IOException;

import org.codehaus.jackson.JsonParser;

public interface Result {
	void fromJson(JsonParser jsonParser, int outSR) throws IOException;
}

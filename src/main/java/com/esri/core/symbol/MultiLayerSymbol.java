/*
 * Keeps a multi-part symbol as its JSON text: the node constructor stores the node's text, toJson
 * returns it as is, and copy makes a new symbol over the same immutable string.
 */
package com.esri.core.symbol;

import java.io.IOException;

import org.codehaus.jackson.JsonNode;

/**
 * A symbol made of several layers ("esriMultiPartCIMSymbol"). Its layers are kept as the JSON
 * that describes them and given back unchanged by toJson.
 */
public class MultiLayerSymbol implements Symbol {
	public final static String TYPE = "esriMultiPartCIMSymbol";

	private static final long serialVersionUID = 1L;
	private final String json;

	/**
	 * An empty symbol: no layers.
	 */
	public MultiLayerSymbol() {
		this("{\"type\":\"" + TYPE + "\"}");
	}

	public MultiLayerSymbol(JsonNode json) {
		this(json.toString());
	}

	private MultiLayerSymbol(String json) {
		this.json = json;
	}

	@Override
	public String toJson() throws IOException {
		return json;
	}

	@Override
	public Symbol copy() {
		return new MultiLayerSymbol(json);
	}
}

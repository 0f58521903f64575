package com.esri.core.renderer;

import com.esri.core.symbol.Symbol;

import java.io.IOException;
import java.io.Serializable;

/**
 * A renderer defines how to represent the geographic features of a layer with
 * symbols.
 */
public interface Renderer<V> extends Serializable {

	/**
	 * Returns the symbol that represents the features based on the attributes
	 * of the feature passed in as an argument.
	 *
	 * @param graphic
	 *            a geographic feature representing an item on a map with
	 *            geometry, attributes and a symbol.
	 * @return Symbol that represents the features based on the attributes of the
	 *         feature passed in as an argument.
	 */
	public Symbol getSymbol(V graphic);

	/**
	 * Converts this renderer to a JSON string.
	 *
	 * @return a String in JSON format that represents this renderer.
	 */
	public String toJson() throws IOException;
}

package com.esri.core.symbol;

import java.io.IOException;
import java.io.Serializable;

/**
 * Symbol is the base interface for both geometry symbols and graphic
 * symbols.
 */
public interface Symbol extends Serializable {
	/**
	 * Returns the JSON string representing the symbol
	 * 
	 * @return the JSON string representing the symbol
	 * @throws IOException if the JSON cannot be written
	 */	
	public String toJson() throws IOException;
	
	/**
	 * Create deep clone
	 * @return a copy of current instance
	 */
	public Symbol copy();
}

/*
 * Contract for layer entries with a settable integer id and JSON output.
 */
package com.esri.core.internal.value;

import java.io.IOException;

public interface LayerInfoItem {
	int getId();
	void setId(int id);
	String toJson() throws IOException;
}

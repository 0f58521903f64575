/*
 * Abstract layer source with a type and subclass-defined JSON; LayerType's toString gives mapLayer
 * or dataLayer.
 */
package com.esri.core.internal.value;

import java.io.IOException;

public abstract class LayerSource {
	/**
	 * Not set here; getLayerType returns null until package code assigns it.
	 */
	LayerType layerType;
	
	public LayerType getLayerType() {
		return layerType;
	}
	
	public abstract String toJson() throws IOException;

	public enum LayerType {
		/**
	     * Map layer.
	     */
		MAPLAYER("mapLayer"),
		
		/**
		 * Data layer.
		 */
		DATALAYER("dataLayer");
		
	    String value;

	    private LayerType(String type) {
	        value = type;
	    }

	    @Override
	    public final String toString() {
	        return value;
	    }
	    
	}
}

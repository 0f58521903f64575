/*
 * Ties each item type to its portal label. toString writes the label into query terms, and
 * fromString reads an item's type back from it.
 */
package com.esri.core.portal;

/**
 * Portal item types; toString gives the portal's label, as used in type:"..." query terms.
 */
public enum PortalItemType {
	WEBMAP("Web Map"),
	WEB_MAPPING_APPLICATION("Web Mapping Application"),
	FEATURE_COLLECTION("Feature Collection"),
	FEATURE_COLLECTION_TEMPLATE("Feature Collection Template"),
	MAP_SERVICE("Map Service"),
	FEATURE_SERVICE("Feature Service"),
	IMAGE_SERVICE("Image Service"),
	WMS("WMS"),
	KML("KML"),
	CSV("CSV");

	private final String label;

	private PortalItemType(String label) {
		this.label = label;
	}

	@Override
	public String toString() {
		return label;
	}

	/** The type with this label, or null for an unknown one. */
	static PortalItemType fromString(String label) {
		for (PortalItemType type : values()) {
			// Labels match exactly, case included; a null label matches nothing, and the method
			// then returns null.
			if (type.label.equals(label)) {
				return type;
			}
		}
		return null;
	}
}

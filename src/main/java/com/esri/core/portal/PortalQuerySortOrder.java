/*
 * Each constant carries its parameter text, which toString returns in place of the enum name.
 */
package com.esri.core.portal;

/**
 * Sort order of a search; toString gives the sortOrder request parameter.
 */
public enum PortalQuerySortOrder {
	ASCENDING("asc"),
	DESCENDING("desc");

	private final String value;

	private PortalQuerySortOrder(String value) {
		this.value = value;
	}

	@Override
	public String toString() {
		return value;
	}
}

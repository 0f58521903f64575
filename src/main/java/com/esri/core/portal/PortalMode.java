/*
 * Maps the portal's mode text to a constant, and back to the text through toString.
 */
package com.esri.core.portal;

/**
 * Whether the portal serves one organization or many.
 */
public enum PortalMode {
	SINGLE_TENANT("singletenant"),
	MULTI_TENANT("multitenant");

	private final String value;

	private PortalMode(String value) {
		this.value = value;
	}

	@Override
	public String toString() {
		return value;
	}

	/** Matches the JSON value ignoring case; null for null or an unknown value. */
	static PortalMode fromValue(String value) {
		for (PortalMode mode : values()) {
			// equalsIgnoreCase returns false for null, so a null value falls through to the null
			// result.
			if (mode.value.equalsIgnoreCase(value)) {
				return mode;
			}
		}
		return null;
	}
}

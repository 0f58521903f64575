package com.esri.android.map.popup;

/**
 * Defines the <code>isValid</code> method used to indicate backing data validity.
 */
public interface PopupValid {
	/**
	 * Event to trigger an object to determine its validity
	 * @return true if the object contains valid data
	 */
	public boolean isValid();
}

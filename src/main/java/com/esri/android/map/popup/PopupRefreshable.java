package com.esri.android.map.popup;

/**
 * Defines the <code>refresh</code> method for objects that can be refreshed.
 */
public interface PopupRefreshable {
	/**
	 * Event to trigger refresh actions.
	 */
	void refresh();
}

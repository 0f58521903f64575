package com.esri.android.map.popup;

/**
 * The status of the view loading.
 */
public enum ArcGISMediaAdapter$MediaView$STATUS {
	/**
	 * Data has not been loaded.
	 */
	NOT_LOADED,
	/**
	 * Data is loading.
	 */
	LOADING,
	/**
	 * Data is loaded.
	 */
	LOADED
}

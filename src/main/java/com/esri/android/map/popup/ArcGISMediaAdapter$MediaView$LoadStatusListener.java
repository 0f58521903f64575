package com.esri.android.map.popup;

/**
 * Interface used to listen for load status changes
 */
public interface ArcGISMediaAdapter$MediaView$LoadStatusListener {
	/**
	 * Called on the thread that changes the status. startLoading calls it on the caller's thread
	 * with LOADING.
	 */
	public void onLoadStatusChanged(ArcGISMediaAdapter$MediaView$STATUS newStatus);
}

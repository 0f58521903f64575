package com.esri.android.map.popup;

/***
 * Modifies the popup style.
 * */
public interface PopupStyle {
	/***
	 * Gets the popup background color.
	 */
	public int getPopupBackgroundColor();
	
	/***
	 * Sets the popup background color.
	 */
	public void setPopupBackgroundColor(int color);
}

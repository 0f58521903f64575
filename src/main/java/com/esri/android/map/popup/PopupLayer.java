package com.esri.android.map.popup;

import com.esri.core.map.Graphic;

/**
 * A {@link PopupLayer} provides information about popups of features in the
 * layer.
 * 
 */
public interface PopupLayer {

	/**
	 * Can the popup modify its feature in edit mode.
	 * 
	 * @param g
	 *            the {@link com.esri.core.map.Graphic} to be used.
	 * @return isEditable
	 */
	boolean isPopupEditable(Graphic g);

	/**
	 * Can the popup be deleted by the user.
	 * 
	 * @param g
	 *            the {@link com.esri.core.map.Graphic} to be used.
	 * @return isDeletable
	 */
	boolean isPopupDeletable(Graphic g);

	/**
	 * Can the popup's geometry be updated in edit mode.
	 * 
	 * @param g
	 *            the {@link com.esri.core.map.Graphic} to be used.
	 * @return isAllowGeometryUpdate
	 */
	boolean isPopupAllowGeometryUpdate(Graphic g);
}

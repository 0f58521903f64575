package com.esri.android.map.popup;

/**
 * The editable object.
 */
public interface PopupEditable {
	/**
	 * true switches to edit mode, false back to view mode.
	 */
	public void setEditMode(boolean b);
}

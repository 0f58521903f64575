package com.esri.android.map.event;

import com.esri.core.geometry.Geometry;

import java.util.Map;

/**
 * Callbacks for the stages of editing a feature in a popup: start, geometry edit, attachment,
 * save, cancel and delete.
 */
public interface PopupEditingListener {
	public abstract boolean onDelete();

	/** Called when editing starts. */
	public abstract void onStartEditing();

	/**
	 * Called when changes are saved.
	 * 
	 * @param modifiedAttributes
	 *            the attributes modified
	 */
	public abstract void onSave(Map<String, Object> modifiedAttributes);

	/**
	 * Called when editing is cancelled.
	 */
	public abstract void onCancel();

	public abstract void onAddAttachment();

	public abstract void onGeometryEditing(Geometry geometry);
}

/*
 * Callback with a single method, given true when a popup enters edit mode and false when it
 * leaves.
 */
package unnamed;

/**
 * Told when a popup enters or leaves edit mode.
 */
public interface EditModeListener {

	void onEditModeChanged(boolean editMode);
}

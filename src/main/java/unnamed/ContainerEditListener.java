/*
 * Switches the swipe of the container's view off when edit mode turns on and back on when it ends,
 * so the user can't swipe to another popup while editing.
 */
package unnamed;

import com.esri.android.map.popup.PopupContainer;

/**
 * Locks the swipe of a popup container while one of its popups is edited.
 */
public class ContainerEditListener implements EditModeListener {

	private final PopupContainer container;

	public ContainerEditListener(PopupContainer container) {
		this.container = container;
	}

	@Override
	public void onEditModeChanged(boolean editMode) {
		// Each call acts only on the flag it is given, so a repeated true or false simply repeats
		// the same call on the view.
		if (editMode) {
			container.getPopupContainerView().disableSwipe();
		} else {
			container.getPopupContainerView().enableSwipe();
		}
	}
}

package com.esri.android.map.popup;

import com.esri.android.map.MapView;

import unnamed.ContainerEditListener;
import unnamed.PopupAdapter;
import unnamed.PopupSourceAdapter;

/**
 * {@link PopupContainer} is a container of {@link Popup}; and also provides a mechanism to add multiple pop-ups to be viewed one at a time.
 * It is the wrapper to the {@link PopupContainerView}
*/
public class PopupContainer {
	private MapView mapView;
	public PopupContainerView containerView;

	/**
	 * Starts at 0 and is passed unchanged to the adapter by getCurrentPopup.
	 */
	public int currentPopupIndex;
	private PopupAdapter popupAdapter;

	/**Creates a new PopupContainer object.
	 * @param mapView the {@link MapView} that the container belongs to.
	 */
	public PopupContainer(MapView mapView) {
		this.currentPopupIndex = 0;
		this.mapView = mapView;
		// The container view is built before the adapter because the adapter is set on its pager.
		PopupSourceAdapter pageSource = new PopupSourceAdapter(this);
		containerView = new PopupContainerView(this.mapView.getContext(), pageSource);
		this.popupAdapter = new PopupAdapter(this);
		containerView.pager.setAdapter(this.popupAdapter);

	}

	/**
	 * Gets the view of the {@link PopupContainerView} that contains the popups.
	 */
	public PopupContainerView getPopupContainerView() {
		return containerView;
	}

	/***
	 * Adds the specified {@link Popup} in the container.
	 * @param popup
	 */
	public void addPopup(Popup popup) {
		// Null popups are ignored.
		if (popup == null)
			return;

		this.popupAdapter.addPopup(popup);
		this.popupAdapter.notifyDataSetChanged();
		// Each added popup gets a listener tied to this container, replacing any listener it had.
		popup.setEditModeListener(new ContainerEditListener(this));
	}

	/***
	 * Gets the current displayed popup
	 */
	public Popup getCurrentPopup() {
		return this.popupAdapter.getPopup(this.currentPopupIndex);
	}

	/***
	 * Gets the index of the current displayed popup
	 */
	public int getCurrentPopupIndex() {
		return this.currentPopupIndex;
	}

	/***
	 * Gets the number of popups in this container.
	 */
	public int getPopupCount() {
		return this.popupAdapter.getCount();
	}
}

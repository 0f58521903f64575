/*
 * Links PopupPager's page selections to the container by writing the selected index straight into
 * its currentPopupIndex field, with no range check.
 */
package unnamed;

import com.esri.android.map.popup.PopupContainer;

/**
 * Keeps a popup container's current index on the page its pager shows.
 */
public class PopupSourceAdapter implements PopupPageSource {

	private final PopupContainer container;

	public PopupSourceAdapter(PopupContainer container) {
		this.container = container;
	}

	@Override
	public void onPageSelected(int index) {
		container.currentPopupIndex = index;
	}
}

/*
 * A PagerAdapter over a growing list of popups, where each page's key object is the popup's own
 * view, so isViewFromObject can compare by identity.
 */
package unnamed;

import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;

import com.esri.android.map.popup.Popup;
import com.esri.android.map.popup.PopupContainer;

import java.util.ArrayList;
import java.util.List;

/**
 * The pages of a popup container: one popup view each, in the order the popups were added.
 */
public class PopupAdapter extends PagerAdapter {

	private final List<Popup> popups = new ArrayList<Popup>();

	/**
	 * The container argument is not kept; pages come only from addPopup.
	 */
	public PopupAdapter(PopupContainer container) {
	}

	public void addPopup(Popup popup) {
		popups.add(popup);
	}

	/** The popup at the index, or null outside the list. */
	public Popup getPopup(int index) {
		return index >= 0 && index < popups.size() ? popups.get(index) : null;
	}

	@Override
	public int getCount() {
		return popups.size();
	}

	@Override
	public Object instantiateItem(ViewGroup container, int position) {
		View view = popups.get(position).getPopupView();
		// A view can have only one parent, so the popup view is detached from wherever it was
		// before it is added to this pager again.
		if (view.getParent() instanceof ViewGroup) {
			((ViewGroup) view.getParent()).removeView(view);
		}
		container.addView(view);
		return view;
	}

	@Override
	public void destroyItem(ViewGroup container, int position, Object object) {
		container.removeView((View) object);
	}

	@Override
	public boolean isViewFromObject(View view, Object object) {
		return view == object;
	}
}

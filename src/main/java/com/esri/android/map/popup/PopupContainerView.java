package com.esri.android.map.popup;

import android.content.Context;
import android.graphics.Color;
import android.support.v4.view.ViewPager.OnPageChangeListener;
import android.widget.LinearLayout;

import unnamed.PopupPager;
import unnamed.PopupPageSource;

/**
 * A {@link PopupContainerView} is a view that contains the views
 * for popups. Multiple popup views can be added to a container, and one of them
 * is shown at a time, and user can swipe across different pop-up views to
 * switch between them.
 */
public class PopupContainerView extends LinearLayout {
	/**
	 * the {@link PopupPager} to manage the navigation among different popups.
	 * */
	public PopupPager pager = null;

	/**
	 * Package-private, so it is created inside this package, as PopupContainer does with its page
	 * source.
	 */
	PopupContainerView(Context context, PopupPageSource popupPageSource) {
		super(context);
		setBackgroundColor(Color.BLACK);

		// set the layout of container
		setOrientation(LinearLayout.VERTICAL);

		// set up the pager
		pager = new PopupPager(this, context, popupPageSource);
		// With weight 1.0 in a vertical layout, the pager gets its content height plus any
		// leftover vertical space.
		LinearLayout.LayoutParams pagerParams = new LinearLayout.LayoutParams(
				LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT, 1.0f);
		addView(pager, pagerParams);
	}

	/**
	 * Enables the swipe on {@link PopupPager}
	 */
	public void enableSwipe() {
		this.pager.setSwipeEnabled(true);
	}

	/**
	 * Disables the swipe on {@link PopupPager}
	 */
	public void disableSwipe() {
		this.pager.setSwipeEnabled(false);
	}

	/**
	 * Sets the pager's EventListener for changed page
	 * 
	 */
	public void setOnPageChangelistener(OnPageChangeListener listener) {
		this.pager.setOnPageChangeListener(listener);
	}
}

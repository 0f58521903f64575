/*
 * A ViewPager that keeps its own page-change listener installed for good and forwards every event
 * to one optional outside listener, so the page source is still told after callers set their own
 * listener.
 */
package unnamed;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.view.MotionEvent;

import com.esri.android.map.popup.PopupContainerView;

/**
 * The pager of a popup container: tells the page source of each page shown, and ignores swipes while
 * they are disabled. A page change listener set on it hears the pages as well.
 */
public class PopupPager extends ViewPager {

	private final PopupPageSource source;
	private OnPageChangeListener listener;
	private boolean swipeEnabled = true;

	public PopupPager(PopupContainerView parent, Context context, PopupPageSource source) {
		super(context);
		this.source = source;
		// Calls super directly because the override below only stores the outside listener; the
		// listener built here is the one ViewPager actually holds.
		super.setOnPageChangeListener(new OnPageChangeListener() {
			@Override
			public void onPageSelected(int position) {
				// The page source is told before the outside listener.
				PopupPager.this.source.onPageSelected(position);
				if (listener != null) {
					listener.onPageSelected(position);
				}
			}

			@Override
			public void onPageScrolled(int position, float offset, int offsetPixels) {
				if (listener != null) {
					listener.onPageScrolled(position, offset, offsetPixels);
				}
			}

			@Override
			public void onPageScrollStateChanged(int state) {
				if (listener != null) {
					listener.onPageScrollStateChanged(state);
				}
			}
		});
	}

	@Override
	public void setOnPageChangeListener(OnPageChangeListener listener) {
		this.listener = listener;
	}

	public void setSwipeEnabled(boolean enabled) {
		this.swipeEnabled = enabled;
	}

	public boolean isSwipeEnabled() {
		return swipeEnabled;
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent event) {
		// With swipes disabled, both touch methods return false without running ViewPager's drag
		// handling.
		return swipeEnabled && super.onInterceptTouchEvent(event);
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		return swipeEnabled && super.onTouchEvent(event);
	}
}

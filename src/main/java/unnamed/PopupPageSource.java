/*
 * A one-method callback that PopupPager calls with each newly selected page index.
 */
package unnamed;

/**
 * Told which popup of a container the pager shows.
 */
public interface PopupPageSource {

	void onPageSelected(int index);
}

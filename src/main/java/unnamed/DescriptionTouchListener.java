/*
 * Keeps a popup description's touches away from its scrolling ancestors, so the description can
 * scroll on its own.
 */
package unnamed;

import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

import com.esri.android.map.popup.ArcGISDescriptionAdapter;

/**
 * Lets a popup's description scroll inside the views that hold it.
 */
public class DescriptionTouchListener implements View.OnTouchListener {

	private final ViewGroup parent;

	public DescriptionTouchListener(ArcGISDescriptionAdapter adapter, ViewGroup parent) {
		this.parent = parent;
	}

	@Override
	public boolean onTouch(View view, MotionEvent event) {
		if (parent != null) {
			// The request travels up the ancestor chain for the current gesture; with a null
			// parent nothing is asked.
			parent.requestDisallowInterceptTouchEvent(true);
		}
		// Returning false leaves the event unconsumed, so the view still scrolls and handles
		// clicks itself.
		return false;
	}
}

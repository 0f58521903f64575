/*
 * Listener to hand to map animations; only the end event does any work.
 */
package unnamed;

import android.view.animation.Animation;

import com.esri.android.map.MapView;

/**
 * At the end of a map animation the feature layers refresh for the new view, and a callout that
 * the animation hid shows again.
 */
public class AnimationEndListener implements Animation.AnimationListener {

	protected final MapView mapView;

	public AnimationEndListener(MapView mapView) {
		this.mapView = mapView;
	}

	@Override
	public void onAnimationStart(Animation animation) {
	}

	@Override
	public void onAnimationRepeat(Animation animation) {
	}

	@Override
	public void onAnimationEnd(Animation animation) {
		mapView.refreshFeatureLayers();
		// The flag is cleared before show, so the callout is shown again only once; when there is
		// no callout the flag is still cleared.
		if (mapView.calloutHidden) {
			mapView.calloutHidden = false;
			if (mapView.callout != null) {
				mapView.callout.show();
			}
		}
	}
}

/*
 * Attached to a FlingAnimation, this listener acts only when the fling ends: it refreshes the
 * feature layers and reports the drag's start and end points to the pan listener.
 */
package unnamed;

import android.view.MotionEvent;
import android.view.animation.Animation;

import com.esri.android.map.MapView;

/**
 * Tells the MapView's pan listener that a drag ended once its fling has stopped. The coordinates
 * are copied, since the events are recycled.
 */
public class FlingAnimationListener implements Animation.AnimationListener {

	private final MapView mapView;
	private final float fromX;
	private final float fromY;
	private final float toX;
	private final float toY;

	public FlingAnimationListener(MapView mapView, MotionEvent from, MotionEvent to) {
		this.mapView = mapView;
		this.fromX = from.getX();
		this.fromY = from.getY();
		this.toX = to.getX();
		this.toY = to.getY();
	}

	@Override
	public void onAnimationStart(Animation animation) {
	}

	@Override
	public void onAnimationRepeat(Animation animation) {
	}

	@Override
	public void onAnimationEnd(Animation animation) {
		// The refresh runs whether or not a pan listener is set, and before the pointer-up notice.
		mapView.refreshFeatureLayers();
		if (mapView.panListener != null) {
			mapView.panListener.postPointerUp(fromX, fromY, toX, toY);
		}
	}
}

package unnamed;

import android.view.MotionEvent;
import android.view.animation.Animation;

import com.esri.android.map.MapView;

/**
 * The end of a fling: the feature layers refresh for the new view and the pan listener hears
 * that the drag is over. The drag's coordinates are copied, as its events are recycled.
 */
public class FlingAnimationListener implements Animation.AnimationListener {

	private final MapView mapView;
	private final float fromX, fromY, toX, toY;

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
		mapView.refreshFeatureLayers();
		if (mapView.panListener != null) {
			mapView.panListener.postPointerUp(fromX, fromY, toX, toY);
		}
	}
}

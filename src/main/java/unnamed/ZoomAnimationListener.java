/*
 * Adds to AnimationEndListener's end handling by passing the zoom's pivot and factor on to the
 * MapView's zoom listener.
 */
package unnamed;

import android.view.animation.Animation;

import com.esri.android.map.MapView;

/**
 * The end of a zoom animation, also told to the MapView's zoom listener.
 */
public class ZoomAnimationListener extends AnimationEndListener {

	private final float pivotX;
	private final float pivotY;
	private final double factor;

	public ZoomAnimationListener(MapView mapView, float pivotX, float pivotY, double factor) {
		super(mapView);
		this.pivotX = pivotX;
		this.pivotY = pivotY;
		this.factor = factor;
	}

	@Override
	public void onAnimationEnd(Animation animation) {
		// The base class runs first; with no zoom listener set, nothing more happens.
		super.onAnimationEnd(animation);
		if (mapView.zoomListener != null) {
			mapView.zoomListener.postAction(pivotX, pivotY, factor);
		}
	}
}

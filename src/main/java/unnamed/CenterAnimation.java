/*
 * An animation whose work is a side effect: each frame moves the map centre along the straight
 * line between the two points, over 300 ms and slowing toward the end.
 */
package unnamed;

import android.view.animation.Animation;
import android.view.animation.DecelerateInterpolator;
import android.view.animation.Transformation;

import com.esri.android.map.MapView;
import com.esri.core.geometry.Point;

/**
 * Moves the centre of a MapView from one map point to another.
 */
public class CenterAnimation extends Animation {

	private static final long DURATION_MS = 300;

	private final MapView mapView;
	private final Point from;
	private final Point to;

	public CenterAnimation(MapView mapView, Point from, Point to, Animation.AnimationListener listener) {
		this.mapView = mapView;
		this.from = from;
		this.to = to;
		setDuration(DURATION_MS);
		setInterpolator(new DecelerateInterpolator());
		setAnimationListener(listener);
	}

	@Override
	protected void applyTransformation(float interpolatedTime, Transformation t) {
		// A linear blend by the interpolated time: moving from (0,0) to (100,50), a time of 0.5
		// gives (50,25).
		mapView.centerAt(new Point(from.getX() + (to.getX() - from.getX()) * interpolatedTime,
				from.getY() + (to.getY() - from.getY()) * interpolatedTime), false);
	}
}

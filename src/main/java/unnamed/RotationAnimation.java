/*
 * Moves the map centre and the rotation linearly in the interpolated time, so under the
 * decelerating interpolator both slow toward the end of the 300 ms run.
 */
package unnamed;

import android.view.animation.Animation;
import android.view.animation.DecelerateInterpolator;
import android.view.animation.Transformation;

import com.esri.android.map.MapView;
import com.esri.core.geometry.Point;

/**
 * Rotates a MapView from one angle to another while its centre moves from one map point to another.
 */
public class RotationAnimation extends Animation {

	private static final long DURATION_MS = 300;

	private final MapView mapView;
	private final Point fromCenter;
	private final Point toCenter;
	private final double fromAngle;
	private final double toAngle;

	public RotationAnimation(MapView mapView, Point fromCenter, Point toCenter, double fromAngle, double toAngle,
			Animation.AnimationListener listener) {
		this.mapView = mapView;
		this.fromCenter = fromCenter;
		// A null target centre keeps the map at its start centre while only the angle changes.
		this.toCenter = toCenter != null ? toCenter : fromCenter;
		this.fromAngle = fromAngle;
		this.toAngle = toAngle;
		setDuration(DURATION_MS);
		setInterpolator(new DecelerateInterpolator());
		setAnimationListener(listener);
	}

	@Override
	protected void applyTransformation(float interpolatedTime, Transformation t) {
		mapView.centerAt(new Point(fromCenter.getX() + (toCenter.getX() - fromCenter.getX()) * interpolatedTime,
				fromCenter.getY() + (toCenter.getY() - fromCenter.getY()) * interpolatedTime), false);
		// From 0 to 90 degrees at an interpolated time of 0.5, the angle is set to 45; no wrapping
		// is applied, so going from 350 to 10 turns back through 180.
		mapView.setRotationAngle(fromAngle + (toAngle - fromAngle) * interpolatedTime);
	}
}

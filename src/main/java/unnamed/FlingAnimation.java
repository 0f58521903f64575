/*
 * Pans the map in steps, each covering the part of the fling's distance added since the last
 * frame. The speed falls linearly to zero over 500 ms, so the map moves a total of speed × 250
 * pixels. For example, 2 px/ms gives 1000 pixels.
 */
package unnamed;

import android.view.animation.Animation;
import android.view.animation.Transformation;

import com.esri.android.map.MapView;

/**
 * Keeps panning a MapView after a drag, at the speed of the finger (pixels per millisecond),
 * slowing down to a stop.
 */
public class FlingAnimation extends Animation {

	private static final long DURATION_MS = 500;

	private final MapView mapView;
	private final float xSpeed;
	private final float ySpeed;
	/** The part of the fling's distance already panned. */
	private float done = 0;

	public FlingAnimation(MapView mapView, float xSpeed, float ySpeed) {
		this.mapView = mapView;
		this.xSpeed = xSpeed;
		this.ySpeed = ySpeed;
		setDuration(DURATION_MS);
	}

	@Override
	protected void applyTransformation(float interpolatedTime, Transformation t) {
		// the distance covered at a speed falling linearly to 0: v * T * (t - t^2 / 2)
		float covered = interpolatedTime - interpolatedTime * interpolatedTime / 2;
		// Panning by the difference since the last frame makes the steps add up to the covered
		// distance whatever the frame rate. At time 0.5 the covered value is 0.375, which is 75%
		// of the final 0.5.
		float step = covered - done;
		done = covered;
		mapView.pan(xSpeed * DURATION_MS * step, ySpeed * DURATION_MS * step);
	}
}

package unnamed;

import android.view.animation.Animation;
import android.view.animation.DecelerateInterpolator;
import android.view.animation.Transformation;

import com.esri.android.map.MapView;

/**
 * Keeps a map panning after a drag is released: it starts at the given speed (pixels per
 * millisecond, already in MapView.pan's direction) and slows down evenly to a stop.
 */
public class FlingAnimation extends Animation {

	private static final long DURATION_MS = 500;

	private final MapView mapView;
	/** The whole distance: a speed falling evenly to zero covers half of speed times duration. */
	private final float distanceX;
	private final float distanceY;
	private float doneX = 0;
	private float doneY = 0;

	public FlingAnimation(MapView mapView, float xSpeed, float ySpeed) {
		this.mapView = mapView;
		this.distanceX = xSpeed * DURATION_MS / 2;
		this.distanceY = ySpeed * DURATION_MS / 2;
		setDuration(DURATION_MS);
		// 1-(1-t)^2: its slope falls evenly from 2 to 0, so the first step moves at the full speed.
		setInterpolator(new DecelerateInterpolator());
	}

	@Override
	protected void applyTransformation(float interpolatedTime, Transformation t) {
		float x = distanceX * interpolatedTime;
		float y = distanceY * interpolatedTime;
		if (mapView.isLoaded()) {
			mapView.pan(x - doneX, y - doneY);
		}
		doneX = x;
		doneY = y;
	}
}

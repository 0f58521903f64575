/*
 * Zooms the surface by calling zoomAt with the ratio between the zoom due at the current time and
 * the zoom applied so far, so the steps multiply to the full factor over 250 ms with deceleration.
 */
package unnamed;

import android.view.animation.Animation;
import android.view.animation.DecelerateInterpolator;
import android.view.animation.Transformation;

import com.esri.android.map.MapSurface;

/**
 * Zooms a map surface by a factor about a screen point, in steps whose product is the factor.
 */
public class MapAnimation extends Animation {

	private static final long DURATION_MS = 250;

	private final MapSurface surface;
	private final float zoomFactor;
	private final float pivotX;
	private final float pivotY;
	/** The part of the zoom already applied. */
	private double applied = 1;

	public MapAnimation(MapSurface surface, float zoomFactor, float pivotX, float pivotY,
			Animation.AnimationListener listener) {
		this.surface = surface;
		this.zoomFactor = zoomFactor;
		this.pivotX = pivotX;
		this.pivotY = pivotY;
		setDuration(DURATION_MS);
		setInterpolator(new DecelerateInterpolator());
		setAnimationListener(listener);
	}

	@Override
	protected void applyTransformation(float interpolatedTime, Transformation t) {
		// Interpolating the exponent makes the zoom geometric; e.g. a factor of 4 is 2 at half
		// time, and a frame at three quarters then applies 2.83/2, about 1.41.
		double target = Math.pow(zoomFactor, interpolatedTime);
		surface.zoomAt(target / applied, pivotX, pivotY);
		// applied is never reset, so running the same instance again would start from the previous
		// run's final zoom.
		applied = target;
	}
}

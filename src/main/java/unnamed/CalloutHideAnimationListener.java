/*
 * Listener for a callout's hide animation; the callout is hidden only after the animation
 * finishes, so the animation stays visible while it plays.
 */
package unnamed;

import android.view.animation.Animation;

import com.esri.android.map.Callout$CalloutInner;

/**
 * Hides a callout when its hiding animation ends.
 */
public class CalloutHideAnimationListener implements Animation.AnimationListener {

	private final Callout$CalloutInner inner;

	public CalloutHideAnimationListener(Callout$CalloutInner inner) {
		this.inner = inner;
	}

	@Override
	public void onAnimationStart(Animation animation) {
	}

	@Override
	public void onAnimationRepeat(Animation animation) {
	}

	@Override
	public void onAnimationEnd(Animation animation) {
		inner.hide();
	}
}

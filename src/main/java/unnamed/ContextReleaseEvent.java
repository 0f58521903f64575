/*
 * Wraps MapSurface.destroyContext in a Runnable so it can be posted to and run on the surface's
 * render thread.
 */
package unnamed;

import com.esri.android.map.MapSurface;

/**
 * Releases a map surface's native map and layers on its render thread.
 */
public class ContextReleaseEvent implements Runnable {

	private final MapSurface surface;

	public ContextReleaseEvent(MapSurface surface) {
		this.surface = surface;
	}

	@Override
	public void run() {
		surface.destroyContext();
	}
}

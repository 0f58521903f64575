/*
 * Shared between a capturing thread and the render thread: setRegion switches mode to 0, a frame
 * fills the bitmap, and getBitmap polls for it and switches mode back to 1. Both methods hold the
 * monitor, and mode is volatile so the renderer can read it without locking.
 */
package unnamed;

import android.graphics.Bitmap;
import android.os.SystemClock;

import java.util.concurrent.atomic.AtomicBoolean;

/**
 * What the render thread draws: the screen (mode 1, or -1 before any capture) or a region of the map
 * into a bitmap (mode 0). A capture sets the region, waits for the next frame to fill the bitmap and
 * takes it.
 */
public class RenderState {

	/** How long a capture waits for a frame. */
	private static final long CAPTURE_TIMEOUT_MS = 5000;

	public volatile int mode = -1;
	public int width;
	public int height;
	public float x;
	public float y;
	public Bitmap bitmap;
	public final AtomicBoolean redrawRequested = new AtomicBoolean(false);

	/** Asks the next frame to draw the region at (x, y) of the given size into a new bitmap. */
	public synchronized void setRegion(float x, float y, int width, int height) {
		this.x = x;
		this.y = y;
		this.width = width;
		this.height = height;
		// the bitmap of an earlier capture belongs to its caller
		this.bitmap = null;
		this.mode = 0;
	}

	/**
	 * The bitmap of the region once a frame has drawn it, or null if none did in time; drawing goes
	 * back to the screen.
	 */
	public synchronized Bitmap getBitmap() {
		long deadline = SystemClock.uptimeMillis() + CAPTURE_TIMEOUT_MS;
		// A width or height of zero or less ends the wait at once, so getBitmap returns null;
		// otherwise each 10 ms wait releases the monitor for the renderer, and polling stops after
		// about 5000 ms.
		while (this.bitmap == null && this.width > 0 && this.height > 0 && SystemClock.uptimeMillis() < deadline) {
			try {
				// onDrawFrame fills the bitmap while holding this monitor, and does not notify
				wait(10);
			} catch (InterruptedException e) {
				// Restores the interrupt flag before giving up so that callers can still see it.
				Thread.currentThread().interrupt();
				break;
			}
		}
		Bitmap result = this.bitmap;
		this.bitmap = null;
		this.mode = 1;
		return result;
	}
}

/*
 * On a pool thread this task fetches the image for the given width, height and extent. It sends
 * the bytes, or the exception, to the callback, unless the thread was interrupted while the fetch
 * ran.
 */
package unnamed;

import android.util.Log;

import com.esri.android.map.DynamicLayer;
import com.esri.core.geometry.Envelope;
import com.esri.core.map.CallbackListener;

/**
 * Fetches the image of a dynamic layer for one view on the pool and hands it to the callback. A
 * request cancelled by a newer one (interrupted) delivers nothing.
 */
public class ImageFetchTask implements Runnable {

	private final DynamicLayer layer;
	private final String url;
	private final CallbackListener<byte[]> callback;
	private final int width;
	private final int height;
	private final Envelope extent;

	public ImageFetchTask(DynamicLayer layer, String url, CallbackListener<byte[]> callback, int width,
			int height, Envelope extent) {
		this.layer = layer;
		this.url = url;
		this.callback = callback;
		this.width = width;
		this.height = height;
		this.extent = extent;
	}

	@Override
	public void run() {
		try {
			byte[] image = layer.getImage(width, height, extent);
			// The interrupt is checked after the fetch returns, so an image fetched for a request
			// that was since replaced is dropped.
			if (!Thread.currentThread().isInterrupted()) {
				callback.onCallback(image);
			}
		} catch (Exception e) {
			// Failures of an interrupted request are neither logged nor reported, and the catch
			// covers the callback's own exceptions as well.
			if (!Thread.currentThread().isInterrupted()) {
				Log.w("ArcGIS", "Can not get the image of " + url, e);
				callback.onError(e);
			}
		}
	}
}

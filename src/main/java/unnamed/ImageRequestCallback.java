/*
 * Each callback stores the extent of its request and takes a number from a counter shared by all
 * instances. On success it passes the image, extent and number to the layer's native side;
 * failures are only logged.
 */
package unnamed;

import android.util.Log;

import com.esri.android.map.DynamicLayer;
import com.esri.core.map.CallbackListener;

import java.util.concurrent.atomic.AtomicInteger;

/**
 * Hands the image fetched for one view of a dynamic layer to the map, with the extent it was asked
 * for. Requests are numbered in the order they are made, so the map keeps the newest image.
 */
public class ImageRequestCallback implements CallbackListener<byte[]> {

	/**
	 * Static, so the numbers rise across all layers and requests, not per layer.
	 */
	private static final AtomicInteger requests = new AtomicInteger();

	private final DynamicLayer layer;
	private final double xmin;
	private final double ymin;
	private final double xmax;
	private final double ymax;
	/**
	 * The number is taken when the callback is created, so it follows the order of requests, not
	 * the order in which images arrive.
	 */
	private final int id = requests.incrementAndGet();

	public ImageRequestCallback(DynamicLayer layer, double xmin, double ymin, double xmax, double ymax) {
		this.layer = layer;
		this.xmin = xmin;
		this.ymin = ymin;
		this.xmax = xmax;
		this.ymax = ymax;
	}

	@Override
	public void onCallback(byte[] image) {
		long handle = layer.nativeHandle;
		// The handle is read once into a local, so the check and the native call use the same
		// value; nothing is set when the handle is 0 or the image is null.
		if (handle != 0 && image != null) {
			layer.nativeSetImage(handle, xmin, ymin, xmax, ymax, image, id);
		}
	}

	@Override
	public void onError(Throwable e) {
		Log.e("ArcGIS", "Can not get the image for the extent " + xmin + "," + ymin + "," + xmax + "," + ymax, e);
	}
}

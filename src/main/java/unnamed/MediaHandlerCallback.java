/*
 * Runs on the handler's thread: LOADED puts the tile's bitmap into its image view, marks the tile
 * loaded and tells its load listener, while ERROR adds a text view holding the message.
 */
package unnamed;

import android.os.Handler;
import android.os.Message;
import android.widget.TextView;

import com.esri.android.map.popup.ArcGISMediaAdapter$MediaView;
import com.esri.android.map.popup.ArcGISMediaAdapter$MediaView$STATUS;

/**
 * Shows on the UI thread what a media tile's loading gave: the image, or the error text.
 */
public class MediaHandlerCallback implements Handler.Callback {

	public static final int LOADED = 1;
	public static final int ERROR = 2;

	private final ArcGISMediaAdapter$MediaView view;

	public MediaHandlerCallback(ArcGISMediaAdapter$MediaView view) {
		this.view = view;
	}

	@Override
	public boolean handleMessage(Message msg) {
		if (msg.what == LOADED) {
			view.imageView.setImageBitmap(view.getBitmap());
			view.status = ArcGISMediaAdapter$MediaView$STATUS.LOADED;
			// The listener is the one a full-screen MediaPageView sets, so it can show the bitmap
			// once it has loaded.
			if (view.loadStatusListener != null) {
				view.loadStatusListener.onLoadStatusChanged(ArcGISMediaAdapter$MediaView$STATUS.LOADED);
			}
			return true;
		}
		if (msg.what == ERROR) {
			// An error leaves the status unchanged and does not call the load listener.
			TextView text = new TextView(view.getContext());
			text.setText((String) msg.obj);
			view.addView(text);
			return true;
		}
		// Other message codes return false so the handler can treat them itself.
		return false;
	}
}

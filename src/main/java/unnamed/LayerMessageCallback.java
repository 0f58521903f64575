/*
 * Forwards layer status messages to the status listener of the Layer carried as the message
 * object, or of the bound layer when the object is not a Layer.
 */
package unnamed;

import android.os.Handler;
import android.os.Message;

import com.esri.android.map.Layer;
import com.esri.android.map.event.OnStatusChangedListener;

/**
 * Handles the status messages of a layer on the main looper: the code in the "status" entry of the
 * message data goes to the layer's status listener.
 */
public class LayerMessageCallback implements Handler.Callback {

	private final Layer layer;

	public LayerMessageCallback(Layer layer) {
		this.layer = layer;
	}

	@Override
	public boolean handleMessage(Message msg) {
		Layer source = msg.obj instanceof Layer ? (Layer) msg.obj : layer;
		OnStatusChangedListener listener = source.statusListener;
		if (listener != null) {
			listener.onStatusChanged(source,
					OnStatusChangedListener.STATUS.fromInt(msg.getData().getInt("status")));
		}
		// Returns true even with no listener, so the handler does nothing more with the message.
		return true;
	}
}

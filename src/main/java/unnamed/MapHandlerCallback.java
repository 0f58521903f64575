/*
 * Forwards each message to the map's status listener, with the message object as source when there
 * is one and the MapView otherwise, and with the status code read from the message data.
 */
package unnamed;

import android.os.Handler;
import android.os.Message;

import com.esri.android.map.MapView;
import com.esri.android.map.event.OnStatusChangedListener;

/**
 * Handles the status messages sent to a MapView's handler, by the map itself (the message object is
 * the MapView) or by its layers (the layer): the code in the "status" entry of the message data goes
 * to the map's status listener with that object as its source.
 */
public class MapHandlerCallback implements Handler.Callback {

	private final MapView mapView;

	public MapHandlerCallback(MapView mapView) {
		this.mapView = mapView;
	}

	@Override
	public boolean handleMessage(Message msg) {
		OnStatusChangedListener listener = mapView.statusChangedListener;
		if (listener != null) {
			listener.onStatusChanged(msg.obj != null ? msg.obj : mapView,
					OnStatusChangedListener.STATUS.fromInt(msg.getData().getInt("status")));
		}
		// Returns true in every case, so messages never fall through to the handler's own
		// handleMessage.
		return true;
	}
}

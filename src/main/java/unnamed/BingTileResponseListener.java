/*
 * Returning true from onResponseInterception marks the response to be intercepted by the caller.
 */
package unnamed;

import com.esri.android.map.bing.BingMapsLayer;
import com.esri.core.internal.io.handler.ResponseListener;

import org.apache.http.Header;
import org.apache.http.HttpResponse;

/**
 * Drops the tiles that the Bing service marks as having no imagery (header X-VE-Tile-Info:
 * no-tile), so they are delivered empty.
 */
public class BingTileResponseListener implements ResponseListener {

	private final BingMapsLayer layer;

	public BingTileResponseListener(BingMapsLayer layer) {
		this.layer = layer;
	}

	@Override
	public boolean onResponseInterception(HttpResponse response) {
		Header header = response.getFirstHeader("X-VE-Tile-Info");
		// The value is compared ignoring case; a missing header or any other value lets the tile
		// through.
		return header != null && "no-tile".equalsIgnoreCase(header.getValue());
	}
}

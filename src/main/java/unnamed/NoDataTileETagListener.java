/*
 * Reads only the ETag header of the no-data tile response and records it on the layer, where
 * TileResponseListener compares it with the ETag of each tile response.
 */
package unnamed;

import com.esri.android.map.ags.ArcGISTiledMapServiceLayer;
import com.esri.core.internal.io.handler.ResponseListener;

import org.apache.http.Header;
import org.apache.http.HttpResponse;

/**
 * Keeps the ETag of a map service's no-data tile (null when the response has none) in the tiled
 * layer; the tile's bytes are not needed.
 */
public class NoDataTileETagListener implements ResponseListener {

	private final ArcGISTiledMapServiceLayer layer;

	public NoDataTileETagListener(ArcGISTiledMapServiceLayer layer) {
		this.layer = layer;
	}

	@Override
	public boolean onResponseInterception(HttpResponse response) {
		Header etag = response.getFirstHeader("ETag");
		layer.noDataTileETag = etag == null ? null : etag.getValue();
		// True takes the response over, as in TileResponseListener.
		return true;
	}
}

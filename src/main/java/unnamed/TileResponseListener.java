/*
 * Compares each tile response's ETag with the one NoDataTileETagListener stored on the layer.
 */
package unnamed;

import com.esri.android.map.ags.ArcGISTiledMapServiceLayer;
import com.esri.core.internal.io.handler.ResponseListener;

import org.apache.http.Header;
import org.apache.http.HttpResponse;

/**
 * Drops the tiles of a tiled map service layer that are its no-data tile: a response whose ETag
 * is the layer's no-data tile ETag is taken over, so its bytes are never read.
 */
public class TileResponseListener implements ResponseListener {

	private final ArcGISTiledMapServiceLayer layer;

	public TileResponseListener(ArcGISTiledMapServiceLayer layer) {
		this.layer = layer;
	}

	@Override
	public boolean onResponseInterception(HttpResponse response) {
		// The field is read once into a local, so the null, length and equals checks all see the
		// same value even if another thread replaces it.
		String noDataTileETag = layer.noDataTileETag;
		Header etag = response.getFirstHeader("ETag");
		// With no stored ETag, an empty one, or a response without an ETag header, the result is
		// false and the tile is read normally.
		return noDataTileETag != null && noDataTileETag.length() > 0 && etag != null
				&& noDataTileETag.equals(etag.getValue());
	}
}

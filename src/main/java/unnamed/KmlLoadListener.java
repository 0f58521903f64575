package unnamed;

import com.esri.android.map.ogc.KMLLayer;

/**
 * Receives the features of a KML document as it is read, for its KML layer.
 */
public class KmlLoadListener {

	final KMLLayer layer;

	public KmlLoadListener(KMLLayer layer) {
		this.layer = layer;
	}
}

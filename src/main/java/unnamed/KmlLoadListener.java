/*
 * Adds what a KML reader reports into the given KMLLayer's fields and sublayers. Each ground
 * overlay becomes an initialized KmlGroundOverlay that is kept in groundOverlays and added as a
 * sublayer. Each graphic goes to a feature layer per geometry type that is made on first need, and
 * network links are appended to networkLinkInfos.
 */
package unnamed;

import com.esri.android.map.ags.ArcGISFeatureLayer;
import com.esri.android.map.ogc.KMLLayer;
import com.esri.core.geometry.Geometry;
import com.esri.core.internal.value.NetworkLinkInfo;
import com.esri.core.map.Graphic;

import java.util.ArrayList;

/**
 * Receives the features of a KML document as it is read, for its KML layer: ground overlays
 * become layers of their own, points, lines and polygons graphics of one feature layer per
 * geometry type (each made and added when its first graphic comes), and network links are kept
 * for the layer to load. The builder hands overlays first and points last, so points draw on top.
 */
public class KmlLoadListener {

	final KMLLayer layer;

	public KmlLoadListener(KMLLayer layer) {
		this.layer = layer;
	}

	public void onGroundOverlay(KmlOverlayItem item, boolean visible) {
		KmlGroundOverlay overlay = new KmlGroundOverlay(item, layer.getDefaultSpatialReference());
		overlay.initLayer();
		overlay.setVisible(visible);
		// The list is created on the first overlay, so it stays null for a document without any.
		if (layer.groundOverlays == null) {
			layer.groundOverlays = new ArrayList<KmlGroundOverlay>();
		}
		layer.groundOverlays.add(overlay);
		layer.addLayer(overlay);
	}

	/** Adds the graphic to the feature layer of its type and returns its id there. */
	public int onGraphic(Geometry.Type type, Graphic graphic) {
		ArcGISFeatureLayer target;
		if (type == Geometry.Type.POLYGON) {
			target = layer.polygonLayer = create(layer.polygonLayer);
		} else if (type == Geometry.Type.POLYLINE) {
			target = layer.lineLayer = create(layer.lineLayer);
		} else {
			target = layer.pointLayer = create(layer.pointLayer);
		}
		return target.addGraphic(graphic);
	}

	private ArcGISFeatureLayer create(ArcGISFeatureLayer existing) {
		if (existing != null) {
			return existing;
		}
		// A layer is made with the KML layer's default reference and added to it at once, so a
		// type's layer exists only after a graphic of that type has arrived.
		ArcGISFeatureLayer created = new ArcGISFeatureLayer(null, null, layer.getDefaultSpatialReference(), null, true);
		layer.addLayer(created);
		return created;
	}

	public void onNetworkLink(NetworkLinkInfo info) {
		// networkLinkInfos is not created here, so it must already exist on the layer.
		layer.networkLinkInfos.add(info);
	}
}

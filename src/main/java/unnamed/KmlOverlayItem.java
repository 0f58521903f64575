package unnamed;

/**
 * An image of a KML ground overlay, with the id of its KML feature.
 */
public class KmlOverlayItem {

	public int featureId;
}

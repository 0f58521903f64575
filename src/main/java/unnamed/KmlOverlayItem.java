package unnamed;

/**
 * An image of a KML ground overlay: the id of its KML feature, the image, the WGS84 box it covers
 * (LatLonBox) and its rotation in degrees, counterclockwise about the box's centre.
 */
public class KmlOverlayItem {

	public int featureId;
	public byte[] image;
	public double north, south, east, west, rotation;
}

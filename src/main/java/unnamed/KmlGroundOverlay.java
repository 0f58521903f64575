package unnamed;

/**
 * A ground overlay of a KML document: its images and whether it shows.
 */
public class KmlGroundOverlay {

	private final KmlOverlayItem[] items;
	private boolean visible = true;

	public KmlGroundOverlay(KmlOverlayItem[] items) {
		this.items = items;
	}

	public KmlOverlayItem[] getItems() {
		return items;
	}

	public boolean isVisible() {
		return visible;
	}

	public void setVisible(boolean visible) {
		this.visible = visible;
	}
}

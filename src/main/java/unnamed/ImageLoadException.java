/*
 * Checked exception holding only the message; the media view passed in is not kept.
 */
package unnamed;

import com.esri.android.map.popup.ArcGISMediaAdapter$MediaView;

/**
 * An image of a popup's media that could not be loaded.
 */
public class ImageLoadException extends Exception {

	private static final long serialVersionUID = 1L;

	public ImageLoadException(ArcGISMediaAdapter$MediaView view, String message) {
		super(message);
	}
}

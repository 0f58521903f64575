package unnamed;

import com.esri.android.map.popup.ArcGISMediaAdapter$MediaView;
import com.esri.core.map.popup.PopupImageMediaValue;

/**
 * Loads the image of a popup's media tile on the pool and tells the tile's handler. Charts are not
 * drawn yet.
 */
public class LoadImageTask implements Runnable {

	private final ArcGISMediaAdapter$MediaView view;

	public LoadImageTask(ArcGISMediaAdapter$MediaView view) {
		this.view = view;
	}

	@Override
	public void run() {
		try {
			if (view.mediaInfo.getValue() instanceof PopupImageMediaValue) {
				String url = view.valueFormat.formatValue(view.popup.mFeatureType,
						((PopupImageMediaValue) view.mediaInfo.getValue()).getSourceURL(), null);
				view.url = url;
				view.bitmap = view.loadImage(url);
				view.postMessage(null, MediaHandlerCallback.LOADED);
			} else {
				view.postMessage("Charts can not be drawn yet.", MediaHandlerCallback.ERROR);
			}
		} catch (ImageLoadException e) {
			view.postMessage(e.getMessage(), MediaHandlerCallback.ERROR);
		}
	}
}

/*
 * On a tile tap, opens a full-screen, title-less black dialog that shows the media adapter's pages
 * starting at the tapped position.
 */
package unnamed;

import android.app.Dialog;
import android.view.View;
import android.widget.AdapterView;

import com.esri.android.map.popup.ArcGISMediaFullScreenView;
import com.esri.android.map.popup.ArcGISMediaView;

/**
 * Opens a tapped media tile of a popup full screen.
 */
public class MediaItemClickListener implements AdapterView.OnItemClickListener {

	private final ArcGISMediaView view;

	public MediaItemClickListener(ArcGISMediaView view) {
		this.view = view;
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View item, int position, long id) {
		Dialog dialog = new Dialog(view.getContext(), android.R.style.Theme_Black_NoTitleBar_Fullscreen);
		// The grid's own adapter is passed so the full-screen pages can reuse the tiles it has
		// already loaded.
		dialog.setContentView(new ArcGISMediaFullScreenView(view.getContext(), view.mediaAdapter, position));
		dialog.show();
	}
}

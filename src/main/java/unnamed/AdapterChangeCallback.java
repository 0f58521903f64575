package unnamed;

import android.view.View;

import com.esri.android.map.popup.ArcGISAttachmentsView;

/**
 * Shows the attachments view of a popup when an attachment is added.
 */
public class AdapterChangeCallback implements AttachmentChangeListener {

	private final ArcGISAttachmentsView view;

	public AdapterChangeCallback(ArcGISAttachmentsView view) {
		this.view = view;
	}

	@Override
	public void onAttachmentAdded() {
		view.hideMessage();
		view.setVisibility(View.VISIBLE);
	}
}

/*
 * Turns attachment listing events into the attachments view's message line and visibility. Each
 * event replaces what the one before it showed.
 */
package unnamed;

import android.view.View;

import com.esri.android.map.popup.ArcGISAttachmentsView;

/**
 * Shows in the attachments view of a popup what its attachments are doing: a message while they are
 * listed, when there are none or when they could not be listed, and the grid (with the view shown)
 * once there are some or one is added.
 */
public class AdapterChangeCallback implements AttachmentChangeListener {

	private final ArcGISAttachmentsView view;

	public AdapterChangeCallback(ArcGISAttachmentsView view) {
		this.view = view;
	}

	@Override
	public void onAttachmentsRetrieving() {
		view.showMessage("Loading attachments");
	}

	@Override
	public void onAttachmentsRetrieved(int count) {
		// count is the adapter's total as passed by AttachmentInfosCallback; any non-zero value
		// clears the message.
		if (count == 0) {
			view.showMessage("No attachments");
		} else {
			view.hideMessage();
		}
	}

	@Override
	public void onAttachmentsFailed() {
		view.showMessage("The attachments could not be loaded");
	}

	@Override
	public void onAttachmentAdded() {
		view.hideMessage();
		// In this class only onAttachmentAdded makes the view visible; the other events leave
		// visibility as it was.
		view.setVisibility(View.VISIBLE);
	}
}

/*
 * Messages 1 and 2 sent to a Handler built with this callback change one attachment view on that
 * handler's thread.
 */
package unnamed;

import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.ImageView;

import com.esri.android.map.popup.ArcGISAttachmentsAdapter$AttachmentView;

import java.io.File;

/**
 * Shows on the UI thread what a popup attachment's download gave: the file (message 1, the file as
 * its object), which marks the attachment as downloaded, shows an image as its thumbnail and opens
 * it; or an error (message 2, the text as its object).
 */
public class MessageCallback implements Handler.Callback {

	public static final int DOWNLOADED = 1;
	public static final int ERROR = 2;

	private final ArcGISAttachmentsAdapter$AttachmentView view;

	public MessageCallback(ArcGISAttachmentsAdapter$AttachmentView view) {
		this.view = view;
	}

	@Override
	public boolean handleMessage(Message msg) {
		if (msg.what == DOWNLOADED) {
			view.hasFile = true;
			view.menu.markDownloaded();
			if (view.displayMode == 1) {
				// msg.obj must be a File here; a message 1 carrying anything else throws
				// ClassCastException.
				view.thumbnail.setImageBitmap(view.loadBitmap((File) msg.obj));
				view.thumbnail.setScaleType(ImageView.ScaleType.CENTER_CROP);
				view.label.setVisibility(View.GONE);
			}
			AttachmentClickListener.open(view);
			return true;
		}
		if (msg.what == ERROR) {
			ArcGISAttachmentsAdapter$AttachmentView.showErrorMessage(view, (String) msg.obj);
			return true;
		}
		// Returning false lets the Handler pass any other code on to its own handleMessage.
		return false;
	}
}

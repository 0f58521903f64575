package unnamed;

import android.os.Handler;
import android.os.Message;

import com.esri.android.map.popup.ArcGISAttachmentsAdapter$AttachmentView;

/**
 * Shows on the UI thread an error that a popup attachment's download gave (message 2, the text as
 * its object).
 */
public class MessageCallback implements Handler.Callback {

	public static final int ERROR = 2;

	private final ArcGISAttachmentsAdapter$AttachmentView view;

	public MessageCallback(ArcGISAttachmentsAdapter$AttachmentView view) {
		this.view = view;
	}

	@Override
	public boolean handleMessage(Message msg) {
		if (msg.what != ERROR) {
			return false;
		}
		ArcGISAttachmentsAdapter$AttachmentView.showErrorMessage(view, (String) msg.obj);
		return true;
	}
}

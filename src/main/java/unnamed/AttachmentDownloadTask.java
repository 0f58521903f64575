package unnamed;

import com.esri.android.map.AttachmentManager;
import com.esri.android.map.AttachmentManager$AttachmentDownloadListener;

import java.io.IOException;

/**
 * Downloads an attachment of a feature for the listener. Not done yet: the download is reported as
 * failed.
 */
public class AttachmentDownloadTask implements Runnable {

	private final AttachmentManager manager;
	private final int objectId;
	private final int attachmentId;
	private final AttachmentManager$AttachmentDownloadListener listener;

	public AttachmentDownloadTask(AttachmentManager manager, int objectId, int attachmentId, String contentType,
			AttachmentManager$AttachmentDownloadListener listener) {
		this.manager = manager;
		this.objectId = objectId;
		this.attachmentId = attachmentId;
		this.listener = listener;
	}

	@Override
	public void run() {
		if (listener != null) {
			listener.onAttachmentDownloadFailed(new IOException("Attachment " + attachmentId + " of feature "
					+ objectId + " can not be downloaded yet by " + manager));
		}
	}
}

/*
 * Does one blocking download of an attachment and reports through the listener on the thread that
 * runs it. The whole body is inside one try, so a failed request or a failed write leads to
 * onAttachmentDownloadFailed instead of onAttachmentDownloaded.
 */
package unnamed;

import com.esri.android.map.AttachmentManager;
import com.esri.android.map.AttachmentManager$AttachmentDownloadListener;
import com.esri.core.internal.io.handler.Credentials;
import com.esri.core.internal.io.handler.RetryingRequestExecutor;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;

/**
 * Downloads an attachment of a feature for the listener: GET {layerUrl}/{objectId}/attachments/{id}
 * with the manager's credentials, into the manager's download folder as "{objectId}_{attachmentId}",
 * then reports the file, or the failure.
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
		try {
			// Example: object 12 and attachment 3 give the layer URL followed by
			// /12/attachments/3.
			String url = manager.getUrl() + "/" + objectId + "/attachments/" + attachmentId;
			byte[] bytes = RetryingRequestExecutor.fetchBytesWithCredentials(url, null,
					Credentials.create(manager.getUrl(), manager.getCredentials()));
			// This name differs from the adapter's name for the attachment;
			// AttachmentClickListener moves the file afterwards.
			File file = manager.getAttachmentFile(objectId + "_" + attachmentId);
			OutputStream out = new FileOutputStream(file);
			try {
				out.write(bytes);
			} finally {
				out.close();
			}
			// With a null listener the file is still written, and nothing is reported.
			if (listener != null) {
				listener.onAttachmentDownloaded(file);
			}
		} catch (Exception e) {
			if (listener != null) {
				listener.onAttachmentDownloadFailed(e);
			}
		}
	}
}

/*
 * Handles a tap on an attachment thumbnail. onClick opens the file at once when it is already on
 * the device. Otherwise it starts a download through the attachment manager, whose listener moves
 * the result to localFile's path and posts DOWNLOADED or ERROR to the view's handler, where it is
 * opened or the error shown. localFile and open are static so that the message side can reuse them
 * with only the view.
 */
package unnamed;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.view.View;

import com.esri.android.map.AttachmentManager$AttachmentDownloadListener;
import com.esri.android.map.popup.ArcGISAttachmentsAdapter;
import com.esri.android.map.popup.ArcGISAttachmentsAdapter$AttachmentView;
import com.esri.core.map.AttachmentInfo;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * A tap on an attachment of a popup: a file at hand (added, or downloaded before) is opened with its
 * content type; otherwise it is downloaded from the feature layer into the download directory, under
 * the adapter's name for it, and opened once there (see MessageCallback).
 */
public class AttachmentClickListener implements View.OnClickListener {

	private final ArcGISAttachmentsAdapter$AttachmentView view;
	private final ArcGISAttachmentsAdapter adapter;

	public AttachmentClickListener(ArcGISAttachmentsAdapter$AttachmentView view, ArcGISAttachmentsAdapter adapter) {
		this.view = view;
		this.adapter = adapter;
	}

	/** The file the attachment has (or will have) on this device, or null without a manager. */
	public static File localFile(ArcGISAttachmentsAdapter$AttachmentView view) {
		// The path comes from the adapter's file name for this info, the same name
		// AttachmentMenuView deletes; the file need not exist yet.
		return view.adapter.attachmentManager == null ? null
				: view.adapter.attachmentManager.getAttachmentFile(view.adapter.getAttachmentFileName(view.attachmentInfo));
	}

	/** Opens the attachment's file in an app that views its content type. */
	public static void open(ArcGISAttachmentsAdapter$AttachmentView view) {
		File file = localFile(view);
		// A file that is not on disk yet is ignored without any message.
		if (file == null || !file.exists()) {
			return;
		}
		Context context = view.getContext();
		Intent intent = new Intent(Intent.ACTION_VIEW);
		intent.setDataAndType(Uri.fromFile(file), view.attachmentInfo.getContentType());
		// Starting an activity from a context that is not an Activity requires the new-task flag.
		if (!(context instanceof Activity)) {
			intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		}
		try {
			context.startActivity(intent);
		} catch (ActivityNotFoundException e) {
			// No installed app views this content type, so the error is shown in the view.
			ArcGISAttachmentsAdapter$AttachmentView.showErrorMessage(view, e.getMessage());
		}
	}

	@Override
	public void onClick(View clicked) {
		final AttachmentInfo info = view.attachmentInfo;
		// NEW attachments were added on this device, so their file is already local; hasFile marks
		// one that was downloaded earlier.
		if (AttachmentState.NEW.equals(adapter.mAttachmentInfos.get(info)) || view.hasFile) {
			open(view);
			return;
		}
		if (adapter.attachmentManager == null) {
			return;
		}
		// The listener only posts messages to view.handler and never touches the views, so the
		// result is handled on the handler's thread.
		adapter.attachmentManager.downloadAttachment(ArcGISAttachmentsAdapter.getObjectId(adapter), info.getId(),
				info.getContentType(), new AttachmentManager$AttachmentDownloadListener() {
					@Override
					public void onAttachmentDownloading() {
					}

					@Override
					public void onAttachmentDownloadFailed(Exception exception) {
						// String.valueOf turns a null exception message into the text "null", so
						// the message object is never null.
						view.handler.obtainMessage(MessageCallback.ERROR, String.valueOf(exception.getMessage()))
								.sendToTarget();
					}

					@Override
					public void onAttachmentDownloaded(File file) {
						File target = localFile(view);
						try {
							// AttachmentDownloadTask saves the file as objectId_attachmentId,
							// while open looks under the adapter's name. The file is renamed to
							// that name, and copied when the rename fails.
							if (!file.equals(target) && !file.renameTo(target)) {
								copy(file, target);
							}
							view.handler.obtainMessage(MessageCallback.DOWNLOADED, target).sendToTarget();
						} catch (IOException e) {
							// A failed copy is reported the same way as a failed download.
							onAttachmentDownloadFailed(e);
						}
					}
				});
	}

	private static void copy(File from, File to) throws IOException {
		InputStream in = new FileInputStream(from);
		try {
			OutputStream out = new FileOutputStream(to);
			try {
				byte[] buffer = new byte[8192];
				// Copies in 8 KB chunks until read returns -1 at the end of the file.
				for (int n; (n = in.read(buffer)) > 0;) {
					out.write(buffer, 0, n);
				}
			} finally {
				// The nested finally blocks close the output even when a write fails, and close
				// the input even when opening the output fails.
				out.close();
			}
		} finally {
			in.close();
		}
	}
}

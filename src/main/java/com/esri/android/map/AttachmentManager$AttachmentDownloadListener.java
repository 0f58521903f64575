/*
 * Callbacks for one attachment download: a start notice, then either the failure's exception or
 * the downloaded file.
 */
package com.esri.android.map;

import java.io.File;

public interface AttachmentManager$AttachmentDownloadListener {
	public abstract void onAttachmentDownloading();

	public abstract void onAttachmentDownloadFailed(Exception exception);

	public abstract void onAttachmentDownloaded(File file);
}

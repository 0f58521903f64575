/*
 * Fetches, stores and removes feature attachments for one layer URL. Info lookups go to a
 * retrieval task, while downloads run on a shared pool of five threads. Downloaded files are found
 * and deleted by name inside a download directory. When no directory is given, a subfolder of the
 * app cache is used, and files resolved there are marked for deletion when the JVM exits.
 */
package com.esri.android.map;

import android.content.Context;

import com.esri.android.io.IoHelper;
import com.esri.core.io.UserCredentials;

import java.io.File;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.RejectedExecutionException;

import unnamed.AttachmentDownloadTask;
import unnamed.AttachmentRetrievalTask;

public class AttachmentManager {

	private String url;
	private UserCredentials credentials;
	private File downloadDir;
	private Context context;
	/**
	 * True only when the caller supplied a directory; files in a custom directory are never marked
	 * for deletion on exit.
	 */
	private boolean customDir;

	/**
	 * The same pool serves every download; tasks beyond five wait in its queue.
	 */
	private ExecutorService threadPool = Executors.newFixedThreadPool(5);

	public AttachmentManager(Context context, String url,
			UserCredentials credentials, File downloadDir) {
		this.url = url;
		this.credentials = credentials;
		this.downloadDir = downloadDir;
		this.context = context;

		if (this.downloadDir == null) {
			customDir = false;
			File cacheHome = IoHelper.getCacheDirectory(context);
			// With no cache directory, downloadDir stays null and getAttachmentFile resolves names
			// against the working directory.
			if (cacheHome != null)
				this.downloadDir = new File(cacheHome, "ArcGISCache");
		} else {
			customDir = true;
		}

		// The result of mkdirs is not checked, so an existing directory is accepted.
		if (this.downloadDir != null)
			this.downloadDir.mkdirs();
	}

	public void retrieveAttachmentInfos(int objectid,
			AttachmentManager$AttachmentRetrievalListener listener) {
		AttachmentRetrievalTask task = new AttachmentRetrievalTask(url,
				credentials, listener);
		// Unlike downloads, the retrieval task is started by its own execute call and does not use
		// threadPool.
		task.execute(objectid);
	}

	public void downloadAttachment(int objectId, int attachmentId,
			String contentType, AttachmentManager$AttachmentDownloadListener listener) {
		// The start notice fires on the calling thread before the task is queued.
		if (listener != null)
			listener.onAttachmentDownloading();

		AttachmentDownloadTask task = new AttachmentDownloadTask(this,
				objectId, attachmentId, contentType, listener);
		// If the pool rejects the task, the listener has already been told the download started
		// and gets nothing further from this method.
		try {
			threadPool.submit(task);
		} catch (RejectedExecutionException ex) {
			// ignored
		}
	}

	/**
	 * A null name counts as success; otherwise the result is File.delete's, which is false for a
	 * missing file.
	 */
	public boolean deleteAttachment(String downloadedFile) {
		if (downloadedFile == null)
			return true;
		File file = getAttachmentFile(downloadedFile);
		if (file != null)
			return file.delete();
		return false;
	}

	public File getAttachmentFile(String filename) {
		File file = null;
		if (filename != null) {
			file = new File(downloadDir, filename);
			// This runs on every lookup, so a name that is only read or deleted is still
			// registered for deletion at exit.
			if (!customDir)
				file.deleteOnExit();
		}

		return file;
	}

	/** The URL of the feature layer; the download task builds the attachment URL from it. */
	public String getUrl() {
		return url;
	}

	/** The credentials the download task sends, or null. */
	public UserCredentials getCredentials() {
		return credentials;
	}

	public File getAttachmentDownloadDir() {
		return this.downloadDir;
	}

	/**
	 * Only changes where later names resolve; customDir keeps its constructor value and the new
	 * directory is not created.
	 */
	public void setAttachmentDownloadDir(File downloadDir) {
		this.downloadDir = downloadDir;
	}
}

/*
 * Implemented by AdapterChangeCallback; AttachmentInfosCallback calls it on the UI thread and
 * passes the adapter's count to onAttachmentsRetrieved.
 */
package unnamed;

/**
 * Told when the attachments of a popup change: while they are listed, once listed (or not), and when
 * one is added.
 */
public interface AttachmentChangeListener {

	void onAttachmentsRetrieving();

	void onAttachmentsRetrieved(int count);

	void onAttachmentsFailed();

	void onAttachmentAdded();
}

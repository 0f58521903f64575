package unnamed;

/**
 * Told when the attachments of a popup change.
 */
public interface AttachmentChangeListener {

	void onAttachmentAdded();
}

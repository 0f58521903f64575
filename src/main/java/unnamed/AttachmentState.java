/*
 * The state of each attachment in the adapter's map. Listed attachments become EXISTING and added
 * ones NEW. Deleting turns an existing one into DELETED and removes a NEW one.
 */
package unnamed;

/**
 * The state of an attachment in a popup: on the server, added or deleted while editing.
 */
public enum AttachmentState {
	EXISTING, NEW, DELETED
}

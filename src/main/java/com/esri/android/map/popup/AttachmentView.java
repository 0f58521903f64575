package com.esri.android.map.popup;

import android.net.Uri;

import java.io.File;
import java.util.List;

/**
 * Implemented by popup views that let the user add files as feature attachments or mark existing
 * attachments for deletion.
 */
public interface AttachmentView {
  /**
   * Add given file to the feature attachment.
   * 
   * @param attachmentUri the uri of the file to be added as attachment.
   */
  public void addAttachment(Uri attachmentUri);
  
  /**
   * Get list of the attachments added for the feature to which the message 
   * is bound.
   * 
   * @return a list of added attachments
   */
  public List<File>  getAddedAttachments();
  
  /**
   * Get list of the attachment IDs pending for deletion.
   * 
   * @return a list of pending attachments for deletion.
   */
  public List<Integer> getDeletedAttachmentIDs();
}

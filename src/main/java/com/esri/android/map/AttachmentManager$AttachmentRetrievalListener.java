/*
 * Callbacks for looking up a feature's attachments: a start notice, then the list of attachment
 * infos.
 */
package com.esri.android.map;

import com.esri.core.map.AttachmentInfo;

import java.util.List;

public interface AttachmentManager$AttachmentRetrievalListener {
	public abstract void onAttachmentRetrieving();

	public abstract void onAttachmentRetrieved(
			List<AttachmentInfo> infos);
}

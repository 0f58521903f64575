package unnamed;

import com.esri.android.map.AttachmentManager$AttachmentRetrievalListener;
import com.esri.android.map.popup.ArcGISAttachmentsAdapter;
import com.esri.core.map.AttachmentInfo;

import java.util.List;

/**
 * Puts the attachments listed for a popup's feature into its attachments adapter.
 */
public class AttachmentInfosCallback2 implements AttachmentManager$AttachmentRetrievalListener {

	private final ArcGISAttachmentsAdapter adapter;

	public AttachmentInfosCallback2(ArcGISAttachmentsAdapter adapter) {
		this.adapter = adapter;
	}

	@Override
	public void onAttachmentRetrieving() {
	}

	@Override
	public void onAttachmentRetrieved(List<AttachmentInfo> infos) {
		if (infos == null) {
			return;
		}
		for (AttachmentInfo info : infos) {
			adapter.mAttachmentInfos.put(info, AttachmentState.EXISTING);
		}
		adapter.notifyDataSetChanged();
	}
}

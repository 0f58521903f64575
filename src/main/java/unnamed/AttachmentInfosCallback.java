/*
 * Receives the manager's listing events, which may arrive on a worker thread, and replays them on
 * the main looper because they change the adapter and its views. A null list means the listing
 * failed; the adapter is then left as it was and the change listener gets onAttachmentsFailed.
 */
package unnamed;

import android.os.Handler;
import android.os.Looper;

import com.esri.android.map.AttachmentManager$AttachmentRetrievalListener;
import com.esri.android.map.popup.ArcGISAttachmentsAdapter;
import com.esri.core.map.AttachmentInfo;

import java.util.List;

/**
 * Puts the attachments listed for a popup's feature into its attachments adapter (as existing ones)
 * on the UI thread, and tells the adapter's change listener.
 */
public class AttachmentInfosCallback implements AttachmentManager$AttachmentRetrievalListener {

	private final ArcGISAttachmentsAdapter adapter;
	private final Handler handler = new Handler(Looper.getMainLooper());

	public AttachmentInfosCallback(ArcGISAttachmentsAdapter adapter) {
		this.adapter = adapter;
	}

	@Override
	public void onAttachmentRetrieving() {
		handler.post(new Runnable() {
			@Override
			public void run() {
				if (adapter.changeListener != null) {
					adapter.changeListener.onAttachmentsRetrieving();
				}
			}
		});
	}

	@Override
	public void onAttachmentRetrieved(final List<AttachmentInfo> infos) {
		handler.post(new Runnable() {
			@Override
			public void run() {
				if (infos != null) {
					for (AttachmentInfo info : infos) {
						// Attachments that were listed are marked EXISTING, as opposed to NEW ones
						// added on this device.
						adapter.mAttachmentInfos.put(info, AttachmentState.EXISTING);
					}
					adapter.notifyDataSetChanged();
				}
				if (adapter.changeListener != null) {
					if (infos == null) {
						adapter.changeListener.onAttachmentsFailed();
					} else {
						// The count is the adapter's whole count after the merge, not the size of
						// this list.
						adapter.changeListener.onAttachmentsRetrieved(adapter.getCount());
					}
				}
			}
		});
	}
}

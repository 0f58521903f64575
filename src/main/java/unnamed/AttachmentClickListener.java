package unnamed;

import android.view.View;

import com.esri.android.map.popup.ArcGISAttachmentsAdapter;
import com.esri.android.map.popup.ArcGISAttachmentsAdapter$AttachmentView;

/**
 * A tap on an attachment of a popup. Opening and downloading attachments is not done yet.
 */
public class AttachmentClickListener implements View.OnClickListener {

	public AttachmentClickListener(ArcGISAttachmentsAdapter$AttachmentView view, ArcGISAttachmentsAdapter adapter) {
	}

	@Override
	public void onClick(View view) {
	}
}

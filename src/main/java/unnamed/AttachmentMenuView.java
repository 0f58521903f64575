package unnamed;

import android.content.Context;
import android.widget.TextView;

import com.esri.android.map.popup.ArcGISAttachmentsAdapter$AttachmentView;
import com.esri.android.map.popup.PopupEditable;

/**
 * The bar under a popup attachment: its name, marked once the file is downloaded.
 */
public class AttachmentMenuView extends TextView implements PopupEditable {

	private final ArcGISAttachmentsAdapter$AttachmentView view;
	private boolean editMode;

	public AttachmentMenuView(ArcGISAttachmentsAdapter$AttachmentView view, Context context) {
		super(context);
		this.view = view;
		setText(view.attachmentInfo == null ? null : view.attachmentInfo.getName());
	}

	public void markDownloaded() {
		setText(getText() + " \u2713");
	}

	@Override
	public void setEditMode(boolean editMode) {
		this.editMode = editMode;
	}
}

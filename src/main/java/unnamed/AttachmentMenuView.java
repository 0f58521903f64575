/*
 * A label bar on an attachment view that also serves as its delete control. setEditMode stores the
 * mode and passes it to the background drawable, which draws the delete corner. onClick acts only
 * in edit mode: it changes the adapter's state map, refreshes the adapter and tells the popup
 * listener that the popup changed.
 */
package unnamed;

import android.content.Context;
import android.graphics.Color;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.esri.android.map.popup.ArcGISAttachmentsAdapter;
import com.esri.android.map.popup.ArcGISAttachmentsAdapter$AttachmentView;
import com.esri.android.map.popup.ArcGISAttachmentsAdapter$AttachmentView$AttachmentMenuBackgroundDrawable;
import com.esri.android.map.popup.PopupEditable;
import com.esri.core.map.AttachmentInfo;

/**
 * The bar under a popup attachment: its name, marked once the file is downloaded. In edit mode it
 * shows the delete corner, and a tap on it deletes the attachment: one on the server is marked
 * deleted (to be reported when the popup is saved), one added while editing is dropped with its
 * cached copy.
 */
public class AttachmentMenuView extends TextView implements PopupEditable, View.OnClickListener {

	private final ArcGISAttachmentsAdapter$AttachmentView view;
	private final ArcGISAttachmentsAdapter$AttachmentView$AttachmentMenuBackgroundDrawable background;
	private boolean editMode;

	public AttachmentMenuView(ArcGISAttachmentsAdapter$AttachmentView view, Context context) {
		super(context);
		this.view = view;
		background = new ArcGISAttachmentsAdapter$AttachmentView$AttachmentMenuBackgroundDrawable(view);
		setBackgroundDrawable(background);
		setTextColor(Color.WHITE);
		setSingleLine(true);
		// Long names keep their start and their extension and lose the middle.
		setEllipsize(TextUtils.TruncateAt.MIDDLE);
		setPadding(5, 5, 5, 5);
		setText(view.attachmentInfo.getName());
		setOnClickListener(this);
	}

	public void markDownloaded() {
		// Appends a space and a check mark to the name.
		setText(view.attachmentInfo.getName() + " \u2713");
	}

	@Override
	public void setEditMode(boolean editMode) {
		this.editMode = editMode;
		background.setEditMode(editMode);
		// The drawable's look changed, so the view is redrawn.
		invalidate();
	}

	@Override
	public void onClick(View clicked) {
		if (!editMode) {
			return;
		}
		ArcGISAttachmentsAdapter adapter = view.adapter;
		AttachmentInfo info = view.attachmentInfo;
		// A NEW attachment was never sent, so its entry is removed and its local file deleted. Any
		// other entry stays in the map as DELETED, so that saving can send the delete.
		if (AttachmentState.NEW.equals(adapter.mAttachmentInfos.get(info))) {
			adapter.mAttachmentInfos.remove(info);
			if (adapter.attachmentManager != null) {
				adapter.attachmentManager.deleteAttachment(adapter.getAttachmentFileName(info));
			}
		} else {
			adapter.mAttachmentInfos.put(info, AttachmentState.DELETED);
		}
		adapter.notifyDataSetChanged();
		// The popup listener is optional.
		if (adapter.popup.getPopupListener() != null) {
			adapter.popup.getPopupListener().onPopupModified();
		}
	}
}

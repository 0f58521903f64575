/*
 * Fills the media grid with attachment tiles from an ArcGISAttachmentsAdapter and decides when the
 * whole section is visible, based on the popup info and edit mode. Edit calls from outside (adding
 * by URI, listing added files and deleted ids, toggling edit mode) are forwarded to the adapter. A
 * message view can temporarily replace the grid, and each measure pass pushes the grid's adjusted
 * column width into the adapter.
 */
package com.esri.android.map.popup;

import android.content.Context;
import android.net.Uri;

import com.esri.android.map.ags.ArcGISPopupInfo;

import java.io.File;
import java.util.List;

import unnamed.AdapterChangeCallback;
import unnamed.PopupMessageView;

/**
 * Shows the attachments of a popup in a grid, backed by an {@link ArcGISAttachmentsAdapter}.
 */
public class ArcGISAttachmentsView extends ArcGISAbstractMediaView implements AttachmentView, PopupEditable, PopupRefreshable {
    public ArcGISAttachmentsAdapter adapter;

    PopupMessageView messageView;

    public ArcGISAttachmentsView(Context context, Popup popup) {
        super(context, popup, "Attachments");
        // Without popup info the view is hidden and no adapter is made, so the attachment
        // accessors below return null and addAttachment does nothing.
        if (this.popup.popupInfo == null) {
            this.setVisibility(GONE);
        }
        else {
            // The view is hidden when an ArcGIS layer reports no attachments or the popup turns
            // attachments off; the adapter is created either way.
            if(((this.popup.popupInfo instanceof ArcGISPopupInfo && !((ArcGISPopupInfo)this.popup.popupInfo).isHasAttachments())) || !this.popup.popupInfo.isShowAttachments()) {
                this.setVisibility(GONE);
            }

            this.adapter = new ArcGISAttachmentsAdapter(context, popup, null);
            this.adapter.setChangeListener(new AdapterChangeCallback(this));
            this.mGrid.setAdapter(this.adapter);
            refresh();
        }
    }

    public final void showMessage(final String message) {
        if (messageView!= null) {
            messageView.setText(message);
        } else {
            // The message view is created once and then reused; while it is shown, it takes the
            // grid's place.
            messageView = new PopupMessageView(this.getContext(), message, (ArcGISPopupStyle)this.popup.getLayout().getStyle());
            addView(messageView);
        }
        messageView.setVisibility(VISIBLE);
        this.mGrid.setVisibility(GONE);
    }

    public final void hideMessage() {
        if (messageView!= null) {
            // The message view is removed and dropped, so the next showMessage builds a new one.
            removeView(messageView);
            messageView = null;
        }
        this.mGrid.setVisibility(VISIBLE);
    }

    @Override
    public void refresh() {
        if (this.popup.popupInfo != null) {
            this.mGrid.postInvalidate();
        }
    }

    @Override
    public void setEditMode(boolean isInEditingMode) {
        if (this.popup.popupInfo != null) {
            // In edit mode, an ArcGIS layer that has attachments is shown even when the popup
            // hides them; otherwise the constructor's hiding rule applies, and a view matching
            // neither branch keeps its current visibility.
            if (isInEditingMode && !this.popup.popupInfo.isShowAttachments()&& ((this.popup.popupInfo instanceof ArcGISPopupInfo && ((ArcGISPopupInfo)this.popup.popupInfo).isHasAttachments()))) {
                this.setVisibility(VISIBLE);
            } else if ((this.popup.popupInfo instanceof ArcGISPopupInfo && !((ArcGISPopupInfo) this.popup.popupInfo).isHasAttachments())|| !this.popup.popupInfo.isShowAttachments()) {
                this.setVisibility(GONE);
            }

            if (this.adapter != null) {
                this.adapter.setEditMode(isInEditingMode);
            }
        }
    }

    @Override
    public List<File> getAddedAttachments() {
        return this.adapter != null ? this.adapter.getAddedFiles() : null;
    }

    @Override
    public List<Integer> getDeletedAttachmentIDs() {
        return this.adapter != null ? this.adapter.getDeletedIds() : null;
    }

    @Override
    public void addAttachment(Uri uri) {
        if (this.adapter != null) {
            this.adapter.addAttachment(uri);
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // After the grid is measured, its adjusted column width is passed to the adapter, so tiles
        // built afterwards use it.
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        this.adapter.setColumnWidth(this.mAdjustedColumnWidth);
    }

}

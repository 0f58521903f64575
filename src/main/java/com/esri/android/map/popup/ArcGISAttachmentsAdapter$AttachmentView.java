/*
 * Builds one grid tile for an attachment: a thumbnail coloured by MIME type (or a downsampled
 * preview for an image that is already downloaded), a large centred label, and a menu strip along
 * the bottom. The adapter supplies the download directory, file naming, context and column width.
 * When the local file exists, hasFile is set and the menu is marked as downloaded. Errors appear
 * as red text under the label, and edit mode is passed straight to the menu.
 */
package com.esri.android.map.popup;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Handler;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.esri.core.map.AttachmentInfo;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.util.Locale;

import unnamed.AttachmentClickListener;
import unnamed.AttachmentMenuView;
import unnamed.MessageCallback;

public final class ArcGISAttachmentsAdapter$AttachmentView extends RelativeLayout implements PopupEditable {

	public final ArcGISAttachmentsAdapter adapter;

    /**
     * Tile colours are chosen by MIME type in the constructor; images and unrecognised types share
     * the same grey.
     */
    private final int wordColor = Color.parseColor("#FF0099CC");
    private final int excelColor = Color.parseColor("#FF669900");
    private final int pdfColor = Color.parseColor("#FFCC0000");
    private final int imageColor = Color.parseColor("#FFA6ACA9");
    private final int videoColor = Color.parseColor("#FF9933CC");
    private final int audioColor = Color.parseColor("#FFAA66CC");
    private final int otherColor = Color.parseColor("#FFA6ACA9");

    public ImageView thumbnail;

    public ImageView overlayView;

    public TextView label;

    public AttachmentMenuView menu;

    public AttachmentInfo attachmentInfo;
    /**
     * Display mode: 2 by default, 1 for images.
     */
    public int displayMode = 2;

    public Handler handler = new Handler(new MessageCallback(this));

    /**
     * Static accessor that lets other classes reach the private showError for a given tile.
     */
    public static void showErrorMessage(ArcGISAttachmentsAdapter$AttachmentView view, String errorMessage) {
        view.showError(errorMessage);
    }

    /**
     * Shows an error message below the label
     *
     * @param errorMessage error message to display
     */
    private void showError(String errorMessage) {
        TextView errorMessageTextView = new TextView(this.getContext());
        errorMessageTextView.setTextColor(Color.RED);
        errorMessageTextView.setTypeface(Typeface.DEFAULT_BOLD, 1);
        errorMessageTextView.setPadding(5, 3, 5, 3);
        errorMessageTextView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 10);
        errorMessageTextView.setText(Popup.getPopupString("ags_error", "Error: ", this.adapter.context) + ":\n" + errorMessage);
        errorMessageTextView.setGravity(Gravity.CENTER_HORIZONTAL);
        RelativeLayout.LayoutParams messageParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.FILL_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
        // Placement relies on the label having id 1, set in the constructor; without an id the
        // BELOW rule would have no anchor.
        messageParams.addRule(RelativeLayout.BELOW, this.label.getId());
        addView(errorMessageTextView, messageParams);
    }

    /**
     * This constructor initializes a view with the given Attachment object.
     *
     * @param context         the context.
     * @param attachmentInfo  attachment object
     */
    public ArcGISAttachmentsAdapter$AttachmentView(final ArcGISAttachmentsAdapter adapter, Context context, AttachmentInfo attachmentInfo) {
        super(context);
        this.adapter = adapter;
        this.attachmentInfo = attachmentInfo;
        // The content type is split as "type/subtype"; e.g. "application/pdf" gives type
        // "application" and subtype "pdf", which choose the tile colour below.
        String[] contentType = this.attachmentInfo.getContentType().split("/");
        String type = contentType[0];

        String subType = contentType[1];

        this.label = new TextView(context);

        this.thumbnail = new ImageView(context);
        thumbnail.setScaleType(ImageView.ScaleType.FIT_XY);

        // The local copy is looked up in the adapter's download directory under the name the
        // adapter derives from layer, object id, attachment id and name; the file's existence
        // alone marks the attachment as downloaded.
        final File downloadedFile = new File(this.adapter.downloadDir, this.adapter.getAttachmentFileName(this.attachmentInfo));
        if (downloadedFile.exists()) {
            this.hasFile = true;
        }

        if ("video".equalsIgnoreCase(type)) {
            this.thumbnail.setBackgroundColor(this.videoColor);
        } else if ("image".equalsIgnoreCase(type)) {
            // A downloaded image replaces the coloured tile with a centre-cropped preview and
            // hides the text label; an image not yet downloaded keeps a plain grey tile.
            this.displayMode = 1;
            if (downloadedFile.exists()) {
                Bitmap bitmap = loadBitmap(downloadedFile);
                thumbnail.setImageBitmap(bitmap);
                thumbnail.setScaleType(ImageView.ScaleType.CENTER_CROP);
                label.setVisibility(View.GONE);
            } else {
                this.thumbnail.setBackgroundColor(this.imageColor);
            }
        } else if ("audio".equalsIgnoreCase(type)) {
            this.thumbnail.setBackgroundColor(this.audioColor);
        } else if ("application".equalsIgnoreCase(type)) {
            // Subtype checks use case-sensitive equals, unlike the top-level type checks, so
            // "application/PDF" falls through to the default colour.
            if ("msword".equals(subType) || "vnd.openxmlformats-officedocument.wordprocessingml.document".equals(subType)) {
                this.thumbnail.setBackgroundColor(this.wordColor);
            } else if ("excel".equals(subType) || "vnd.openxmlformats-officedocument.spreadsheetml.sheet".equals(subType)) {
                this.thumbnail.setBackgroundColor(this.excelColor);
            } else if ("pdf".equals(subType)) {
                this.thumbnail.setBackgroundColor(this.pdfColor);
            } else {
                this.thumbnail.setBackgroundColor(this.otherColor);
            }
        } else {
            this.thumbnail.setBackgroundColor(this.otherColor);
        }

        // Click handling goes to AttachmentClickListener, which receives both this tile and the
        // adapter.
        thumbnail.setOnClickListener(new AttachmentClickListener(this, adapter));

        this.addView(thumbnail, RelativeLayout.LayoutParams.FILL_PARENT, RelativeLayout.LayoutParams.FILL_PARENT);

        // This fixed id lets showError anchor its message below the label within this
        // RelativeLayout.
        label.setId(1);

        String title = null;
        // The label shows the file extension, or else the top-level type: "site.plan.pdf" splits
        // into three parts and shows "PDF", while a name with no dot such as "photo" of type
        // image/jpeg shows "IMAGE".
        String[] fileSubParts = this.attachmentInfo.getName().split("[.]");
        if (fileSubParts.length >= 2) {
            title = fileSubParts[fileSubParts.length - 1];
        } else {
            title = type;
        }
        label.setText(title.toUpperCase(Locale.getDefault()));
        label.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 30);
        label.setTypeface(Typeface.DEFAULT_BOLD);
        label.setTextColor(Color.WHITE);

        final RelativeLayout.LayoutParams labelParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
        labelParams.addRule(RelativeLayout.CENTER_IN_PARENT, RelativeLayout.TRUE);
        addView(label, labelParams);

        // The menu is added last, so it draws above the thumbnail and label along the bottom edge,
        // and it is marked when the file already exists locally.
        this.menu = new AttachmentMenuView(this, adapter.context);

        if (this.hasFile) {
            this.menu.markDownloaded();
        }

        final RelativeLayout.LayoutParams menuParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.FILL_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
        menuParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM, RelativeLayout.LayoutParams.FILL_PARENT);
        addView(this.menu, menuParams);
    }

    /**
     * Attachment loaded state.
     */
    public boolean hasFile;

    /**
     * Loads a Bitmap scaled down so that its larger side fits the adapter's column width
     *
     * @param source file to load
     * @return the scaled Bitmap, or null if the file could not be decoded
     */
    public final Bitmap loadBitmap(File source) {
        Bitmap bitmap = null;

        //configure bitmap loading
        BitmapFactory.Options options = new BitmapFactory.Options();
        //only read the image bounds, not the pixels
        options.inJustDecodeBounds = true;

        InputStream inputStream = null;
        // The whole file is read into memory once so that both decode passes can reuse the same
        // bytes; a read failure shows error text under the label, and decoding then runs on
        // whatever the buffer holds.
        byte[] buffer = new byte[(int) source.length()];
        try {
            inputStream = new FileInputStream(source);
            inputStream.read(buffer);
        } catch (FileNotFoundException e) {
            showError(Popup.getPopupString("ags_attachment_does_not_exist_on_disk", "The Attachment does not exist on disk", this.adapter.context));
            e.printStackTrace();
        } catch (IOException e) {
            showError(Popup.getPopupString("ags_attachment_could_not_be_read_from_disk", "The Attachment could not be read from disk", this.adapter.context));
            e.printStackTrace();
        } finally {
            if (inputStream != null) {
                try {
                    inputStream.close();
                } catch (IOException ignored) {

                }
            }
        }

        // Bounds-only pass: it fills outWidth and outHeight without allocating pixels and leaves
        // them at -1 when the bytes cannot be decoded, in which case this method returns null.
        BitmapFactory.decodeByteArray(buffer, 0, buffer.length, options);

        if (options.outWidth != -1 && options.outHeight != -1) {
            int originalSize = (options.outHeight > options.outWidth) ? options.outHeight : options.outWidth;
            int inSampleSize = 1;
            // Finds the smallest integer factor that brings the larger side within the column
            // width; e.g. a 1200 px side with columnWidth 300 stops at inSampleSize 4, since
            // 1200/4 = 300.
            while (originalSize / inSampleSize > this.adapter.columnWidth) {
                inSampleSize++;
            }
            // New options clear inJustDecodeBounds, so the second pass produces real pixels.
            options = new BitmapFactory.Options();
            options.inSampleSize = inSampleSize;
            options.inPurgeable = true;

            bitmap = BitmapFactory.decodeByteArray(buffer, 0, buffer.length, options);
        }

        return bitmap;
    }

    @Override
    public final void setEditMode(boolean isInEditMode) {
        this.menu.setEditMode(isInEditMode);
    }
}

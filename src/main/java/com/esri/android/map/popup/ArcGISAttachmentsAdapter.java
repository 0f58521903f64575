/*
 * Serves attachment tiles to the media grid and tracks local edits to one feature's attachments.
 * Entries live in an insertion-ordered map from AttachmentInfo to state; positions, counts and
 * views skip DELETED entries, while getAddedFiles and getDeletedIds report the NEW and DELETED
 * entries as pending changes. The constructor resolves the feature's layer URL and object id,
 * creates the AttachmentManager that provides the cache, and requests the infos through a
 * callback. Adding a file builds an info with a zero or negative id, copies the file into the
 * cache under a derived name, and notifies listeners; edit-mode changes also notify observers so
 * the tiles are rebuilt.
 */
package com.esri.android.map.popup;

import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;
import android.database.DataSetObservable;
import android.database.DataSetObserver;
import android.net.Uri;
import android.provider.MediaStore;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.MimeTypeMap;
import android.widget.AbsListView;
import android.widget.ListAdapter;

import com.esri.android.map.AttachmentManager;
import com.esri.android.map.ags.ArcGISPopupInfo;
import com.esri.core.map.AttachmentInfo;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.StringWriter;
import java.net.URI;
import java.net.URISyntaxException;
import java.nio.channels.FileChannel;
import java.util.ArrayList;
import java.util.Collection;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Set;

import org.codehaus.jackson.JsonFactory;
import org.codehaus.jackson.JsonGenerationException;
import org.codehaus.jackson.JsonGenerator;
import org.codehaus.jackson.JsonParser;

import unnamed.AttachmentChangeListener;
import unnamed.AttachmentInfosCallback;
import unnamed.AttachmentState;

/**
 * When a change listener is set with {@link #setChangeListener(AttachmentChangeListener)},
 * {@link unnamed.AttachmentChangeListener#onAttachmentAdded()} is called when a new attachment is added.
 */
public class ArcGISAttachmentsAdapter implements ListAdapter, PopupEditable {

    /**
     * For Popup object.
     */
    public Popup popup;

    /**
     * For Context object.
     */
    public Context context;

    /**
     * Observable notifying the registered data set observers.
     */
    private final DataSetObservable observable = new DataSetObservable();

    /**
     * The callback object for attachment events.
     */
    public AttachmentChangeListener changeListener;

    /**
     * Stores {@link com.esri.core.map.AttachmentInfo} objects with attachment state
     */
    public LinkedHashMap<AttachmentInfo, AttachmentState> mAttachmentInfos = new LinkedHashMap<AttachmentInfo, AttachmentState>();

    /**
     * Default column width.
     */
    int columnWidth = 300;

    /**
     * Represents if the adapter is under editing.
     */
    private boolean editMode = false;

    /**
     * For AttachmentManager object.
     */
    public AttachmentManager attachmentManager;

    /**
     * For indicating the path for cache and downloaded attachments.
     */
    public String downloadDir;

    /**
     * One density-independent pixel, converted to pixels in the constructor.
     */
    private int dpSize = 1;

    /**
     * For the objectid of the Feature.
     */
    private int objectId;

    /**
     * Id given to the next newly created attachment info; it counts down from 0, away from the
     * layer's own ids.
     */
    private int nextId;

    /**
     * Static accessor for the object id resolved in the constructor; it is -1 when the feature has
     * no Integer object id.
     */
    public static int getObjectId(ArcGISAttachmentsAdapter adapter) {
        return adapter.objectId;
    }

    /**
     * This adapter initialization loads all attachment info from the attachment manager.
     *
     * @param context    the context.
     * @param popup      the popup object.
     * @param cacheDir   the cache directory to use as a temporary cache.
     */
    public ArcGISAttachmentsAdapter(Context context, Popup popup, File cacheDir) {
        this.popup = popup;
        this.context = context;

        ArcGISPopupInfo popupInfo = null;
        // Popup info that isn't ArcGIS-specific is wrapped, so its layer URL and object-id field
        // can be read.
        if (!(this.popup.popupInfo instanceof ArcGISPopupInfo)) {
            popupInfo = new ArcGISPopupInfo(this.popup.popupInfo);
        } else {
            popupInfo = (ArcGISPopupInfo) this.popup.popupInfo;
        }

        if (popupInfo != null) {
            String featureLyrUrl = popupInfo.getLayerUrl();
            // Without a layer URL, attachmentManager and downloadDir stay null and no attachment
            // infos are requested.
            if (featureLyrUrl != null) {
                this.attachmentManager = new AttachmentManager(context, featureLyrUrl, this.popup.credentials, cacheDir);
                this.downloadDir = this.attachmentManager.getAttachmentDownloadDir().getAbsolutePath();
                this.objectId = -1;
                String objectIdFieldName = popupInfo.getObjectIdField();
                // Object id lookup tries the configured object-id field (or "objectid" if none is
                // configured), then "OBJECTID"; only an Integer value is accepted, so a Long or
                // String id leaves objectId at -1.
                if (objectIdFieldName == null)
                    objectIdFieldName = "objectid";
                Object objId = this.popup.graphic.getAttributeValue(objectIdFieldName);
                if (objId == null)
                    objId = this.popup.graphic.getAttributeValue("OBJECTID");
                if (objId != null && objId instanceof Integer) {
                    this.objectId = (Integer) objId;
                }
                // The callback is handed this adapter; the map starts empty, so getCount is 0
                // until entries are added.
                final AttachmentInfosCallback infosCallback = new AttachmentInfosCallback(this);
                this.attachmentManager.retrieveAttachmentInfos(this.objectId, infosCallback);
            }
        }
        this.dpSize = PopupUtil.convertDpInPixels(context, this.dpSize);
    }

    /**
     * @return the number of attachments, excluding deleted ones
     */
    @Override
    public int getCount() {
        // DELETED entries stay in the map so that getDeletedIds can report them, but they are not
        // counted; e.g. three entries, one of them DELETED, give a count of 2.
        int count = 0;
        if (this.mAttachmentInfos != null && !this.mAttachmentInfos.isEmpty()) {
            Collection<AttachmentState> values = this.mAttachmentInfos.values();
            for (AttachmentState a : values) {
                if (!AttachmentState.DELETED.equals(a)) {
                    count++;
                }
            }
        }
        return count;
    }

    @Override
    public AttachmentInfo getItem(int position) {

        // Positions index only the non-deleted entries, in the map's insertion order, matching
        // getCount; the list is rebuilt on every call, and an out-of-range position yields null.
        List<AttachmentInfo> attachmentInfos = new ArrayList<AttachmentInfo>();
        if (this.mAttachmentInfos != null && !this.mAttachmentInfos.isEmpty()) {
            Set<AttachmentInfo> key = this.mAttachmentInfos.keySet();
            for (AttachmentInfo a : key) {
                if (!this.mAttachmentInfos.get(a).equals(AttachmentState.DELETED)) {
                    attachmentInfos.add(a);
                }
            }
            if (attachmentInfos.size() > position) {
                return attachmentInfos.get(position);
            }
        }
        return null;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // A new tile is built on every call and convertView is never reused; width follows
        // columnWidth, height is a fixed 133 dp converted to pixels, and a null item yields a null
        // view.
        AttachmentInfo info = getItem(position);
        ArcGISAttachmentsAdapter$AttachmentView view = null;
        if (info != null) {
            view = new ArcGISAttachmentsAdapter$AttachmentView(this, this.context, info);
            view.setLayoutParams(new AbsListView.LayoutParams(columnWidth, PopupUtil.convertDpInPixels(context, 133)));
            view.setEditMode(editMode);
        }
        return view;
    }

    @Override
    public boolean hasStableIds() {
        // Ids are plain positions, which shift when an entry before them is deleted, so they are
        // not stable.
        return false;
    }

    @Override
    public int getItemViewType(int position) {
        return 0;
    }

    @Override
    public int getViewTypeCount() {
        return 1;
    }

    public int getColumnWidth() {
        return this.columnWidth;
    }

    /**
     * Set from the attachments view's measure pass; the value sizes tiles in getView and sets the
     * downsampling target in the tile's loadBitmap, so it only affects tiles built after the call.
     */
    public void setColumnWidth(int columnWidth) {
        this.columnWidth = columnWidth;
    }

    final void setChangeListener(AttachmentChangeListener changeListener) {
        this.changeListener = changeListener;
    }

    @Override
    public boolean isEmpty() {
        return false;
    }

    @Override
    public void registerDataSetObserver(DataSetObserver observer) {
        this.observable.registerObserver(observer);
    }

    @Override
    public void unregisterDataSetObserver(DataSetObserver observer) {
        this.observable.unregisterObserver(observer);
    }

    /**
     * Notify adapter data change to update UI
     */
    public void notifyDataSetChanged() {
        this.observable.notifyChanged();
    }

    /**
     * Notify adapter data invalidation
     */
    public void notifyDataSetInvalidated() {
        this.observable.notifyInvalidated();
    }

    /**
     * @return true as any attachment is enabled
     */
    @Override
    public boolean areAllItemsEnabled() {
        return true;
    }

    /**
     * @return true as any attachment is enabled
     */
    @Override
    public boolean isEnabled(int position) {
        return true;
    }

    @Override
    public void setEditMode(boolean isInEditMode) {
        // Observers are notified only on an actual change, and that notification makes the grid
        // rebuild its tiles in the new mode.
        if (isInEditMode != this.editMode) {
            this.editMode = isInEditMode;
            this.notifyDataSetChanged();
        }
    }

    /**
     * Retrieves the locally stored files for each attachment that needs to be added to the source dataset
     *
     * @return list of files cached locally for each attachment to be added
     */
    final List<File> getAddedFiles() {
        List<File> addedFiles = new ArrayList<File>();
        Set<AttachmentInfo> list = this.mAttachmentInfos.keySet();
        // File names come from getAttachmentFileName, the same name createAttachmentInfo used when
        // copying the file into the cache.
        for (AttachmentInfo a : list) {
            if (AttachmentState.NEW.equals(this.mAttachmentInfos.get(a))) {
                addedFiles.add(this.attachmentManager.getAttachmentFile(this.getAttachmentFileName(a)));
            }
        }
        return addedFiles;
    }

    /**
     * Retrieves the ids of the attachments that need to be deleted from the source dataset
     *
     * @return list of the attachment ids to delete from the source dataset
     */
    final List<Integer> getDeletedIds() {
        List<Integer> deletedIds = new ArrayList<Integer>();
        Set<AttachmentInfo> list = this.mAttachmentInfos.keySet();
        for (AttachmentInfo a : list) {
            if (AttachmentState.DELETED.equals(this.mAttachmentInfos.get(a))) {
                // Every DELETED entry is reported whatever its id, including the zero or negative
                // ids given to locally created infos.
                deletedIds.add(Integer.valueOf(a.getId()));
            }
        }
        return deletedIds;
    }

    /**
     * Resolves local file reference from the Uri and caches it as a new attachment for source dataset.
     *
     * @param uri resource id pointing to local file
     */
    final void addAttachment(Uri uri) {

        File file = null;
        // Content URIs are resolved to a filesystem path through the MediaStore DATA column; if
        // the query returns no cursor or no row, no file is found and nothing is added.
        if (ContentResolver.SCHEME_CONTENT.equals(uri.getScheme())) {
            String[] filePathColumn = {MediaStore.Images.Media.DATA};

            Cursor cursor = this.context.getContentResolver().query(uri, filePathColumn, null, null, null);
            String path = null;
            if (cursor != null) {
                int colIdx = cursor.getColumnIndexOrThrow(MediaStore.Images.Media.DATA);
                path = cursor.moveToFirst() ? cursor.getString(colIdx) : null;
                cursor.close();
            }
            if (path != null) {
                file = new File(path);
            }
        } else if (ContentResolver.SCHEME_FILE.equals(uri.getScheme())) {
            // File URIs are converted directly; a malformed URI is ignored, and any other scheme
            // leaves file null, so the call does nothing.
            try {
                file = new File(new URI(uri.toString()));
            } catch (URISyntaxException ignore) {
            }
        }

        if (file != null) {
            AttachmentInfo attachmentInfo = createAttachmentInfo(file);
            if (attachmentInfo != null) {
                // The new entry is stored as NEW; the change listener is told first, then the grid
                // observers, then the popup listener is told the popup was modified.
                this.mAttachmentInfos.put(attachmentInfo, AttachmentState.NEW);
                if (this.changeListener != null) {
                    this.changeListener.onAttachmentAdded();
                }
                this.notifyDataSetChanged();

                if(this.popup.getPopupListener() != null) {
					this.popup.getPopupListener().onPopupModified();
				}
            }
        }
    }

    /**
     * Given an {@link com.esri.core.map.AttachmentInfo} instance, retrieves the file name
     *
     * @param info info to derive file name
     * @return the derived file name
     */
    public final String getAttachmentFileName(AttachmentInfo info) {
        String strAttachmentFileName = null;

        // Returns null when the popup info isn't ArcGIS-specific or has no layer name.
        if (!(this.popup.getPopupInfo() instanceof ArcGISPopupInfo))
            strAttachmentFileName = null;
        else {
            final ArcGISPopupInfo arcGISPopupInfo = (ArcGISPopupInfo) this.popup.getPopupInfo();
            final String strLayerName = arcGISPopupInfo.getLayerName();

            if (strLayerName == null) {
                strAttachmentFileName = null;
            } else {
                // The name is layer_objectId_attachmentId_name; e.g. layer "Parcels", object 42,
                // attachment id 0 and "photo.jpg" give "Parcels_42_0_photo.jpg", which keeps equal
                // attachment names from different features apart.
                StringBuilder strBuffer = new StringBuilder();
                strBuffer.append(strLayerName);
                strBuffer.append("_");
                strBuffer.append(objectId);
                strBuffer.append("_");
                strBuffer.append(info.getId());
                strBuffer.append("_");
                strBuffer.append(info.getName());
                strAttachmentFileName = strBuffer.toString();
            }
        }
        return strAttachmentFileName;
    }

    /**
     * Creates a new {@link com.esri.core.map.AttachmentInfo} describing {@code source} with the adapter's next id.
     * The contents of {@code source} are copied into the attachment cache.
     *
     * @param source reference to the file to add as a new {@code AttachmentInfo}
     * @return new {@code AttachmentInfo} instance
     */
    private AttachmentInfo createAttachmentInfo(File source) {
        AttachmentInfo attachmentInfo = null;
        if (source != null && source.exists()) {
            JsonGenerator generator = null;
            String jsonString = null;
            try {
                // The AttachmentInfo is produced by writing a small JSON object with id, size,
                // name and contentType, then parsing it back with AttachmentInfo.fromJson.
                JsonFactory factory = new JsonFactory();
                StringWriter writer = new StringWriter();
                generator = factory.createJsonGenerator(writer);

                generator.writeStartObject();

                // Post-decrement means the first file added gets id 0, the next -1, and so on; the
                // id is used up even if parsing fails later.
                generator.writeNumberField("id", this.nextId--);
                generator.writeNumberField("size", source.length());
                generator.writeStringField("name", source.getName());
                String contentType = "application/octet-stream";
                String absolutePath = source.getAbsolutePath();
                // The extension is the text after the last dot in the absolute path, e.g.
                // "/sdcard/DCIM/photo.jpg" gives "jpg"; with no dot, or no MIME mapping found, the
                // type stays application/octet-stream.
                if (absolutePath.contains("."))
                {
                    String ext = absolutePath.substring(absolutePath
                            .lastIndexOf(".") + 1);
                    if (ext != null && !"".equals(ext))
                    {
                        MimeTypeMap map = MimeTypeMap.getSingleton();
                        String mimeType = map.getMimeTypeFromExtension(ext);
                        if (mimeType != null)
                        {
                            contentType = mimeType;
                        }
                    }
                }
                generator.writeStringField("contentType", contentType);

                generator.writeEndObject();
                generator.close();
                jsonString = writer.toString();
                writer.close();
            } catch (JsonGenerationException eGeneration) {
                eGeneration.printStackTrace();
            } catch (IOException eIo) {
                eIo.printStackTrace();
            }

            try {
                JsonParser parser = null;
                if (jsonString != null) {
                    JsonFactory factory = new JsonFactory();
                    parser = factory.createJsonParser(jsonString);
                }
                if (parser != null) {
                    // Advances the parser onto the opening brace, so fromJson starts at the
                    // object.
                    parser.nextToken();
                    attachmentInfo = AttachmentInfo.fromJson(parser);
                } else {
                    attachmentInfo = null;
                }
            } catch (Exception e) {

            }

            // The copy target is the cache file named by getAttachmentFileName; without a name
            // nothing is copied, but the info is still returned and added.
            if (attachmentInfo != null) {
                String attachmentFileName = this.getAttachmentFileName(attachmentInfo);
                if (attachmentFileName != null) {
                    File dst = this.attachmentManager.getAttachmentFile(attachmentFileName);
                    if (source.exists()) {
                        FileInputStream inputStream = null;
                        FileOutputStream outputStream = null;
                        FileChannel inChannel = null;
                        FileChannel outChannel = null;
                        try {
                            if (!dst.exists()) {
                                dst.createNewFile();
                            }
                            inputStream = new FileInputStream(source);
                            inChannel = inputStream.getChannel();
                            outputStream = new FileOutputStream(dst);
                            outChannel = outputStream.getChannel();
                            if (outChannel != null && inChannel != null) {
                                // transferFrom copies the whole source starting at offset 0; a
                                // copy failure is only logged, so the NEW entry is added even
                                // without a cached file.
                                outChannel.transferFrom(inChannel, 0, inChannel.size());
                            }

                        } catch (FileNotFoundException e) {
                            Log.e("ArcGIS", "Error copying the file", e);
                        } catch (IOException e) {
                            Log.e("ArcGIS", "Error copying the file", e);
                        } finally {
                            // Closing each stream also closes the channel obtained from it.
                            if (inputStream != null) {
                                try {
                                    inputStream.close();
                                } catch (IOException ignore) {
                                }
                            }
                            if (outputStream != null) {
                                try {
                                    outputStream.close();
                                } catch (IOException ignore) {
                                }
                            }
                        }
                    }
                }
            }
        }
        return attachmentInfo;
    }
}

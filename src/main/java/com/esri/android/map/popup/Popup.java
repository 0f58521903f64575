package com.esri.android.map.popup;

import android.content.Context;
import android.content.res.Resources;
import android.net.Uri;
import android.view.ViewGroup;

import com.esri.android.map.MapView;
import com.esri.core.io.UserCredentials;
import com.esri.core.map.FeatureType;
import com.esri.core.map.Graphic;
import com.esri.core.map.popup.PopupInfo;

import java.io.File;
import java.util.List;
import java.util.Map;

import unnamed.EditModeListener;
import unnamed.PopupView;

/**
 * A {@linkplain Popup} contains a title, description and an optional set of
 * fields that describes {@linkplain Graphic graphic}. It formats and displays the
 * contents of {@linkplain PopupInfo} and {@linkplain Graphic} through its {@linkplain PopupLayout}.
 * 
 */
public class Popup {
	private PopupView popupView = null;
	private Context context;
	private boolean editMode = false;
	private boolean editable = false;
	private boolean deletable = false;
	private boolean allowGeometryUpdate = false;
	public PopupInfo popupInfo;
	public Graphic graphic;
	UserCredentials credentials;
	private PopupLayout layout;
	private EditModeListener editModeListener;
	private PopupListener popupListener;
	/**
	 * The feature type of this popup.
	 */
	public FeatureType mFeatureType;

	/**
	 * Constructs popup.
	 * 
	 * @param context
	 *            the context represents application context
	 * @param popupInfo
	 *            the popupInfo to be used.
	 * @param graphic
	 *            the {@link com.esri.core.map.Graphic} to be used.
	 * @param layout
	 *            the {@link com.esri.android.map.popup.PopupLayout} layout to be used.
	 */
	public Popup(Context context, PopupInfo popupInfo, Graphic graphic,
			PopupLayout layout) {
		this.context = context;
		this.popupInfo = popupInfo;
		this.graphic = graphic;
		// A null layout also fails the instanceof test, so both null and non-ViewGroup layouts
		// throw.
		if (layout instanceof ViewGroup && layout != null) {
			this.layout = layout;
		} else {
			throw new IllegalArgumentException(
					"The layout must be a ViewGroup!");
		}
	}

	/**
	 * Set credentials to be used for auth.
	 * 
	 */
	public void setCredentials(UserCredentials credentials) {
		this.credentials = credentials;
	}

	/**
	 * Gets popup info.
	 * 
	 */
	public PopupInfo getPopupInfo() {
		return popupInfo;
	}

	/**
	 * Gets layout.
	 * 
	 */
	public PopupLayout getLayout() {
		return layout;
	}
	
	/**
	 * Set layout.
	 * 
	 */
	public void setLayout(PopupLayout layout) {
		this.layout = layout;
	}

	/**
	 * Gets graphic.
	 * 
	 */
	public Graphic getGraphic() {
		return graphic;
	}

	/**
	 * Determines whether the popup is editable.
	 * 
	 */
	public boolean isEditable() {
		return editable;
	}
	/**
	 * Determines whether the popup is deletable.
	 * 
	 */
	public boolean isDeletable() {
		return deletable;
	}
	/**
	 * Determines whether the popup allows geometry update.
	 * 
	 */
	public boolean isAllowGeometryUpdate() {
		return allowGeometryUpdate;
	}
	
	/**
	 * Set whether the popup is editable
	 * 
	 */
	public void setEditable(boolean b) {
		editable = b;
	}

	/**
	 * Set whether the popup is deletable
	 * 
	 */
	public void setDeletable(boolean b) {
		deletable = b;
	}

	/**
	 * Set whether the popup's geometry can be updated in edit mode
	 * 
	 */
	public void setAllowGeometryUpdate(boolean b) {
		allowGeometryUpdate = b;
	}

	/**
	 * This is a helper method for the popup to fetch display name for known views
	 * 
	 * @param name
	 * @param defaultname
	 * @param context
	 */
	public static String getPopupString(String name, String defaultname, Context context) {
		String string = null;
		// Returns null when name or context is null, even if a default is given. An id of 0 means
		// no string resource has that name, so the default is used.
		if (name != null && context != null) {
			Resources resources = context.getApplicationContext().getResources();
			int id = resources.getIdentifier(name, "string", context.getApplicationContext().getPackageName());
			string = id != 0 ? resources.getString(id) : defaultname;
		}
		return string;
	}
	
	/**
	 * This is a helper method for the popup to do a resource lookup.
	 * 
	 * @param name
	 * @param context
	 */
	public static String getPopupString(String name, Context context) {
		return getPopupString(name, null, context);
	}

	/**
	 * Creates a popup using from a {@link MapView} and {@link Graphic}.
	 * 
	 * @param mapView
	 * @param graphic
	 */
	public Popup(MapView mapView, Graphic graphic) {
		this(mapView, null /*popupInfo*/, graphic);
	}

	/**
	 * Creates a popup using from a {@link MapView}, {@link Graphic} and {@link PopupInfo}.
	 * 
	 * @param mapView
	 * @param popupInfo
	 * @param graphic
	 */
	public Popup(MapView mapView, PopupInfo popupInfo, Graphic graphic) {
		// The next steps cast the layout to ArcGISLayout and its title view to ArcGISTitleView, so
		// that title view must exist once setupViews(this) has run.
		this(mapView.getContext(), popupInfo, graphic, new ArcGISLayout(mapView.getContext()));
		((ArcGISLayout)layout).setupViews(this);
		((ArcGISTitleView)layout.getTitleView()).mapView = mapView;
	}

	public final PopupView getPopupView() {
		// The view is built lazily. The current edit mode is applied before the first refresh, so
		// edit mode set before this call still shows up (on an editable popup, as in setEditMode).
		if (popupView == null) {
			popupView = new PopupView(context, layout);
			popupView.setEditMode(editMode && isEditable());
			popupView.refresh();
		}
		return popupView;
	}

	/**
	 * Refreshes to popup for its latest information.
	 * 
	 */
	public void refresh(){
		if(popupView != null){
			popupView.refresh();
		}
	}

	/**
	 * After this, the next getPopupView call builds a new view with the current edit mode.
	 */
	public final void removeView(){
		if (this.popupView != null)
			this.popupView.removeAllViews();
		this.popupView = null;
	}

	/**
	 * Gets the edit mode of popup.
	 * 
	 */
	public boolean isEditMode(){
		return this.editMode;
	}

	/**
	 * Gets updated attributes of popup.
	 * 
	 */
	public Map<String, Object> getUpdatedAttributes() {
		// Returns null when the layout has no AttributeView. instanceof is already false for null.
		if (this.layout.getAttributesView() == null
				|| !(this.layout.getAttributesView() instanceof AttributeView))
			return null;
		return ((AttributeView) (this.layout.getAttributesView()))
				.getUpdatedAttributes();
	}

	/**
	 * Adds an attachment of Uri type to popup.
	 * 
	 */
	public void addAttachment(Uri value) {
		// Does nothing when there is no AttachmentView, so the Uri is dropped.
		if (this.layout.getAttachmentsView() == null
				|| !(this.layout.getAttachmentsView() instanceof AttachmentView))
			return;
		((AttachmentView) (this.layout.getAttachmentsView()))
				.addAttachment(value);
	}

	/**
	 * Gets the added attachments of popup.
	 * 
	 */
	public List<File> getAddedAttachments() {
		if (this.layout.getAttachmentsView() == null
				|| !(this.layout.getAttachmentsView() instanceof AttachmentView))
			return null;
		return ((AttachmentView) (this.layout.getAttachmentsView()))
				.getAddedAttachments();
	}

	/**
	 * Gets the deleted attachments of popup.
	 * 
	 */
	public List<Integer> getDeletedAttachmentIDs() {
		if (this.layout.getAttachmentsView() == null
				|| !(this.layout.getAttachmentsView() instanceof AttachmentView))
			return null;
		return ((AttachmentView) (this.layout.getAttachmentsView()))
				.getDeletedAttachmentIDs();
	}

	/**
	 * Determines whether the values of the fields are valid.
	 * 
	 */
	public boolean isPopupValid() {
		// Checks title, attributes, media, then attachments, and stops at the first invalid one.
		// Views that are null or not PopupValid count as valid.
		if (layout.getTitleView() instanceof PopupValid
				&& !((PopupValid) (layout.getTitleView())).isValid())
			return false;
		else if (layout.getAttributesView() instanceof PopupValid
				&& !((PopupValid) (layout.getAttributesView())).isValid())
			return false;
		else if (layout.getMediaView() instanceof PopupValid
				&& !((PopupValid) (layout.getMediaView())).isValid())
			return false;
		else if (layout.getAttachmentsView() instanceof PopupValid
				&& !((PopupValid) (layout.getAttachmentsView())).isValid())
			return false;

		return true;
	}

	/**
	 * Set the edit mode of popup, switching between view mode and edit mode.
	 * 
	 */
	public void setEditMode(boolean value){
		// A call with the current value does nothing and fires no event.
		if(this.editMode != value){
			this.editMode = value;
			if (this.editModeListener != null)
				this.editModeListener.onEditModeChanged(value);

			// The flag and the listener change even for a non-editable popup. The view enters edit
			// mode only when editable, but leaving edit mode always reaches it.
			if (this.popupView != null && (!value || this.isEditable())) {
				popupView.setEditMode(value);
			}
		}
	}

	/**
	 * Holds a single listener, so PopupContainer.addPopup replaces any earlier one.
	 */
	final void setEditModeListener(EditModeListener listener){
		this.editModeListener = listener;
	}

	/***
	 * Returns the PopupListener if any exists
	 */
	public PopupListener getPopupListener() {
		return popupListener;
	}

	/***
	 * Sets a PopupListener and listens to events
	 * like validation changes.
	 * @param listener
	 */
	public void setPopupListener(PopupListener listener) {
		this.popupListener = listener;
	}

	/***
	 * Different events that popups can provide them.
	 */
	public interface PopupListener {
		/***
		 * This event is fired when popup validity is changed.
		 * @param isValid
		 */
		void onPopupValidityChanged(boolean isValid);
		
		/***
		 * This event is fired when popup is modified.
		 */
		void onPopupModified();
	}
}

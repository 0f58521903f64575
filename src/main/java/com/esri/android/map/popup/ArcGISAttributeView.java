/*
 * Fills a vertical layout with row views from one of two attribute adapters: a read-only one,
 * which shows the popup description when there is one and the field list otherwise, and an edit
 * one. The editMode flag picks the adapter; refresh() clears every child, asks that adapter to
 * refresh, then adds each non-null row view it returns. Both adapters share one DataSetObserver,
 * which is registered when an adapter is set and unregistered when it is replaced. Edited values
 * and validity are read from the edit adapter.
 */
package com.esri.android.map.popup;

import android.content.Context;
import android.database.DataSetObserver;
import android.view.View;
import android.widget.LinearLayout;

import com.esri.core.map.popup.PopupInfo;

import java.util.Map;

import unnamed.AttributeDataObserver;

public class ArcGISAttributeView extends LinearLayout implements
		AttributeView, PopupEditable, PopupRefreshable, PopupValid {

	Popup popup;
	private ArcGISAttributesAdapter readOnlyAdapter;
	private ArcGISAttributesAdapter editAdapter;
	private boolean editMode;
	private DataSetObserver dataObserver = new AttributeDataObserver(this);

	/**
	 * The read-only adapter is set first, and with editMode false only that assignment triggers a
	 * refresh; setting the edit adapter afterwards does not rebuild the rows.
	 */
	public ArcGISAttributeView(Context context, Popup popup) {
		super(context);
		editMode = false;
		this.setOrientation(LinearLayout.VERTICAL);
		LinearLayout.LayoutParams params = this.generateDefaultLayoutParams();
		// setMargins takes pixels, so this is 10 px above and below, not dp.
		params.setMargins(0, 10, 0, 10);
		this.setLayoutParams(params);
		this.popup = popup;
		PopupInfo popupInfo = this.popup.popupInfo;
		// A missing description, or the literal text "null", falls back to the field list; any
		// other description is shown in a WebView, or in the field list where no WebView can be
		// made (a context that is not an Activity).
		if (popupInfo == null || popupInfo.getDescription() == null
				|| "null".equals(popupInfo.getDescription())) {
			this.setReadOnlyAdapter(new ArcGISReadOnlyAttributesAdapter(context,
					this.popup));
		} else {
			try {
				this.setReadOnlyAdapter(new ArcGISDescriptionAdapter(context,
						this.popup));
			} catch (Exception e) {
				e.printStackTrace();
				this.setReadOnlyAdapter(new ArcGISReadOnlyAttributesAdapter(context,
						this.popup));
			}
		}
		this.setEditAdapter(new ArcGISEditAttributesAdapter(context,
				this.popup));
	}

	public ArcGISAttributesAdapter getReadOnlyAdapter() {
		return readOnlyAdapter;
	}

	/**
	 * Moving the shared observer keeps a replaced adapter from notifying this view; the rows are
	 * rebuilt only when the read-only adapter is the one on screen.
	 */
	public void setReadOnlyAdapter(ArcGISAttributesAdapter adapter) {
		if (readOnlyAdapter != null) {
			readOnlyAdapter.unregisterDataSetObserver(dataObserver);
		}
		readOnlyAdapter = adapter;
		readOnlyAdapter.registerDataSetObserver(dataObserver);
		if (!editMode) {
			this.refresh();
		}
	}

	public ArcGISAttributesAdapter getEditAdapter() {
		return editAdapter;
	}

	public void setEditAdapter(ArcGISAttributesAdapter adapter) {
		if (editAdapter != null) {
			editAdapter.unregisterDataSetObserver(dataObserver);
		}
		editAdapter = adapter;
		editAdapter.registerDataSetObserver(dataObserver);
		if (editMode) {
			this.refresh();
		}
	}

	/**
	 * convertView is always null, so every row is built anew; a null row is skipped, as with the
	 * description adapter before its WebView exists.
	 */
	public void refresh() {
		this.removeAllViews();
		ArcGISAttributesAdapter adapter = editMode ? editAdapter
				: readOnlyAdapter;
		adapter.refresh();
		for (int i = 0; i < adapter.getCount(); i++) {
			View v = adapter.getView(i, null, this);
			if (v != null) {
				this.addView(v);
			}
		}
	}

	/**
	 * Asking for the current mode is a no-op, so the rows are not rebuilt needlessly.
	 */
	public void setEditMode(boolean on) {
		if (editMode != on) {
			editMode = on;
			this.refresh();
		}		
	}

	public Map<String, Object> getUpdatedAttributes() {
		return editAdapter != null ? editAdapter.getChangedAttributes() : null;
	}

	public boolean isAttributesUpdated() {
		return editAdapter != null ? editAdapter.hasChangedAttributes() : false;
	}

	/**
	 * Validity is only checked in edit mode, and read-only mode always reports true; the edit
	 * adapter must implement PopupValid for the cast to succeed.
	 */
	public boolean isValid() {
		return editMode && editAdapter != null ? ((PopupValid) editAdapter)
				.isValid() : true;
	}

}

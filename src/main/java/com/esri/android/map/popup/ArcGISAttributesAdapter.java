/*
 * Base adapter for popup attribute rows. reset() builds the ordered list of attribute names from
 * the popup field infos, or from the graphic's attribute keys when there are none, and copies the
 * graphic's values into mAttributes in that order. It also finds the feature type through the type
 * id field. Subclasses supply getView and refresh, and observers are notified through the shared
 * DataSetObservable. getChangedAttributes and hasChangedAttributes compare the copied values with
 * the graphic's current values.
 */
package com.esri.android.map.popup;

import android.content.Context;
import android.database.DataSetObservable;
import android.database.DataSetObserver;
import android.widget.Adapter;

import com.esri.android.map.ags.ArcGISPopupInfo;
import com.esri.core.map.FeatureType;
import com.esri.core.map.popup.PopupFieldInfo;
import com.esri.core.map.popup.PopupInfo;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;

public abstract class ArcGISAttributesAdapter implements Adapter {

	/**
	 * Every registered observer, such as the attribute view's, is called by notifyDataSetChanged
	 * and notifyDataSetInvalidated.
	 */
	private final DataSetObservable dataSetObservable = new DataSetObservable();

	public Context mContext;

	private ArrayList<String> attributeNames;

	// copy of the graphic's attribute values, keyed by attribute name
	public Map<String, Object> mAttributes;

	public Popup mPopup;

	// feature type looked up through the popup info's type id field
	public FeatureType mFeatureType;

	// the formatter for the value of each field
	public ArcGISValueFormat mValueFormat;

	// row height in dp, converted to pixels by getRowHeightInPixels()
	private int rowHeightDp = 4 * 12;

	ArcGISAttributesAdapter(Context context, Popup popup) {
		this.mContext = context;
		this.mPopup = popup;
		// The value formatter is built before reset(), so it exists by the time the attributes are
		// copied.
		this.mValueFormat = new ArcGISValueFormat(this.mPopup);
		reset();
	}

	public void registerDataSetObserver(DataSetObserver observer) {
		dataSetObservable.registerObserver(observer);
	}

	public void unregisterDataSetObserver(DataSetObserver observer) {
		dataSetObservable.unregisterObserver(observer);
	}

	public void notifyDataSetChanged() {
		dataSetObservable.notifyChanged();
	}

	public void notifyDataSetInvalidated() {
		dataSetObservable.notifyInvalidated();
	}

	/**
	 * rowHeightDp is 4 * 12 = 48 dp before conversion.
	 */
	final int getRowHeightInPixels() {
		return PopupUtil.convertDpInPixels(mContext, rowHeightDp);
	}

	/**
	 * When the graphic or its attribute map is null, mAttributes keeps its previous value, which
	 * is null on the first call.
	 */
	public void reset() {
		if (mPopup.popupInfo != null) {
			Map<String, PopupFieldInfo> infos = mPopup.popupInfo
					.getFieldInfos();
			if (infos != null && !infos.isEmpty()) {
				this.attributeNames = new ArrayList<String>(infos.keySet());
			}
		}

		if (this.mPopup.graphic != null
				&& this.mPopup.graphic.getAttributes() != null) {
			if (this.attributeNames == null) {
				this.attributeNames = new ArrayList<String>(this.mPopup.graphic
						.getAttributes().keySet());
			}
			if (this.attributeNames != null) {
				mAttributes = new LinkedHashMap<String, Object>(
						this.attributeNames.size());
				for (String attrName : this.attributeNames) {
					// Values are read by name from the graphic, so a field listed in the infos but
					// absent from the graphic still gets an entry with whatever the graphic
					// returns for it.
					mAttributes.put(attrName,
							this.mPopup.graphic.getAttributeValue(attrName));
				}
			} else {
				mAttributes = new LinkedHashMap<String, Object>(0);
			}

		}

		if (this.mPopup.popupInfo != null
				&& this.mPopup.popupInfo instanceof ArcGISPopupInfo) {
			ArcGISPopupInfo popupInfo = (ArcGISPopupInfo) this.mPopup.popupInfo;
			String typeIdField = popupInfo.getTypeIdField();
			if (typeIdField != null && typeIdField != "") {
				// String.valueOf gives the text "null" for a missing value, and that text is used
				// as the lookup key; a stored 3 is looked up as "3".
				String typeId = String
						.valueOf(this.getAttributeValue(typeIdField));
				FeatureType featureType = popupInfo.getType(typeId);
				this.mFeatureType = featureType;
			}
		}
	}

	public boolean hasStableIds() {
		return true;
	}

	public boolean areAllItemsEnabled() {
		return true;
	}

	public boolean isEnabled(int i) {
		return true;
	}

	public int getItemViewType(int i) {
		return 0;
	}

	public int getViewTypeCount() {
		return 1;
	}

	public boolean isEmpty() {
		return (getCount() == 0);
	}

	public int getCount() {
		// The count comes from the name list, not from mAttributes, so it can be non-zero before
		// any values are copied.
		return attributeNames == null ? 0 : attributeNames.size();
	}

	public String getAttributeName(int i) {
		// An index past the end gives null, but a negative index reaches ArrayList.get and throws.
		return i >= getCount() ? null : attributeNames.get(i);
	}

	public Object getAttributeValue(String attributeName) {
		return mAttributes == null ? null : mAttributes.get(attributeName);
	}

	public Object getItem(int i) {
		return getAttributeValue(getAttributeName(i));
	}

	public long getItemId(int i) {
		return i;
	}

	// get the attributes in the adapter which were edited
	final Map<String, Object> getChangedAttributes() {
		// Fields without info, or that are editable and visible, are compared; for example a copy
		// holding "B" against a graphic holding "A" for NAME yields {NAME=B}, while a null edit
		// value is never reported.
		Map<String, Object> attributeTable = new HashMap<String, Object>();
		PopupInfo popupInfo = this.mPopup.popupInfo;
		// This needs mAttributes to have been filled by reset(), which only happens when the
		// graphic has an attribute map.
		for (String attributeName : this.mAttributes.keySet()) {
			PopupFieldInfo fieldInfo = popupInfo == null ? null : popupInfo.getFieldInfo(attributeName);
			if (fieldInfo == null || (fieldInfo.isEditable() && fieldInfo.isVisible())) {
				Object editValue = this.mAttributes.get(attributeName);
				Object graphicAttrValue = this.mPopup.graphic
						.getAttributeValue(attributeName);
				if (editValue != null && !editValue.equals(graphicAttrValue)) {
					attributeTable.put(attributeName, editValue);
				}
			}
		}
		return attributeTable;
	}

	// verify if attribute values are the same as in the graphic
	final boolean hasChangedAttributes() {
		Map<String, Object> graphicAttributes = mPopup.graphic
				.getAttributes();
		PopupInfo popupInfo = mPopup.popupInfo;
		// This loops over the graphic's keys rather than the copied names, and returns at the
		// first differing value.
		for (String attributeName : graphicAttributes.keySet()) {
			PopupFieldInfo fieldInfo = popupInfo == null ? null : popupInfo.getFieldInfo(attributeName);
			if (fieldInfo == null || (fieldInfo.isEditable() && fieldInfo.isVisible())) {
				Object editValue = this.mAttributes.get(attributeName);
				Object graphicValue = graphicAttributes.get(attributeName);
				if (editValue != null && !editValue.equals(graphicValue)) {
					return true;
				}
			}
		}
		return false;
	}

	/**
	 * ArcGISAttributeView calls this before reading the count and the row views.
	 */
	public abstract void refresh();
	
}

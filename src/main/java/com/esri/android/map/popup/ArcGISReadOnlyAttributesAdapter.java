package com.esri.android.map.popup;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

import com.esri.core.map.popup.PopupFieldInfo;
import com.esri.core.map.popup.PopupInfo;

import unnamed.PopupMessageView;

/**
 * Similar to ArcGISAttributesAdapter except making all fields read-only.
 * 
 */
public class ArcGISReadOnlyAttributesAdapter extends ArcGISAttributesAdapter {

	public ArcGISReadOnlyAttributesAdapter(Context context, Popup popup) {
		super(context, popup);
	}

	/**
	 * Always returns null. The label, separator and value views for the field are appended
	 * straight to parent in that order, and a hidden field adds nothing.
	 */
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		PopupInfo info = mPopup.popupInfo;
		String fName = getAttributeName(position);
		PopupFieldInfo fieldInfo = null;

		if (info != null) {
			fieldInfo = info.getFieldInfo(fName);
			if (fieldInfo != null && !fieldInfo.isVisible()) {
				// skip over the field
				return null;
			}
		}
		Object value = getAttributeValue(fName);
		String formatted = mValueFormat.formatValue(mFeatureType, value,
				fieldInfo);
		ArcGISPopupStyle popupStyle = ((ArcGISLayout)mPopup.getLayout()).getStyle();
		String label = fName;
		if (fieldInfo != null) {
			label = fieldInfo.getLabel();
		}
		parent.addView(new ArcGISAttributesAdapter$FieldLabelView(mContext, label, popupStyle));
		// Without a custom separator, or once it has a place (it is one view), each field gets its own
		// new SeparatorView.
		View custom = popupStyle.getCustomFieldSeparator();
		parent.addView((custom == null || custom.getParent() != null ? new ArcGISAttributesAdapter$SeparatorView(mContext, popupStyle) : custom));
		parent.addView(new PopupMessageView(mContext, formatted, popupStyle));
		return null;
	}
	
	/**
	 * Empty, so the base class refresh never runs.
	 */
	@Override
	public void refresh(){
		return;
	}
}

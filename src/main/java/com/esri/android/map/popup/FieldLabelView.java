package com.esri.android.map.popup;

import android.content.Context;

/**
 * The label of a popup field (the name that ArcGISReadOnlyAttributesAdapter uses).
 */
class FieldLabelView extends ArcGISAttributesAdapter$FieldLabelView {

	FieldLabelView(Context context, String attrName, ArcGISPopupStyle style) {
		super(context, attrName, style);
	}
}

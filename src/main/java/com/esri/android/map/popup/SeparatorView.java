package com.esri.android.map.popup;

import android.content.Context;

/**
 * The line between popup fields (the name that ArcGISReadOnlyAttributesAdapter uses).
 */
class SeparatorView extends ArcGISAttributesAdapter$SeparatorView {

	SeparatorView(Context context, ArcGISPopupStyle style) {
		super(context, style);
	}
}

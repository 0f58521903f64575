/*
 * A TextView that shows a popup field name, with its font size, typeface, font style and colour
 * taken from the FIELD_LABEL settings of an ArcGISPopupStyle; it applies them at construction and
 * then registers itself with the style as a stylable for that one element.
 */
package com.esri.android.map.popup;

import android.content.Context;
import android.util.TypedValue;
import android.widget.TextView;

import java.util.EnumSet;
import java.util.Set;

import unnamed.PopupStylable;

/**
 * Displays the name of a popup field.
 */
public class ArcGISAttributesAdapter$FieldLabelView extends TextView implements PopupStylable {
	/**
	 * @param attrName attribute name (also called popup field name)
	 * @param style defines the style of the label
	 */
	public ArcGISAttributesAdapter$FieldLabelView(Context context, String attrName, ArcGISPopupStyle style) {
		super(context);
		// Top and bottom padding are converted from dp (15 and 5), but the right padding of 10 is
		// passed as raw pixels.
		int topPadding = PopupUtil.convertDpInPixels(context, 15);
		int bottomPadding = PopupUtil.convertDpInPixels(context, 5);
		setPadding(0, topPadding, 10, bottomPadding);
		// The element argument is ignored by applyStyle, since this view only answers to
		// FIELD_LABEL.
		applyStyle(style, ArcGISPopupStyle.STYLE_ELEMENT.FIELD_LABEL);
		setText(attrName);
		style.registerStylable(this);
	}

	@Override
	public Set<ArcGISPopupStyle.STYLE_ELEMENT> getRegisteredStyle() {
		return EnumSet.of(ArcGISPopupStyle.STYLE_ELEMENT.FIELD_LABEL);
	}

	@Override
	public void applyStyle(ArcGISPopupStyle style, ArcGISPopupStyle.STYLE_ELEMENT element) {
		// Using dip units keeps the label size consistent across screen densities.
		this.setTextSize(TypedValue.COMPLEX_UNIT_DIP,
				style.getFieldLabelFontSize());
		this.setTypeface(style.getFieldLabelFontType(),
				style.getFieldLabelFontStyle());
		this.setTextColor(style.getFieldLabelColor());
	}

}

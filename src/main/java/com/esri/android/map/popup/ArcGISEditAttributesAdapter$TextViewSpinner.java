/*
 * A text row used for a spinner's selected value and for its dropdown entries, styled as a field
 * value. It takes its font size, typeface and color from the popup layout's style. It also
 * registers itself with that style, and getRegisteredStyle names field value as the only element
 * it takes.
 */
package com.esri.android.map.popup;

import android.content.Context;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.TextView;

import java.util.EnumSet;
import java.util.Set;

import unnamed.PopupStylable;

public class ArcGISEditAttributesAdapter$TextViewSpinner extends TextView implements PopupStylable {
	final ArcGISEditAttributesAdapter adapter;

	public ArcGISEditAttributesAdapter$TextViewSpinner(ArcGISEditAttributesAdapter adapter, Context context) {
		super(context);
		this.adapter = adapter;
		ArcGISPopupStyle style = ((ArcGISLayout) adapter.mPopup.getLayout()).getStyle();
		setPadding(10, 0, 10, 0);
		// Height and layout params both use getRowHeightInPixels, matching the spinner's minimum
		// height. AbsListView params suit rows shown in the spinner's list.
		setHeight(adapter.getRowHeightInPixels());
		setGravity(Gravity.CENTER_VERTICAL);
		setLayoutParams(new AbsListView.LayoutParams(
				ViewGroup.LayoutParams.FILL_PARENT, adapter.getRowHeightInPixels()));
		// applyStyle ignores its element argument, so null is enough here.
		applyStyle(style, null);
		// this is to style the text in the views
		style.registerStylable(this);
	}

	@Override
	public Set<ArcGISPopupStyle.STYLE_ELEMENT> getRegisteredStyle() {
		return EnumSet.of(ArcGISPopupStyle.STYLE_ELEMENT.FIELD_VALUE);
	}

	@Override
	public void applyStyle(ArcGISPopupStyle style, ArcGISPopupStyle.STYLE_ELEMENT element) {
		// The size is in density-independent pixels, so the text keeps its physical size across
		// screen densities.
		this.setTextSize(TypedValue.COMPLEX_UNIT_DIP,
				style.getFieldValueFontSize());
		this.setTypeface(style.getFieldValueFontType(),
				style.getFieldValueFontStyle());
		this.setTextColor(style.getFieldValueColor());
	}

}

package com.esri.android.map.popup;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import java.util.EnumSet;
import java.util.Set;

import unnamed.PopupStylable;

/**
 * represents the divider between two consecutive fields
 */
public class ArcGISAttributesAdapter$SeparatorView extends View implements PopupStylable {

	public ArcGISAttributesAdapter$SeparatorView(Context context, ArcGISPopupStyle style) {
		super(context);
		applyStyle(style, ArcGISPopupStyle.STYLE_ELEMENT.SEPARATOR);
		style.registerStylable(this);
	}

	@Override
	public Set<ArcGISPopupStyle.STYLE_ELEMENT> getRegisteredStyle() {
		return EnumSet.of(ArcGISPopupStyle.STYLE_ELEMENT.SEPARATOR);
	}

	@Override
	public void applyStyle(ArcGISPopupStyle style, ArcGISPopupStyle.STYLE_ELEMENT element) {
		// Visibility is set first, so it also applies to a view that is about to be replaced.
		this.setVisibility(style.isShowFieldSeparator() ? View.VISIBLE : View.GONE);
		// A custom separator takes this view's index in the parent. If the view is not attached
		// yet, it is only unregistered, so it stays as it is and no longer follows style changes.
		// The custom separator is one view, so it has one place: once it has a parent, this view
		// keeps the default look.
		if (style.getCustomFieldSeparator() != null && style.getCustomFieldSeparator().getParent() == null) { // replace this with the custom separator view
			style.unregisterStylable(this);
			ViewGroup parent = (ViewGroup) this.getParent();
			if (parent != null) {
				int index = parent.indexOfChild(this);
				parent.removeView(this);
				parent.addView(style.getCustomFieldSeparator(), index);
				parent.postInvalidate();
			}
		} else {
			this.setBackgroundColor(style.getFieldSeparatorColor());
			// The full parent width is used, and the style's separator "width" becomes the height.
			this.setLayoutParams(new LinearLayout.LayoutParams(
					LinearLayout.LayoutParams.MATCH_PARENT, style
							.getFieldSeparatorWidth()));
		}
	}
}

/*
 * Wraps a popup layout in a ScrollView and passes edit-mode and refresh calls on to the four part
 * views the layout returns, each only if it implements the matching interface.
 */
package unnamed;

import android.content.Context;
import android.view.View;
import android.widget.ScrollView;

import com.esri.android.map.popup.PopupEditable;
import com.esri.android.map.popup.PopupLayout;
import com.esri.android.map.popup.PopupRefreshable;

/**
 * The view of a popup: its layout in a scroll view, with the layout style's background. Edit mode and
 * refreshes go to the layout's title, attributes, media and attachments views.
 */
public class PopupView extends ScrollView {

	private final PopupLayout layout;

	public PopupView(Context context, PopupLayout layout) {
		super(context);
		this.layout = layout;
		// Without a style, the ScrollView keeps its default background.
		if (layout.getStyle() != null) {
			setBackgroundColor(layout.getStyle().getPopupBackgroundColor());
		}
		// The layout is cast to View, so a PopupLayout that is not a View throws
		// ClassCastException here.
		addView((View) layout);
	}

	private View[] parts() {
		// A null part fails both instanceof checks and is skipped.
		return new View[] { layout.getTitleView(), layout.getAttributesView(), layout.getMediaView(),
				layout.getAttachmentsView() };
	}

	public void setEditMode(boolean editMode) {
		for (View part : parts()) {
			if (part instanceof PopupEditable) {
				((PopupEditable) part).setEditMode(editMode);
			}
		}
	}

	public void refresh() {
		for (View part : parts()) {
			if (part instanceof PopupRefreshable) {
				((PopupRefreshable) part).refresh();
			}
		}
	}
}

/*
 * Shows the popup description as HTML in a single WebView row. The constructor needs an Activity
 * context, posts a WebViewInitializer to its UI thread, and throws otherwise, which makes
 * ArcGISAttributeView fall back to the field list. Until webView is set, getView returns null.
 * applyStyle sets the WebView background or reloads the description wrapped in a font tag using
 * the field value colour.
 */
package com.esri.android.map.popup;

import android.app.Activity;
import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;

import java.util.EnumSet;
import java.util.Set;

import unnamed.DescriptionTouchListener;
import unnamed.PopupStylable;
import unnamed.WebViewInitializer;

/**
 * displays the description of the Popup in a WebView.
 */
public class ArcGISDescriptionAdapter extends ArcGISAttributesAdapter implements
		PopupStylable {
	public WebView webView;
	public String description;
			
	private boolean touchListenerAttached = false;

	/**
	 * The exception is thrown after the super constructor has already run reset().
	 */
	public ArcGISDescriptionAdapter(Context context, Popup popup)
			throws Exception {
		super(context, popup);
		// The initializer runs on the UI thread, so webView may still be null when the constructor
		// returns.
		if (context instanceof Activity) {
			((Activity) context).runOnUiThread(new WebViewInitializer(this));
		} else {
			throw new Exception("The WebView cannot be created");
		}
	}

	/**
	 * There is always exactly one row, whatever the number of attributes.
	 */
	public int getCount() {
		return 1;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (this.webView == null) {
			return null;
		}
		// The touch listener is attached only on the first getView, so it keeps the parent passed
		// in that call.
		if (!touchListenerAttached) {
			this.webView.setOnTouchListener(new DescriptionTouchListener(this, parent));
			touchListenerAttached = true;
		}
		return this.webView;
	}

	@Override
	public Set<ArcGISPopupStyle.STYLE_ELEMENT> getRegisteredStyle() {
		return EnumSet.of(ArcGISPopupStyle.STYLE_ELEMENT.POPUP_BACKGROUND,
				ArcGISPopupStyle.STYLE_ELEMENT.FIELD_VALUE);
	}

	@Override
	public void applyStyle(ArcGISPopupStyle style, ArcGISPopupStyle.STYLE_ELEMENT element) {
		if (ArcGISPopupStyle.STYLE_ELEMENT.POPUP_BACKGROUND.equals(element)) {
			this.webView.setBackgroundColor(style.getPopupBackgroundColor());
		} else if (ArcGISPopupStyle.STYLE_ELEMENT.FIELD_VALUE.equals(element)) {
			// With no description there is nothing to load, and the current page is left as it is.
			if (this.description == null || "".equals(this.description)) {
				return;
			}
			// Masking drops the alpha byte, so 0xFF336699 becomes 0x336699 and is written as
			// "#336699".
			int colorValue = style.getFieldValueColor() & 0x00FFFFFF;
			StringBuilder htmlString = new StringBuilder();
			htmlString.append("<font color='");
			htmlString.append(String.format("#%06X", colorValue));
			htmlString.append("'>");
			htmlString.append(this.description);
			htmlString.append("</font>");
			this.webView.loadDataWithBaseURL(null, htmlString.toString(),
					"text/html", "utf-8", null);
		}
	}

	/**
	 * Nothing is reloaded here, so a refresh leaves the WebView content unchanged.
	 */
	public void refresh() {
		
	}
	
}

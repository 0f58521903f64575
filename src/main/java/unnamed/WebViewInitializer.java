/*
 * Sets the adapter's webView and description fields in one run, then notifies it. It is meant to
 * be posted to the thread that may create a WebView, with the description formatted by the
 * adapter's value format from the popup's description template.
 */
package unnamed;

import android.webkit.WebView;

import com.esri.android.map.popup.ArcGISDescriptionAdapter;
import com.esri.android.map.popup.ArcGISPopupStyle;

/**
 * Creates the web view of a popup's description on the UI thread: the description with the
 * graphic's {field} tokens filled, in the style's background and value colour, restyled with the
 * style from then on.
 */
public class WebViewInitializer implements Runnable {

	private final ArcGISDescriptionAdapter adapter;

	public WebViewInitializer(ArcGISDescriptionAdapter adapter) {
		this.adapter = adapter;
	}

	@Override
	public void run() {
		adapter.webView = new WebView(adapter.mContext);
		adapter.description = adapter.mValueFormat.formatValue(adapter.mFeatureType,
				adapter.mPopup.popupInfo.getDescription(), null);
		ArcGISPopupStyle style = (ArcGISPopupStyle) adapter.mPopup.getLayout().getStyle();
		// Both style elements are applied before registering, so the view is coloured before any
		// later style change arrives.
		adapter.applyStyle(style, ArcGISPopupStyle.STYLE_ELEMENT.POPUP_BACKGROUND);
		adapter.applyStyle(style, ArcGISPopupStyle.STYLE_ELEMENT.FIELD_VALUE);
		style.registerStylable(adapter);
		// Called last, once webView and description are both set, so views rebuilt from the
		// adapter see both.
		adapter.notifyDataSetChanged();
	}
}

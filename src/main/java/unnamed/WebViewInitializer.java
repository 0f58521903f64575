package unnamed;

import android.webkit.WebView;

import com.esri.android.map.popup.ArcGISDescriptionAdapter;

/**
 * Creates the web view of a popup's description on the UI thread. Filling it with the description
 * is not done yet.
 */
public class WebViewInitializer implements Runnable {

	private final ArcGISDescriptionAdapter adapter;

	public WebViewInitializer(ArcGISDescriptionAdapter adapter) {
		this.adapter = adapter;
	}

	@Override
	public void run() {
		adapter.webView = new WebView(adapter.mContext);
		adapter.notifyDataSetChanged();
	}
}

/*
 * Registered on an attribute adapter; it refreshes the view both when the data changes and when
 * the data becomes invalid.
 */
package unnamed;

import android.database.DataSetObserver;

import com.esri.android.map.popup.ArcGISAttributeView;

/**
 * Refreshes an attribute view when its adapter's data changes.
 */
public class AttributeDataObserver extends DataSetObserver {

	private final ArcGISAttributeView view;

	public AttributeDataObserver(ArcGISAttributeView view) {
		this.view = view;
	}

	@Override
	public void onChanged() {
		view.refresh();
	}

	@Override
	public void onInvalidated() {
		view.refresh();
	}
}

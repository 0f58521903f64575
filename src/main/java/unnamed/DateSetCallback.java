/*
 * The picked value is written to the button first, then to the attributes map under the button's
 * field name. The listener is told of the change before the validity check runs.
 */
package unnamed;

import com.esri.android.map.popup.ArcGISEditAttributesAdapter;
import com.esri.android.map.popup.ArcGISEditAttributesAdapter$DateButton;

/**
 * Puts a picked date on the date button of a popup field and into the adapter's attributes (as
 * milliseconds), tells the popup's listener, and rebuilds the editors, which counts their validity
 * anew; the listener hears that the popup turned valid when no editor is left invalid.
 */
public class DateSetCallback {

	private final ArcGISEditAttributesAdapter$DateButton button;
	private final ArcGISEditAttributesAdapter adapter;

	public DateSetCallback(ArcGISEditAttributesAdapter$DateButton button, ArcGISEditAttributesAdapter adapter) {
		this.button = button;
		this.adapter = adapter;
	}

	public void onDateSet(long millis) {
		button.setDate(millis);
		adapter.mAttributes.put(button.fieldName, Long.valueOf(millis));
		if (adapter.mPopup.getPopupListener() != null) {
			adapter.mPopup.getPopupListener().onPopupModified();
		}
		// Validity is read before notifyDataSetChanged because the rebuild recounts it; only a
		// change from invalid to valid is reported, and a valid-to-valid change stays silent.
		boolean wasValid = adapter.isValid();
		adapter.notifyDataSetChanged();
		if (!wasValid && adapter.isValid() && adapter.mPopup.getPopupListener() != null) {
			adapter.mPopup.getPopupListener().onPopupValidityChanged(true);
		}
	}
}

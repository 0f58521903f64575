/*
 * Shows a short toast over the date button's context when a picked date is out of range; the
 * button's date and the attributes are not touched.
 */
package unnamed;

import android.widget.Toast;

import com.esri.android.map.popup.ArcGISEditAttributesAdapter;
import com.esri.android.map.popup.ArcGISEditAttributesAdapter$DateButton;

/**
 * Keeps the date of a popup field when the one picked is outside its range, and says so.
 */
public class DateRangeCallback {

	private final ArcGISEditAttributesAdapter$DateButton button;

	public DateRangeCallback(ArcGISEditAttributesAdapter$DateButton button, ArcGISEditAttributesAdapter adapter) {
		this.button = button;
	}

	/**
	 * The millis argument is not used; the message is the same for every date out of range.
	 */
	public void onDateOutOfRange(long millis) {
		Toast.makeText(button.getContext(), "The date is out of range.", Toast.LENGTH_SHORT).show();
	}
}

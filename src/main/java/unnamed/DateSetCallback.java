package unnamed;

import com.esri.android.map.popup.ArcGISEditAttributesAdapter;
import com.esri.android.map.popup.ArcGISEditAttributesAdapter$DateButton;

/**
 * Puts a picked date on the date button of a popup field.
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
		adapter.notifyDataSetChanged();
	}
}

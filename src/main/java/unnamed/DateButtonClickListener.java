/*
 * Shows the date picker of a popup date button when the button is clicked.
 */
package unnamed;

import android.view.View;

import com.esri.android.map.popup.ArcGISEditAttributesAdapter;
import com.esri.android.map.popup.ArcGISEditAttributesAdapter$DateButton;

/**
 * Opens the date picker of a popup date field.
 */
public class DateButtonClickListener implements View.OnClickListener {

	private final ArcGISEditAttributesAdapter$DateButton button;

	public DateButtonClickListener(ArcGISEditAttributesAdapter$DateButton button, ArcGISEditAttributesAdapter adapter) {
		this.button = button;
	}

	@Override
	public void onClick(View view) {
		// Opens the picker at the date the button holds, so a value of Long.MAX_VALUE opens it at
		// today.
		button.datePicker.show(button.date);
	}
}

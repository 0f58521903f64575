package unnamed;

import android.view.View;
import android.widget.AdapterView;

import com.esri.android.map.ags.ArcGISPopupInfo;
import com.esri.android.map.popup.ArcGISEditAttributesAdapter;
import com.esri.android.map.popup.ArcGISEditAttributesAdapter$AttributeValueSpinner;

/**
 * The choice of a popup field's value spinner: nothing chosen marks a required field invalid. Writing
 * the chosen value back into the popup is not done yet.
 */
public class SpinnerSelectionListener implements AdapterView.OnItemSelectedListener {

	private final ArcGISEditAttributesAdapter$AttributeValueSpinner spinner;

	public SpinnerSelectionListener(ArcGISEditAttributesAdapter$AttributeValueSpinner spinner,
			ArcGISEditAttributesAdapter adapter, ArcGISPopupInfo popupInfo) {
		this.spinner = spinner;
	}

	@Override
	public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
		spinner.setRequiredState(parent.getItemAtPosition(position) == null);
	}

	@Override
	public void onNothingSelected(AdapterView<?> parent) {
		spinner.setRequiredState(true);
	}
}

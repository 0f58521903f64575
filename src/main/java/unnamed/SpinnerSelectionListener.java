/*
 * Each selection of one attribute spinner is converted by the field's type code or the graphic's
 * current value, compared with the adapter's attribute map, written there only when it changed,
 * and then reported to the popup listener. The required state is set whenever the selection yields
 * no value.
 */
package unnamed;

import android.view.View;
import android.widget.AdapterView;

import com.esri.android.map.ags.ArcGISPopupInfo;
import com.esri.android.map.popup.ArcGISEditAttributesAdapter;
import com.esri.android.map.popup.ArcGISEditAttributesAdapter$AttributeValueSpinner;
import com.esri.core.map.Field;

/**
 * The choice of a popup field's value spinner (a code, or a whole number of a range): written into
 * the adapter's attributes as a value of the field's type (or of the class of its current value),
 * telling the popup's listener when it differs from the value held. Choosing nothing marks a
 * required field invalid.
 */
public class SpinnerSelectionListener implements AdapterView.OnItemSelectedListener {

	private final ArcGISEditAttributesAdapter$AttributeValueSpinner spinner;
	private final ArcGISEditAttributesAdapter adapter;
	private final ArcGISPopupInfo popupInfo;

	public SpinnerSelectionListener(ArcGISEditAttributesAdapter$AttributeValueSpinner spinner,
			ArcGISEditAttributesAdapter adapter, ArcGISPopupInfo popupInfo) {
		this.spinner = spinner;
		this.adapter = adapter;
		this.popupInfo = popupInfo;
	}

	@Override
	public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
		// A position past the end, or a null item, counts as no selection.
		Object item = position < parent.getCount() ? parent.getItemAtPosition(position) : null;
		Object value = item == null ? null : convert(item.toString());
		Object held = adapter.mAttributes.get(spinner.fieldName);
		spinner.setRequiredState(value == null);
		// Null matches null here too, so reselecting the held value, or selecting nothing when
		// nothing is held, neither writes nor notifies.
		if (value == null ? held != null : !value.equals(held)) {
			adapter.mAttributes.put(spinner.fieldName, value);
			if (adapter.mPopup.getPopupListener() != null) {
				adapter.mPopup.getPopupListener().onPopupModified();
			}
		}
	}

	@Override
	public void onNothingSelected(AdapterView<?> parent) {
		spinner.setRequiredState(true);
	}

	/** The text as a value of the field's type, or of the class of the graphic's value. */
	private Object convert(String text) {
		Field field = popupInfo == null ? null : popupInfo.getField(spinner.fieldName);
		Object current = adapter.mPopup.graphic == null ? null : adapter.mPopup.graphic.getAttributeValue(spinner.fieldName);
		int type = field != null ? field.getFieldType() : 0;
		try {
			// Type codes 10 and 20, or an Integer or Short current value, give Integer; a Long
			// gives Long; codes 30 and 40, or any other Number, give Double. With no field (type
			// 0), "7" becomes 7L if the current value is 3L, and 7.0 if it is 2.5.
			if (type == 10 || type == 20 || current instanceof Integer || current instanceof Short) {
				return Integer.valueOf(text);
			} else if (current instanceof Long) {
				return Long.valueOf(text);
			} else if (type == 30 || type == 40 || current instanceof Number) {
				return Double.valueOf(text);
			}
		} catch (NumberFormatException e) {
			// a code that is not a number stays text
		}
		return text;
	}
}

package unnamed;

import android.content.Context;
import android.text.InputFilter;
import android.text.InputType;
import android.widget.EditText;

import com.esri.android.map.popup.ArcGISEditAttributesAdapter;

/**
 * The text editor of a popup field, with the input type of the field's type and its length limit.
 * Writing the edited value back into the popup is not done yet.
 */
public class FieldEditText extends EditText {

	final ArcGISEditAttributesAdapter adapter;
	final String fieldName;
	final boolean required;

	public FieldEditText(ArcGISEditAttributesAdapter adapter, Context context, String fieldName, int fieldType,
			int length, boolean required) {
		super(context);
		this.adapter = adapter;
		this.fieldName = fieldName;
		this.required = required;
		setSingleLine(true);
		setInputType(fieldType == 10 || fieldType == 20 ? InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_FLAG_SIGNED
				: fieldType == 30 || fieldType == 40
						? InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_FLAG_SIGNED | InputType.TYPE_NUMBER_FLAG_DECIMAL
						: InputType.TYPE_CLASS_TEXT);
		if (length > 0) {
			setFilters(new InputFilter[] { new InputFilter.LengthFilter(length) });
		}
	}

	public void setValue(String value) {
		setText(value);
	}

	public void setRequiredState(boolean invalid) {
		setError(invalid ? fieldName : null);
	}
}

/*
 * Text typed by the user reaches afterTextChanged, which calls edited. edited parses the text with
 * parse and stores the result, then marks the field through setRequiredState and notifies the
 * listener. setRequiredState keeps the adapter's shared invalidFieldCount in step with this
 * field's background flag. Text shown through setValue skips all of this.
 */
package unnamed;

import android.content.Context;
import android.text.Editable;
import android.text.InputFilter;
import android.text.InputType;
import android.text.TextWatcher;
import android.widget.EditText;

import com.esri.android.map.popup.ArcGISEditAttributesAdapter;
import com.esri.android.map.popup.ArcGISEditAttributesAdapter$EditTextBackgroundDrawable;

/**
 * The text editor of a popup field, with the input type of the field's type and its length limit.
 * Each edit is written into the adapter's attributes, as a value of the class the field's value has
 * (or of the field's type), and tells the popup's listener; a required field left empty, or a number
 * field whose text is not a number, is marked invalid and counted as such.
 */
public class FieldEditText extends EditText {

	final ArcGISEditAttributesAdapter adapter;
	final String fieldName;
	final int fieldType;
	final boolean required;
	private final ArcGISEditAttributesAdapter$EditTextBackgroundDrawable background;
	/**
	 * True only while setValue runs, so the text watcher can tell a programmatic value from a user
	 * edit.
	 */
	private boolean settingValue;

	public FieldEditText(ArcGISEditAttributesAdapter adapter, Context context, String fieldName, int fieldType,
			int length, boolean required) {
		super(context);
		this.adapter = adapter;
		this.fieldName = fieldName;
		this.fieldType = fieldType;
		this.required = required;
		background = new ArcGISEditAttributesAdapter$EditTextBackgroundDrawable(adapter);
		setBackgroundDrawable(background);
		// the 48 dp of the adapter's other editors
		setMinimumHeight((int) (48 * context.getResources().getDisplayMetrics().density + 0.5f));
		setSingleLine(true);
		// Types 10 and 20 get signed whole-number input, types 30 and 40 signed decimal input, and
		// any other type plain text.
		setInputType(fieldType == 10 || fieldType == 20 ? InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_FLAG_SIGNED
				: fieldType == 30 || fieldType == 40
						? InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_FLAG_SIGNED | InputType.TYPE_NUMBER_FLAG_DECIMAL
						: InputType.TYPE_CLASS_TEXT);
		// A length of 0 or less leaves the text unlimited.
		if (length > 0) {
			setFilters(new InputFilter[] { new InputFilter.LengthFilter(length) });
		}
		addTextChangedListener(new TextWatcher() {
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			}

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
			}

			@Override
			public void afterTextChanged(Editable s) {
				// Setting the text inside setValue fires this watcher too; the flag stops a
				// displayed value from counting as a user edit or firing onPopupModified.
				if (!settingValue) {
					edited(s.toString());
				}
			}
		});
	}

	/** Shows the value without counting it as an edit. */
	public void setValue(String value) {
		// The finally clears the flag even if setText throws, so later user edits are not ignored.
		settingValue = true;
		try {
			setText(value);
		} finally {
			settingValue = false;
		}
	}

	private void edited(String text) {
		// An empty required field is invalid even when it parses; text that is not a number fails
		// to parse, so the attribute keeps its previous value.
		boolean invalid = required && text.length() == 0;
		try {
			// The listener hears onPopupModified even when parsing failed and no attribute was
			// written.
			adapter.mAttributes.put(fieldName, parse(text));
		} catch (NumberFormatException e) {
			invalid = true;
		}
		setRequiredState(invalid);
		if (adapter.mPopup.getPopupListener() != null) {
			adapter.mPopup.getPopupListener().onPopupModified();
		}
	}

	/** The text as a value of the class of the field's current value, or of the field's type. */
	private Object parse(String text) {
		// The class of the graphic's current value decides the parse; only when there is no
		// graphic or no value does the field type decide it.
		Object current = adapter.mPopup.graphic == null ? null : adapter.mPopup.graphic.getAttributeValue(fieldName);
		boolean number = current instanceof Number || (current == null && fieldType >= 10 && fieldType <= 40);
		if (text.length() == 0) {
			// Empty text becomes null for a number field and the empty string for a text field.
			return number ? null : text;
		}
		// A Short value is parsed back as an Integer. For example, " 42 " gives Integer 42 after
		// the trim, and "4.2" throws NumberFormatException.
		if (current instanceof Integer || current instanceof Short || (current == null && (fieldType == 10 || fieldType == 20))) {
			return Integer.valueOf(text.trim());
		} else if (current instanceof Long) {
			return Long.valueOf(text.trim());
		} else if (current instanceof Float) {
			return Float.valueOf(text.trim());
		} else if (number) {
			return Double.valueOf(text.trim());
		}
		return text;
	}

	/**
	 * Marks the field invalid or valid. The adapter's count of invalid fields changes only when the
	 * state flips; the popup's listener hears false when the first field turns invalid and true when
	 * none is left. Only a required field, or a number field holding no number, turns invalid.
	 */
	public void setRequiredState(boolean invalid) {
		boolean old = background.invalid;
		// An empty field that is not required is never marked invalid, so clearing an optional
		// number field counts as valid.
		background.invalid = invalid && (required || getText().length() > 0);
		if (background.invalid == old) {
			return;
		}
		invalidate();
		// The lock covers both the count change and the check against 0 or 1. Without it, two
		// fields changing at once could both miss or both send the validity notice. For example, a
		// count going 0 to 1 sends false, 1 to 2 sends nothing, and 1 to 0 sends true.
		synchronized (adapter.invalidFieldCount) {
			int count = background.invalid ? adapter.invalidFieldCount.incrementAndGet()
					: adapter.invalidFieldCount.decrementAndGet();
			if (adapter.mPopup.getPopupListener() != null && count == (background.invalid ? 1 : 0)) {
				adapter.mPopup.getPopupListener().onPopupValidityChanged(!background.invalid);
			}
		}
	}
}

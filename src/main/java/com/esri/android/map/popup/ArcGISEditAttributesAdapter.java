package com.esri.android.map.popup;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

import com.esri.android.map.ags.ArcGISPopupInfo;
import com.esri.core.map.CodedValueDomain;
import com.esri.core.map.Domain;
import com.esri.core.map.Field;
import com.esri.core.map.RangeDomain;
import com.esri.core.map.popup.PopupFieldInfo;
import com.esri.core.map.popup.PopupInfo;

import java.util.LinkedHashMap;
import java.util.Map;
import java.util.concurrent.atomic.AtomicInteger;

import unnamed.FieldEditText;
import unnamed.FieldInputType;

/**
 * Edit-mode attributes adapter. Each getView call appends a label, a separator and one editor
 * straight to viewGroup. Validity is tracked through invalidFieldCount.
 */
public class ArcGISEditAttributesAdapter extends
		ArcGISAttributesAdapter implements PopupValid {

	// number of fields currently shown as invalid
	public AtomicInteger invalidFieldCount = new AtomicInteger(0);

	// View to be displayed in edit mode to view/edit attributes
	// Popup should be non-null
	public ArcGISEditAttributesAdapter(Context context, Popup popup) {
		super(context, popup);
	}

	// returns a copy of the current attributes
	public Map<String, Object> getAttributes() {
		// Callers get a copy, so editing the returned map leaves mAttributes unchanged.
		// LinkedHashMap keeps the attribute order.
		return new LinkedHashMap<String, Object>(mAttributes);
	}

	@Override
	public View getView(int position, View view, ViewGroup viewGroup) {
		PopupInfo popupInfo = mPopup.popupInfo;
		String key = getAttributeName(position);
		boolean required = false;
		Field f;
		PopupFieldInfo fieldInfo;
		Domain d;
		// With no popup info, every field gets a text editor labelled with the attribute name, and
		// no field is required.
		if (popupInfo != null) {
			fieldInfo = popupInfo.getFieldInfo(key);
			// Skip Fields that are marked not editable or invisible.
			if (fieldInfo != null
					&& (!fieldInfo.isVisible() || !fieldInfo.isEditable()))
				return null;
			// Field metadata and domains come only from ArcGISPopupInfo. Any other popup info
			// falls back to a text editor.
			if (popupInfo instanceof ArcGISPopupInfo) {
				f = ((ArcGISPopupInfo) popupInfo).getField(key);
				// The domain is looked up only when the field has popup field info; without it no
				// domain applies.
				d = fieldInfo == null ? null : mValueFormat.findDomain(
						mFeatureType, fieldInfo, f);
				// A field that is not nullable is required, so an empty value marks its editor
				// invalid. A field the layer does not describe is not required.
				required = f != null && !f.isNullable();
			} else {
				f = null;
				d = null;
			}
		} else {
			f = null;
			d = null;
			fieldInfo = null;
		}
		// get the value by field name
		Object fieldValue = getAttributeValue(key);

		ArcGISLayout popupLayout = (ArcGISLayout) mPopup.getLayout();
		ArcGISPopupStyle style = popupLayout.getStyle();
		// always add the field name and a separator between the label and value in the 
		// absence of a custom widget, or once the custom widget (one view) has its place
		viewGroup.addView(new ArcGISAttributesAdapter$FieldLabelView(mContext,
				fieldInfo == null ? key : fieldInfo.getLabel(), style));
		viewGroup.addView(style.getCustomFieldSeparator() != null && style.getCustomFieldSeparator().getParent() == null ? style.getCustomFieldSeparator() : 
			new ArcGISAttributesAdapter$SeparatorView(mContext, style));

		// pick the kind of editor from the domain and the field type
		FieldInputType inputType;
		if (fieldInfo != null && f != null) {
			int fieldType = f.getFieldType();
			// A coded value domain always wins. A range domain gives a spinner only for field
			// types 10 and 20. Type 50 gets a date button, which takes any range domain as its
			// bounds. Everything else gets text.
			inputType = d != null && d instanceof CodedValueDomain ? FieldInputType.CODED_VALUE_DOMAIN
					: d != null && d instanceof RangeDomain && (fieldType == 10 || fieldType == 20)
							? FieldInputType.RANGE_DOMAIN
							: fieldType == 50 ? FieldInputType.DATE : FieldInputType.TEXT;
		} else {
			inputType = FieldInputType.TEXT;
		}
		
		switch (inputType) {
		case CODED_VALUE_DOMAIN:
			// create an editable input source with keys and values
			ArcGISEditAttributesAdapter$AttributeValueSpinner aSpinner = new ArcGISEditAttributesAdapter$AttributeValueSpinner(
					this, mContext, key, required);
					Map<String, String> codedValues = ((CodedValueDomain) d)
							.getCodedValues();
					ArcGISEditAttributesAdapter$CodedValueSpinnerAdapter aCVSAdapter = new ArcGISEditAttributesAdapter$CodedValueSpinnerAdapter(
							this, codedValues);
					aSpinner.setAdapter(aCVSAdapter);
					// For a value that is not a code, getPosition returns the count: with 3 codes,
					// an unknown value selects index 3, which shows empty text.
					int selection = aCVSAdapter
							.getPosition(fieldValue == null ? null : fieldValue
									.toString());
					aSpinner.setSelection(selection);
					// Only required spinners turn invalid; setRequiredState drops the flag
					// otherwise.
					if (fieldValue == null || String.valueOf(fieldValue).length() == 0)
						aSpinner.setRequiredState(true);
					viewGroup.addView(aSpinner);
			break;
		case RANGE_DOMAIN:
			aSpinner = new ArcGISEditAttributesAdapter$AttributeValueSpinner(this, mContext,
					key, required);
					double min = (d == null) ? Double.MIN_VALUE
							: ((RangeDomain) d).getMinValue();
					double max = (d == null) ? Double.MAX_VALUE
							: ((RangeDomain) d).getMaxValue();
					// One entry per whole number from min to max inclusive: min 1 and max 5 give 5
					// entries, "1" to "5".
					String[] values = new String[(int) (max - min + 1.0)];
					for (int i = 0; i < max - min + 1.0; ++i)
						values[i] = Integer.toString((int) (i + min));
					ArcGISEditAttributesAdapter$RangeSpinnerAdapter aRangeDomainSpinnerAdapter = new ArcGISEditAttributesAdapter$RangeSpinnerAdapter(
							this, values);
					aSpinner.setAdapter(aRangeDomainSpinnerAdapter);
					if (fieldValue == null)
						aSpinner.setRequiredState(true);
					else {
						double fv = Double.parseDouble(fieldValue.toString());
						// The selection is the offset from min, so value 3 with min 1 selects
						// index 2.
						aSpinner.setSelection((int) (fv - min));
					}
					viewGroup.addView(aSpinner);
			break;
		case DATE:
			// Show as a date button
			ArcGISEditAttributesAdapter$DateButton aDateButton = new ArcGISEditAttributesAdapter$DateButton(
					this, mContext, key, required);
					if (d != null && d instanceof RangeDomain) {
						RangeDomain r = (RangeDomain) d;
						aDateButton.setMinDate((long) r.getMinValue());
						aDateButton.setMaxDate((long) r.getMaxValue());
					}
					// With no value, a required date is marked invalid. A value that does not
					// parse as a long leaves the button blank and does not change validity.
					if (fieldValue != null) {
						try {
							aDateButton.setDate(Long.parseLong(fieldValue
									.toString()));
						} catch (NumberFormatException nf) {
						}
					} else
						aDateButton.updateValidity();
					viewGroup.addView(aDateButton);
			break;
			default:
				// Without field metadata, the editor gets type 60 and length -1.
				FieldEditText editText = new FieldEditText(this, mContext, key, f == null ? 60 : f.getFieldType(), f == null ? -1 : f.getLength(), required);
				String stringValue = fieldValue == null ? null : String
						.valueOf(fieldValue);
				editText.setValue(stringValue);
				if (stringValue == null || stringValue.length() == 0)
					editText.setRequiredState(true);
				
				viewGroup.addView(editText);
	}
		// Editors are added to viewGroup directly, so this always returns null.
		return null;
	}

	@Override
	public boolean isValid() {
		// valid when no field is marked invalid
		return invalidFieldCount.get() == 0;
	}

	@Override
	public void refresh() {
		// Resets only the count; each editor keeps its own invalid flag.
		this.invalidFieldCount.set(0);
	}
	
}

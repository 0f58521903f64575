package com.esri.android.map.popup;

import android.content.Context;
import android.util.TypedValue;
import android.view.Gravity;
import android.widget.Button;

import java.util.EnumSet;
import java.util.Set;

import unnamed.DateButtonClickListener;
import unnamed.DateFieldPicker;
import unnamed.DateRangeCallback;
import unnamed.DateSetCallback;
import unnamed.PopupStylable;

/**
 * Button that shows a date field value and opens a date picker.
 */

public class ArcGISEditAttributesAdapter$DateButton extends Button implements PopupStylable {
	// This is a 'null' value. That is, the date represented is + 292 million
	// years from epoch time.
	public long date = Long.MAX_VALUE;
	public String fieldName;
	public final ArcGISEditAttributesAdapter adapter;
	public boolean required;
	/*
	 * Whether the button currently counts as an invalid field.
	 */
	boolean invalid;
	public DateFieldPicker datePicker;

	/**
	 * Invalid means required with no date set (Long.MAX_VALUE). The shared count moves only
	 * when the flag flips. The listener hears false on the first invalid field and true when the
	 * count returns to zero.
	 */
	final void updateValidity() {
		boolean oldInvalid = invalid;
		invalid = required && date == Long.MAX_VALUE;
		if (invalid == oldInvalid)
			return;
		else if (invalid) {
			synchronized (adapter.invalidFieldCount) {
				if (adapter.invalidFieldCount.incrementAndGet() == 1) {
					if (adapter.mPopup.getPopupListener()!=null)
						adapter.mPopup.getPopupListener().onPopupValidityChanged(false);
				}
			}
		} else {
			synchronized (adapter.invalidFieldCount) {
				if (adapter.invalidFieldCount.decrementAndGet() == 0) {
					if (adapter.mPopup.getPopupListener()!=null) 
						adapter.mPopup.getPopupListener().onPopupValidityChanged(true);
				}
			}
		}
	}
			
	public boolean getRequiredState() {
		return invalid;
	}

	/**
	 * Create the button and setup listeners
	 * 
	 * @param context
	 *            : The calling activity
	 * @param field
	 *            : The name of the associated field
	 * @param required
	 *            : Whether the field is required
	 */
	public ArcGISEditAttributesAdapter$DateButton(ArcGISEditAttributesAdapter adapter, final Context context, String field,
			final boolean required) {
		super(context);
		this.adapter = adapter;
		ArcGISPopupStyle style = ((ArcGISLayout) adapter.mPopup.getLayout())
				.getStyle();

		fieldName = field;
		this.required = required;
		setGravity(Gravity.LEFT);
		setPadding(10, 0, 0, 0);
		setGravity(Gravity.CENTER_VERTICAL);
		setHint(Popup.getPopupString("ags_enter_a_date", "Enter a date", context));

		// The picker must exist before the callbacks, the click listener, setMinDate and
		// setMaxDate use it.
		datePicker = new DateFieldPicker(adapter, getContext(), fieldName);

		datePicker.setDateSetCallback(new DateSetCallback(this, adapter));

		datePicker.setDateRangeCallback(new DateRangeCallback(this, adapter));

		setOnClickListener(new DateButtonClickListener(this, adapter));

		applyStyle(style, ArcGISPopupStyle.STYLE_ELEMENT.FIELD_VALUE);

		// This is to style the text in the views
		style.registerStylable(this);
	}

	/**
	 * Bounds come from a range domain's min and max, cast to long.
	 */
	final void setMinDate(long mindate) {
		datePicker.setMinDate(mindate);
	}

	final void setMaxDate(long maxdate) {
		datePicker.setMaxDate(maxdate);
	}

	/**
	 * Stores the raw long and shows it through the popup's value format for this field. Popup info
	 * must be non-null here.
	 */
	public void setDate(long date) {
		this.date = date;
		setText(adapter.mValueFormat.formatValue(adapter.mFeatureType, Long.valueOf(date),
				adapter.mPopup.popupInfo.getFieldInfo(fieldName)));
	}

	public long getDate() {
		return date;
	}

	@Override
	public Set<ArcGISPopupStyle.STYLE_ELEMENT> getRegisteredStyle() {
		return EnumSet.of(ArcGISPopupStyle.STYLE_ELEMENT.FIELD_VALUE);
	}

	@Override
	public void applyStyle(ArcGISPopupStyle style, ArcGISPopupStyle.STYLE_ELEMENT element) {
		this.setTextSize(TypedValue.COMPLEX_UNIT_DIP,
				style.getFieldValueFontSize());
		this.setTypeface(style.getFieldValueFontType(),
				style.getFieldValueFontStyle());
		this.setTextColor(style.getFieldValueColor());
	}

}

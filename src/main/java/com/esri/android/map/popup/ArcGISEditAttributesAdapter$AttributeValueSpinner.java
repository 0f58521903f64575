/*
 * A spinner that edits one attribute field and tracks whether a required field has been left
 * empty. The constructor sizes it to the adapter's row height and gives it a spinner background
 * drawable whose invalid flag turns its outline red. It titles the prompt with the field alias, or
 * with the raw field name when popup info does not describe the field. setRequiredState flips that
 * flag and keeps the adapter's shared invalid field count in step, telling the popup listener when
 * the count leaves zero or returns to it.
 */
package com.esri.android.map.popup;

import android.content.Context;
import android.widget.Spinner;

import com.esri.android.map.ags.ArcGISPopupInfo;
import com.esri.core.map.Field;

import unnamed.SpinnerSelectionListener;

/*
 * Spinner for a field value. Required fields without a value are shown as
 * invalid and counted in the adapter's invalid field count.
 */
public class ArcGISEditAttributesAdapter$AttributeValueSpinner extends Spinner {
	public String fieldName;
	public final ArcGISEditAttributesAdapter adapter;
	boolean required;
	ArcGISEditAttributesAdapter$SpinnerBackgroundDrawable background;

	public ArcGISEditAttributesAdapter$AttributeValueSpinner(ArcGISEditAttributesAdapter adapter, Context context, String fieldname, final boolean required) {
		super(context);
		this.adapter = adapter;
		setPadding(1,1,40,1);
		this.required = required;
		setMinimumHeight(adapter.getRowHeightInPixels());
		background = new ArcGISEditAttributesAdapter$SpinnerBackgroundDrawable(adapter);
		setBackgroundDrawable(background);
		// Popup info that is not already an ArcGISPopupInfo is wrapped in one, so getField can
		// look up the field's alias.
		ArcGISPopupInfo popupInfo = adapter.mPopup.popupInfo instanceof ArcGISPopupInfo ? (ArcGISPopupInfo) adapter.mPopup.popupInfo
				: new ArcGISPopupInfo(adapter.mPopup.popupInfo);
		this.fieldName = fieldname;
		Field f = popupInfo == null ? null : popupInfo.getField(fieldname);
		setPrompt((f == null) ? fieldname : f.getAlias());
		setOnItemSelectedListener(new SpinnerSelectionListener(this, adapter, popupInfo));
	}

	/**
	 * Only a required field can become invalid, so passing true for an optional field leaves the
	 * flag false. The count moves only when the flag actually flips, so repeated calls with the
	 * same value never count a field twice. Locking on the count keeps each change together with
	 * its test for 1 or 0 and the listener call that follows.
	 */
	public final void setRequiredState(boolean invalid) {
		boolean oldBgVal = background.invalid;
		background.invalid = (required && invalid);
		if (background.invalid != oldBgVal) {
			if (background.invalid) {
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
	}

	public boolean getRequiredState() {
		return background.invalid;
	}

}

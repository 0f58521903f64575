/*
 * Lists a fixed array of strings as spinner rows, each shown in a TextViewSpinner. setValues
 * copies the given array, so later changes to the caller's array do not show in the list. A null
 * array gives an empty list.
 */
package com.esri.android.map.popup;

import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

public class ArcGISEditAttributesAdapter$RangeSpinnerAdapter extends BaseAdapter {
	final ArcGISEditAttributesAdapter adapter;
	private String[] values;

	public ArcGISEditAttributesAdapter$RangeSpinnerAdapter(ArcGISEditAttributesAdapter adapter, String[] values) {
		this.adapter = adapter;
		setValues(values);
	}

	public void setValues(String[] values) {
		if (values != null) {
			this.values = new String[values.length];
			System.arraycopy(values, 0, this.values, 0, values.length);
		} else
			this.values = new String[0];
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ArcGISEditAttributesAdapter$TextViewSpinner tv;
		// reuse the passed in view if possible
		if (convertView != null
				&& convertView instanceof ArcGISEditAttributesAdapter$TextViewSpinner)
			tv = (ArcGISEditAttributesAdapter$TextViewSpinner) convertView;
		else {
			tv = new ArcGISEditAttributesAdapter$TextViewSpinner(adapter, adapter.mContext);
		}
		tv.setText(getItem(position));
		return tv;
	}

	@Override
	public int getCount() {
		return values.length;
	}

	@Override
	public String getItem(int position) {
		// A position at or past the end gives null text here and an id of -1, instead of an index
		// error.
		return position < getCount() ? values[position] : null;
	}

	@Override
	public long getItemId(int position) {
		return position < getCount() ? position : -1;
	}

}

/*
 * Feeds a spinner the entries of a coded value map, in the map's order. Keys are the stored codes
 * and map values are the text shown, so each row displays the description for the key at its
 * position. setKeyValues replaces the map contents and rebuilds the key array used for position
 * lookups. getPosition maps a stored code back to its row index.
 */
package com.esri.android.map.popup;

import android.database.DataSetObserver;
import android.view.View;
import android.view.ViewGroup;
import android.widget.SpinnerAdapter;

import java.util.LinkedHashMap;
import java.util.Map;

public class ArcGISEditAttributesAdapter$CodedValueSpinnerAdapter implements SpinnerAdapter {
	LinkedHashMap<String, String> codedValues;
	private String[] keys;
	final ArcGISEditAttributesAdapter adapter;

	public ArcGISEditAttributesAdapter$CodedValueSpinnerAdapter(ArcGISEditAttributesAdapter adapter, Map<String, String> keyValues) {
		this.adapter = adapter;
		if (keyValues == null)
			codedValues = new LinkedHashMap<String, String>(0);
		else
			setKeyValues(keyValues);
	}

	public void setKeyValues(Map<String, String> keyValues) {
		if (codedValues == null)
			codedValues = new LinkedHashMap<String, String>(
					keyValues == null ? 0 : keyValues.size());
		else
			// clear the existing values, if any
			codedValues.clear();
		// assign new values
		if (keyValues != null)
			codedValues.putAll(keyValues);
		// The key array is a snapshot of the map's order that getItem indexes into, so it has to
		// be rebuilt after every change to codedValues.
		keys = codedValues.keySet().toArray(new String[] {});
	}

	/**
	 * Walks the keys in order and returns the index of keyString. A missing or null key returns
	 * getCount(), one past the last row. For keys A, B, C, the key B gives 1 and the key D gives
	 * 3.
	 */
	public int getPosition(String keyString) {
		int position = -1;
		for (String key : codedValues.keySet()) {
			++position;
			if (key.equals(keyString))
				return position;

		}
		return ++position;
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
			tv.setPadding(11, 13, 10, 14);
		}
		// A position past the last key, such as the one getPosition returns for a missing value,
		// shows empty text instead of failing.
		if (position >= getCount()) {
			tv.setText(null);
		} else {
			tv.setText(codedValues.get(getItem(position)));
		}

		return tv;
	}

	@Override
	public void registerDataSetObserver(DataSetObserver observer) {
		// Do nothing

	}

	@Override
	public void unregisterDataSetObserver(DataSetObserver observer) {
		// Do nothing

	}

	@Override
	public boolean hasStableIds() {
		// no ids
		return false;
	}

	@Override
	public long getItemId(int position) {
		// Positions at or past the end get -1 instead of an id.
		return position < getCount() ? position : -1;
	}

	@Override
	public String getItem(int position) {
		return position < getCount() ? keys[position] : null;
	}

	@Override
	public int getCount() {
		return keys.length;
	}

	@Override
	public int getItemViewType(int position) {
		return 0;
	}

	@Override
	public int getViewTypeCount() {
		// show only 1 type (a TextView)
		return 1;
	}

	@Override
	public boolean isEmpty() {
		return getCount() == 0;
	}

	@Override
	public View getDropDownView(int position, View convertView,
			ViewGroup parent) {
		ArcGISEditAttributesAdapter$TextViewSpinner tv;
		// reuse the passed in view if possible
		if (convertView != null
				&& convertView instanceof ArcGISEditAttributesAdapter$TextViewSpinner)
			tv = (ArcGISEditAttributesAdapter$TextViewSpinner) convertView;
		else {
			tv = new ArcGISEditAttributesAdapter$TextViewSpinner(adapter, adapter.mContext);
		}
		tv.setText(codedValues.get(getItem(position)));
		return tv;
	}

}

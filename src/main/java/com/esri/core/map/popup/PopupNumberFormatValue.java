/*
 * Formats numbers with a fixed count of decimal places and optional grouping, using a
 * default-locale NumberFormat.
 */
package com.esri.core.map.popup;

import java.text.NumberFormat;

public class PopupNumberFormatValue extends PopupFormatValue {

	NumberFormat numberFormat = null;

	public PopupNumberFormatValue() {
		this.numberFormat = NumberFormat.getInstance();
	}

	public PopupNumberFormatValue(int places, boolean seperator) {
		this();
		numberFormat.setGroupingUsed(seperator);
		numberFormat.setMaximumFractionDigits(places);
		numberFormat.setMinimumFractionDigits(places);
	}


  public int getPlaces() {
    return numberFormat.getMaximumFractionDigits();
  }

  /**
   * Setting the minimum and maximum fraction digits to the same value forces exactly that many
   * decimals; getPlaces reads the maximum.
   */
  public void setPlaces(int places) {
    numberFormat.setMaximumFractionDigits(places);
    numberFormat.setMinimumFractionDigits(places);
  }

  public boolean getDigitSeparator() {
    return numberFormat.isGroupingUsed();
  }

  public void setDigitSeparator(boolean useDigitSeparator) {
    numberFormat.setGroupingUsed(useDigitSeparator);
  }

	@Override
	public String formattedValue(Object value) {

		String formatted;
		// Non-numbers, null included, go through String.valueOf, so null becomes "null".
		if (!(value instanceof Number))
			formatted = String.valueOf(value);
		else {
			Number n = (Number) value;
			// Doubles and fractional values take the double path, while whole non-Double numbers
			// use the long path, keeping large longs exact. For example, with places 2 and
			// grouping in an English locale, 1234L gives "1,234.00".
			formatted = value instanceof Double || n.doubleValue() != n.longValue()  ? numberFormat.format(n.doubleValue()) :  numberFormat.format(n.longValue());
		}

		return formatted;
	}

}

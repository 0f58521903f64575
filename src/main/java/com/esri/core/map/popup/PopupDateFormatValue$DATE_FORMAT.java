/*
 * Date presets that PopupDateFormatValue.setFormat maps to SimpleDateFormat patterns.
 */
package com.esri.core.map.popup;

public enum PopupDateFormatValue$DATE_FORMAT {
  SHORTDATE, SHORTMONTHYEAR, LONGMONTHDAYYEAR, DAYSHORTMONTHYEAR, LONGDATE, SHORTDATESHORTTIME, SHORTDATESHORTTIME24, LONGMONTHYEAR, YEAR
}

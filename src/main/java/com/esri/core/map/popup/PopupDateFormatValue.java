package com.esri.core.map.popup;

import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * Formats dates through one SimpleDateFormat. The no-arg constructor starts from the locale's
 * default pattern.
 */
public class PopupDateFormatValue extends PopupFormatValue {

  SimpleDateFormat format = null;

  public PopupDateFormatValue() {
    this.format = new SimpleDateFormat();
  }

  public PopupDateFormatValue(PopupDateFormatValue$DATE_FORMAT format) {
    // Must run first, because setFormat(DATE_FORMAT) calls applyPattern on the existing format
    // object.
    this();
    setFormat(format);
  }

  /**
   * Returns the SimpleDateFormat that is used for date/time and date
   * formatting.
   * 
   * @return the SimpleDateFormat applied to date and time values.
   */
  public SimpleDateFormat getFormat() {
    return format;
  }

  /**
   * Assigns a format for date and time values.
   * 
   * @param format
   *          the format that will be used for date and time values in displays.
   */
  public void setFormat(SimpleDateFormat format) {
    this.format = format;
  }

  /**
   * Assigns a format for date and time values based on one of several presets.
   * 
   * @param format
   *          the formatting option for date and time values displayed in
   *          popups.
   */
  public void setFormat(PopupDateFormatValue$DATE_FORMAT format) {
    // Each preset only changes the pattern of the current object, so a SimpleDateFormat passed in
    // earlier is altered in place. A null or unlisted preset throws.
    if (PopupDateFormatValue$DATE_FORMAT.SHORTDATE.equals(format)) {
      this.format.applyPattern("MM/dd/yyyy");
    } else if (PopupDateFormatValue$DATE_FORMAT.LONGMONTHDAYYEAR.equals(format)) {
      this.format.applyPattern("MMMM dd, yyyy");
    } else if (PopupDateFormatValue$DATE_FORMAT.SHORTMONTHYEAR.equals(format)) {
      this.format.applyPattern("MMM yyyy");
    } else if (PopupDateFormatValue$DATE_FORMAT.DAYSHORTMONTHYEAR.equals(format)) {
      this.format.applyPattern("dd MMM yyyy");
    } else if (PopupDateFormatValue$DATE_FORMAT.LONGDATE.equals(format)) {
      this.format.applyPattern("EEEE, MMMM dd, yyyy");
    } else if (PopupDateFormatValue$DATE_FORMAT.SHORTDATESHORTTIME.equals(format)) {
      this.format.applyPattern("MM/dd/yyyy h:mm a");
    } else if (PopupDateFormatValue$DATE_FORMAT.SHORTDATESHORTTIME24.equals(format)) {
      this.format.applyPattern("MM/dd/yyyy HH:mm");
    } else if (PopupDateFormatValue$DATE_FORMAT.LONGMONTHYEAR.equals(format)) {
      this.format.applyPattern("MMMM yyyy");
    } else if (PopupDateFormatValue$DATE_FORMAT.YEAR.equals(format)) {
      this.format.applyPattern("yyyy");
    } else {
      throw new IllegalArgumentException("Invalid format");
    }
  }

  @Override
  public String formattedValue(Object value) {
    // A Long is read as milliseconds since the epoch. null gives "", and any other type falls back
    // to toString.
    return value == null ? "" : (value instanceof Long ? format.format(new Date((Long) value)) : value instanceof Date ? format
        .format((Date) value) : value.toString());
  }
}

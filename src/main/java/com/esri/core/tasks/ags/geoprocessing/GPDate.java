/*
 * Date parameter that sends the calendar as epoch milliseconds and builds a UTC calendar from an
 * integer in the response.
 */
package com.esri.core.tasks.ags.geoprocessing;

import java.io.IOException;
import java.util.Calendar;
import java.util.TimeZone;

import org.codehaus.jackson.JsonParser;
import org.codehaus.jackson.JsonToken;

/**
 * Date parameter, sent and received as milliseconds since 1970 (UTC).
 */
public class GPDate extends GPParameter {
  private static final long serialVersionUID = 1L;
  private Calendar value;

  public GPDate(String paramName) {
    setParamName(paramName);
    this.dataType = "GPDate";
  }

  public GPDate() {
    this("");
  }

  public Calendar getValue() {
    return value;
  }

  public void setValue(Calendar value) {
    this.value = value;
  }

  @Override
  public String generateValueParams() {
    // Null means no value is sent for this parameter.
    return value == null ? null : String.valueOf(value.getTimeInMillis());
  }

  @Override
  public void fromJson(JsonParser jp) throws IOException {
    // A non-integer token leaves the value as it was, null by default.
    if (jp.getCurrentToken() == JsonToken.VALUE_NUMBER_INT) {
      // A new calendar replaces any set one; UTC fixes the fields its getters report, while the
      // instant comes only from the milliseconds.
      value = Calendar.getInstance(TimeZone.getTimeZone("UTC"));
      value.setTimeInMillis(jp.getLongValue());
    }
  }
}

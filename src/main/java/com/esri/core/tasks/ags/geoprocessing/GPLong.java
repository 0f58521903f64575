/*
 * Integer parameter written with String.valueOf and read only from a JSON integer.
 */
package com.esri.core.tasks.ags.geoprocessing;

import java.io.IOException;

import org.codehaus.jackson.JsonParser;
import org.codehaus.jackson.JsonToken;

/**
 * Integer parameter.
 */
public class GPLong extends GPParameter {
  private static final long serialVersionUID = 1L;
  private long value;

  public GPLong(String paramName) {
    setParamName(paramName);
    this.dataType = "GPLong";
  }

  public GPLong() {
    this("");
  }

  public long getValue() {
    return value;
  }

  public void setValue(long value) {
    this.value = value;
  }

  @Override
  public String generateValueParams() {
    return String.valueOf(this.value);
  }

  @Override
  public void fromJson(JsonParser jp) throws IOException {
    // A float such as 2.5, or any other token, leaves the value unchanged, 0 by default.
    if (jp.getCurrentToken() == JsonToken.VALUE_NUMBER_INT) {
      value = jp.getLongValue();
    }
  }
}

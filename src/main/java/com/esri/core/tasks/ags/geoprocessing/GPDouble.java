/*
 * Floating-point parameter written with String.valueOf and read from any JSON number.
 */
package com.esri.core.tasks.ags.geoprocessing;

import java.io.IOException;

import org.codehaus.jackson.JsonParser;
import org.codehaus.jackson.JsonToken;

/**
 * Floating-point parameter.
 */
public class GPDouble extends GPParameter {
  private static final long serialVersionUID = 1L;
  private double value;

  public GPDouble(String paramName) {
    setParamName(paramName);
    this.dataType = "GPDouble";
  }

  public GPDouble() {
    this("");
  }

  public double getValue() {
    return value;
  }

  public void setValue(double value) {
    this.value = value;
  }

  @Override
  public String generateValueParams() {
    // String.valueOf of a double always has a decimal point or exponent, so 3 is sent as 3.0.
    return String.valueOf(this.value);
  }

  @Override
  public void fromJson(JsonParser jp) throws IOException {
    JsonToken token = jp.getCurrentToken();
    // Integer tokens are accepted too, so 3 is read as 3.0; any other token leaves the value
    // unchanged, 0.0 by default.
    if (token == JsonToken.VALUE_NUMBER_FLOAT || token == JsonToken.VALUE_NUMBER_INT) {
      value = jp.getDoubleValue();
    }
  }
}

/*
 * Boolean geoprocessing parameter: generateValueParams turns the flag into true or false, and
 * fromJson sets it only from a JSON boolean token.
 */
package com.esri.core.tasks.ags.geoprocessing;

import java.io.IOException;

import org.codehaus.jackson.JsonParser;
import org.codehaus.jackson.JsonToken;

/**
 * Boolean parameter, sent as the text true or false.
 */
public class GPBoolean extends GPParameter {
  private static final long serialVersionUID = 1L;
  private boolean value;

  public GPBoolean(String paramName) {
    setParamName(paramName);
    this.dataType = "GPBoolean";
  }

  public GPBoolean() {
    this("");
  }

  public boolean getValue() {
    return value;
  }

  public void setValue(boolean value) {
    this.value = value;
  }

  @Override
  public String generateValueParams() {
    return String.valueOf(this.value);
  }

  @Override
  public void fromJson(JsonParser jp) throws IOException {
    JsonToken token = jp.getCurrentToken();
    // Other tokens, including the strings "true" or "false", leave the value unchanged, which is
    // false by default.
    if (token == JsonToken.VALUE_TRUE || token == JsonToken.VALUE_FALSE) {
      value = jp.getBooleanValue();
    }
  }
}

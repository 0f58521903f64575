/*
 * A geoprocessing string parameter holding one text value, which is sent as-is in requests and
 * read from a JSON string token. Equality and hash depend only on that value, not on the parameter
 * name.
 */
package com.esri.core.tasks.ags.geoprocessing;

import java.io.IOException;

import org.codehaus.jackson.JsonParser;
import org.codehaus.jackson.JsonToken;

public class GPString extends GPParameter {
  private static final long serialVersionUID = 1L;
  private String value;

  public GPString(String paramName) {
    setParamName(paramName);
    this.dataType = "GPString";
  }

  public GPString() {
    this("");
  }

  public String getValue() {
    return value;
  }

  public void setValue(String value) {
    this.value = value;
  }

  @Override
  public String generateValueParams() {
    // When value is null the result is null, so this parameter supplies no text.
    if (value != null) {
      return this.value;
    } else {
      return null;
    }
  }

  @Override
  public void fromJson(JsonParser jp) throws IOException {
    // Non-string tokens, such as numbers or JSON null, leave value unchanged; the parser is not
    // advanced, so positioning stays with the caller.
    if (jp.getCurrentToken() == JsonToken.VALUE_STRING) {
      value = jp.getText();
    }
  }

  /*
   * (non-Javadoc)
   * 
   * @see java.lang.Object#hashCode()
   */
  @Override
  public int hashCode() {
    final int prime = 31;
    int result = 1;
    result = prime * result + ((value == null) ? 0 : value.hashCode());
    return result;
  }

  /*
   * (non-Javadoc)
   * 
   * @see java.lang.Object#equals(java.lang.Object)
   */
  @Override
  public boolean equals(Object obj) {
    if (this == obj)
      return true;
    if (obj == null)
      return false;
    if (getClass() != obj.getClass())
      return false;
    GPString other = (GPString) obj;
    if (value == null) {
      if (other.value != null)
        return false;
    } else if (!value.equals(other.value))
      return false;
    return true;
  }

  @Override
  public String toString() {
    // Returns null when no value has been set.
    return value;
  }
}

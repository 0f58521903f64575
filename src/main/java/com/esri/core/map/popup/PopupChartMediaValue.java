/*
 * Chart media value holding field names and an optional normalizing field, with value-based
 * equality.
 */
package com.esri.core.map.popup;

import java.util.Arrays;

public class PopupChartMediaValue extends PopupMediaValue {

  /**
   * Package-visible so PopupMediaValue.fromJson can fill it directly; may be null.
   */
  String[] fields;
  String normalizeField;

  public String[] getFields() {
    return fields;
  }

  public void setFields(String[] fields) {
    this.fields = fields;
  }

  public String getNormalizeField() {
    return normalizeField;
  }

  public void setNormalizeField(String normalizeField) {
    this.normalizeField = normalizeField;
  }

  @Override
  public PopupMediaValue$VALUE_TYPE getType() {
    return PopupMediaValue$VALUE_TYPE.CHART;
  }

  
  @Override
  public int hashCode() {
    final int prime = 31;
    int result = 1;
    // Arrays.hashCode hashes element contents, matching the Arrays.equals check below, and gives 0
    // for a null array.
    result = prime * result + Arrays.hashCode(fields);
    result = prime * result + ((normalizeField == null) ? 0 : normalizeField.hashCode());
    return result;
  }

  
  @Override
  public boolean equals(Object obj) {
    if (this == obj)
      return true;
    if (obj == null)
      return false;
    // Requires an exact class match, so an instance never equals a subclass instance.
    if (getClass() != obj.getClass())
      return false;
    PopupChartMediaValue other = (PopupChartMediaValue) obj;
    if (!Arrays.equals(fields, other.fields))
      return false;
    // Two null normalizeField values count as equal.
    if (normalizeField == null) {
      if (other.normalizeField != null)
        return false;
    } else if (!normalizeField.equals(other.normalizeField))
      return false;
    return true;
  }
}

/*
 * Converts attribute text to typed values by looking up a field by name and branching on its type
 * code.
 */
package com.esri.core.map;

/**
 * Helpers for graphic attributes.
 */
public class GraphicUtil {

  /**
   * Turns the text of an attribute into a value of its field's type: Integer for the integer
   * types (10, 20), Double for the decimal types (30, 40), Long (epoch milliseconds) for dates
   * (50), and the text itself otherwise. Blank text of a typed field gives null. Without a field
   * of that name, numeric text gives a Double and other text stays text. Text that does not fit a
   * numeric type throws NumberFormatException.
   */
  public static Object parseFieldValue(String value, String name, Field[] fields) {
    if (value == null)
      return null;
    Field field = null;
    if (fields != null) {
      for (Field f : fields) {
        // Uses the first field whose name matches exactly, case included; null entries and fields
        // without a name are passed over.
        if (f != null && f.getName() != null && f.getName().equals(name)) {
          field = f;
          break;
        }
      }
    }
    // The trimmed text is what gets parsed, so " 42 " in a type 10 field gives Integer 42, while
    // text returned unchanged keeps its spaces.
    String text = value.trim();
    if (field == null) {
      try {
        return Double.valueOf(text);
      } catch (NumberFormatException e) {
        // Falls back to the original string, untrimmed.
        return value;
      }
    }
    switch (field.getFieldType()) {
    case 10:
    case 20:
      return text.length() == 0 ? null : Integer.valueOf(text);
    case 30:
    case 40:
      return text.length() == 0 ? null : Double.valueOf(text);
    case 50:
      return text.length() == 0 ? null : Long.valueOf(text);
    default:
      return value;
    }
  }
}

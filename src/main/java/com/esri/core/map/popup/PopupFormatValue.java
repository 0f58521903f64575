/*
 * Base for popup value formatters, with a parser that picks the subclass from the JSON keys it
 * meets.
 */
package com.esri.core.map.popup;

import com.esri.core.internal.util.JsonSupport;
import com.esri.core.io.EsriServiceException;

import java.io.IOException;

import org.codehaus.jackson.JsonParser;
import org.codehaus.jackson.JsonToken;

public abstract class PopupFormatValue {

  public abstract String formattedValue(Object rawValue) throws java.text.ParseException;

  public static PopupFormatValue fromJson(JsonParser parser)
      throws IOException {

    // Stays null, and is returned as null, when the object has no recognized key.
    PopupFormatValue value = null;

    if (!JsonSupport.isObjectStart(parser)) {
      throw new EsriServiceException("This response cannot be parsed.");
    }

    while (parser.nextToken() != JsonToken.END_OBJECT) {
      String name = parser.getCurrentName();
      parser.nextToken();

      if ("dateFormat".equals(name)) {
        // The preset name is upper-cased before lookup, so "shortDate" selects SHORTDATE; an
        // unknown name makes valueOf throw IllegalArgumentException.
        value = new PopupDateFormatValue(PopupDateFormatValue$DATE_FORMAT
            .valueOf(parser.getText().toUpperCase()));
      } else if ("places".equals(name)) {
        if (value == null) {
          value = new PopupNumberFormatValue();
        }
        ((PopupNumberFormatValue) value).setPlaces(parser.getIntValue());
      } else if ("digitSeparator".equals(name)) {
        if (value == null) {
          value = new PopupNumberFormatValue();
        }
        ((PopupNumberFormatValue) value).setDigitSeparator(parser
            .getBooleanValue());
      } else {
        parser.skipChildren();
      }
    }

    return value;
  }
}

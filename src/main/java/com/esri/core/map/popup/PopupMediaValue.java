/*
 * Base for popup media values, with a parser that builds an image or chart value depending on
 * which keys the JSON object holds.
 */
package com.esri.core.map.popup;

import com.esri.core.internal.util.JsonSupport;
import com.esri.core.io.EsriServiceException;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.codehaus.jackson.JsonParser;
import org.codehaus.jackson.JsonToken;

public abstract class PopupMediaValue {

  public PopupMediaValue() {
  }

  public abstract PopupMediaValue$VALUE_TYPE getType();

  public static PopupMediaValue fromJson(JsonParser jsonParser)
      throws IOException {

    if (!JsonSupport.isObjectStart(jsonParser)) {
      throw new EsriServiceException(
          "This response cannot be parsed.");
    }

    // Returned as null when none of the four recognized keys appears.
    PopupMediaValue mediaValue = null;

    while (jsonParser.nextToken() != JsonToken.END_OBJECT) {
      String name = jsonParser.getCurrentName();
      jsonParser.nextToken();

      if ("sourceURL".equals(name)) {
        // sourceURL or linkURL creates an image value on first use; a later one of these keys
        // reuses it.
        if (mediaValue == null) {
          mediaValue = new PopupImageMediaValue();
        }
        ((PopupImageMediaValue) mediaValue).sourceURL = jsonParser
            .getText();
      } else if ("linkURL".equals(name)) {
        if (mediaValue == null) {
          mediaValue = new PopupImageMediaValue();
        }
        ((PopupImageMediaValue) mediaValue).linkURL = jsonParser
            .getText();
      } else if ("fields".equals(name)) {
        // fields or normalizeField creates a chart value on first use.
        if (mediaValue == null) {
          mediaValue = new PopupChartMediaValue();
        }
        List<String> strList = new ArrayList<String>();
        // Reads each array element's text until END_ARRAY, so ["POP","AREA"] yields {"POP","AREA"}
        // and an empty array yields a zero-length array.
        while (jsonParser.nextToken() != JsonToken.END_ARRAY) {
          strList.add(jsonParser.getText());
        }
        ((PopupChartMediaValue) mediaValue).fields = strList
            .toArray(new String[0]);
      } else if ("normalizeField".equals(name)) {
        if (mediaValue == null) {
          mediaValue = new PopupChartMediaValue();
        }
        ((PopupChartMediaValue) mediaValue).normalizeField = jsonParser
            .getText();
      } else {
        // Unknown keys and their nested content are skipped.
        jsonParser.skipChildren();
      }
    }
    return mediaValue;
  }

}

/*
 * Holds one popup media entry and parses it from a JSON object. fromJson reads title, caption and
 * type as text and hands the value object to PopupMediaValue.fromJson, which picks an image or
 * chart subclass from its keys. The type and value are parsed independently of each other. equals
 * and hashCode compare all four fields.
 */
package com.esri.core.map.popup;

import com.esri.core.internal.util.JsonSupport;
import com.esri.core.io.EsriServiceException;

import java.io.IOException;

import org.codehaus.jackson.JsonParser;
import org.codehaus.jackson.JsonToken;

public class PopupMediaInfo {

  String title;
  String caption;
  PopupMediaInfo$MEDIA_TYPE type;
  PopupMediaValue value;

  public PopupMediaInfo() {
  }

  public String getTitle() {
    return title;
  }

  public void setTitle(String title) {
    this.title = title;
  }

  public String getCaption() {
    return caption;
  }

  public void setCaption(String caption) {
    this.caption = caption;
  }

  public PopupMediaInfo$MEDIA_TYPE getType() {
    return type;
  }

  public void setType(PopupMediaInfo$MEDIA_TYPE type) {
    this.type = type;
  }

  public PopupMediaValue getValue() {
    return value;
  }

  public void setValue(PopupMediaValue value) {
    this.value = value;
  }

  public static PopupMediaInfo fromJson(JsonParser jsonParser)
      throws IOException {

    if (!JsonSupport.isObjectStart(jsonParser)) {
      throw new EsriServiceException("This response cannot be parsed.");
    }

    PopupMediaInfo popupMediaInfo = new PopupMediaInfo();

    while (jsonParser.nextToken() != JsonToken.END_OBJECT) {
      String name = jsonParser.getCurrentName();
      // Advances from the key to its value so each branch reads the value token.
      jsonParser.nextToken();
      if ("title".equals(name)) {
        popupMediaInfo.title = jsonParser.getText();
      } else if ("caption".equals(name)) {
        popupMediaInfo.caption = jsonParser.getText();
      } else if ("type".equals(name)) {
        String typeName = jsonParser.getText();
        // A null text leaves type null.
        if (typeName != null) {
          // Upper-casing lets "pieChart" match PIECHART; a name outside the enum makes valueOf
          // throw IllegalArgumentException.
          popupMediaInfo.type = PopupMediaInfo$MEDIA_TYPE.valueOf(typeName.toUpperCase());
        }
      } else if ("value".equals(name)) {
        // May yield null when the value object has no recognized key.
        popupMediaInfo.value = PopupMediaValue.fromJson(jsonParser);
      } else {
        // Unknown keys are skipped whole, nested objects or arrays included, keeping the parser
        // aligned on the next key.
        jsonParser.skipChildren();
      }
    }
    return popupMediaInfo;
  }

  @Override
  public int hashCode() {
    final int prime = 31;
    int result = 1;
    result = prime * result
        + ((caption == null) ? 0 : caption.hashCode());
    result = prime * result
        + ((title == null) ? 0 : title.hashCode());
    // An enum's hashCode is fixed per constant, consistent with the == comparison of type in
    // equals.
    result = prime * result + ((type == null) ? 0 : type.hashCode());
    result = prime * result + ((value == null) ? 0 : value.hashCode());
    return result;
  }

  @Override
  public boolean equals(Object obj) {
    if (this == obj)
      return true;
    if (obj == null)
      return false;
    if (getClass() != obj.getClass())
      return false;
    PopupMediaInfo other = (PopupMediaInfo) obj;
    if (caption == null) {
      if (other.caption != null)
        return false;
    } else if (!caption.equals(other.caption))
      return false;
    if (title == null) {
      if (other.title != null)
        return false;
    } else if (!title.equals(other.title))
      return false;
    // Enum constants are singletons, so a reference comparison is enough.
    if (type != other.type)
      return false;
    if (value == null) {
      if (other.value != null)
        return false;
    } else if (!value.equals(other.value))
      return false;
    return true;
  }
}

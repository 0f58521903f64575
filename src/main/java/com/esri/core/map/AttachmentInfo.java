/*
 * Holds one attachment record that fromJson reads from JSON. The private constructor means
 * instances come only from parsing, and members missing from the JSON keep their defaults: id 0,
 * name and contentType null.
 */
package com.esri.core.map;

import com.esri.core.internal.util.JsonSupport;

import java.io.IOException;

import org.codehaus.jackson.JsonParser;
import org.codehaus.jackson.JsonToken;

/**
 * A file attached to a feature: its id, name and content type.
 */
public class AttachmentInfo {

  private int id;
  private String name;
  private String contentType;

  private AttachmentInfo() {
  }

  public int getId() {
    return id;
  }

  public String getName() {
    return name;
  }

  public String getContentType() {
    return contentType;
  }

  /**
   * Reads {"id":..,"name":..,"contentType":..}, skipping other members. Returns null unless the
   * parser is at the start of an object; otherwise the parser ends on its END_OBJECT.
   */
  public static AttachmentInfo fromJson(JsonParser parser) throws IOException {
    if (!JsonSupport.isObjectStart(parser))
      return null;
    AttachmentInfo info = new AttachmentInfo();
    while (parser.nextToken() != JsonToken.END_OBJECT) {
      String fieldName = parser.getCurrentName();
      // Moves from the member name onto its value, so each branch below reads that value and
      // skipChildren passes over a whole nested object or array.
      parser.nextToken();
      if ("id".equals(fieldName))
        info.id = parser.getIntValue();
      else if ("name".equals(fieldName))
        info.name = parser.getText();
      else if ("contentType".equals(fieldName))
        info.contentType = parser.getText();
      else
        parser.skipChildren();
    }
    return info;
  }
}

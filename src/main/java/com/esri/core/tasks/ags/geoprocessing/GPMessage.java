/*
 * Parses one geoprocessing message object into its type and description text, and throws when the
 * parser is not at an object's start. The parser ends on the object's closing token, so a caller
 * reading an array can step to the next element.
 */
package com.esri.core.tasks.ags.geoprocessing;

import com.esri.core.internal.util.JsonSupport;
import com.esri.core.io.EsriServiceException;

import java.io.IOException;

import org.codehaus.jackson.JsonParser;
import org.codehaus.jackson.JsonToken;

/**
 * One message of a geoprocessing run: its type text (esriJobMessageTypeInformative,
 * esriJobMessageTypeWarning, esriJobMessageTypeError, ...) and its description.
 */
public class GPMessage {
  private String type;

  private String description;

  public String getType() {
    return this.type;
  }

  public String getDescription() {
    return this.description;
  }

  public static GPMessage fromJson(JsonParser jp) throws IOException {
    if (!JsonSupport.isObjectStart(jp)) {
      throw new EsriServiceException(
          "Unable to parse the Response for this GPMessage.");
    }
    GPMessage message = new GPMessage();
    // Each pass moves onto a field name, then onto its value; other members are skipped whole.
    while (jp.nextToken() != JsonToken.END_OBJECT) {
      String fieldName = jp.getCurrentName();
      jp.nextToken();
      if ("type".equals(fieldName)) {
        message.type = jp.getText();
      } else if ("description".equals(fieldName)) {
        message.description = jp.getText();
      } else {
        jp.skipChildren();
      }
    }
    return message;
  }
}

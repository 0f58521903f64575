/*
 * File parameter that writes its URL as a one-member JSON object and reads the url member back
 * from the service's object.
 */
package com.esri.core.tasks.ags.geoprocessing;

import com.esri.core.internal.util.JsonSupport;

import java.io.IOException;
import java.io.StringWriter;

import org.codehaus.jackson.JsonGenerator;
import org.codehaus.jackson.JsonParser;
import org.codehaus.jackson.JsonToken;

/**
 * File parameter given by its URL, sent as {"url":...}.
 */
public class GPDataFile extends GPParameter {
  private static final long serialVersionUID = 1L;
  private String url;

  public GPDataFile(String paramName) {
    setParamName(paramName);
    this.dataType = "GPDataFile";
  }

  public GPDataFile() {
    this("");
  }

  public String getUrl() {
    return url;
  }

  public void setUrl(String url) {
    this.url = url;
  }

  @Override
  public String generateValueParams() throws IOException {
    StringWriter writer = new StringWriter();
    JsonGenerator generator = JsonSupport.createGenerator(writer);
    generator.writeStartObject();
    generator.writeStringField("url", this.url);
    generator.writeEndObject();
    generator.close();
    return writer.toString();
  }

  @Override
  public void fromJson(JsonParser jp) throws IOException {
    // Anything but an object leaves the URL as it was.
    if (jp.getCurrentToken() != JsonToken.START_OBJECT) {
      return;
    }
    // Each pass moves onto a field name, then onto its value; skipChildren passes over a nested
    // object or array of an unknown member, so the loop resumes at the next field name.
    while (jp.nextToken() != JsonToken.END_OBJECT) {
      String fieldName = jp.getCurrentName();
      jp.nextToken();
      if ("url".equals(fieldName)) {
        this.url = jp.getText();
      } else {
        jp.skipChildren();
      }
    }
  }
}

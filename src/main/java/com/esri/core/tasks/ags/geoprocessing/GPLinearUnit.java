/*
 * Linear distance parameter written as a JSON object with distance and units, and read back from
 * the same members.
 */
package com.esri.core.tasks.ags.geoprocessing;

import com.esri.core.internal.util.JsonSupport;

import java.io.IOException;
import java.io.StringWriter;

import org.codehaus.jackson.JsonGenerator;
import org.codehaus.jackson.JsonParser;
import org.codehaus.jackson.JsonToken;

/**
 * Distance with its unit, sent as {"distance":d,"units":"esriMeters"}; the unit is the service's
 * unit name.
 */
public class GPLinearUnit extends GPParameter {
  private static final long serialVersionUID = 1L;
  private double distance;
  private String units;

  public GPLinearUnit(String paramName) {
    setParamName(paramName);
    this.dataType = "GPLinearUnit";
  }

  public GPLinearUnit() {
    this("");
  }

  public double getDistance() {
    return distance;
  }

  public void setDistance(double distance) {
    this.distance = distance;
  }

  public String getUnits() {
    return units;
  }

  public void setUnits(String units) {
    this.units = units;
  }

  @Override
  public String generateValueParams() throws IOException {
    StringWriter writer = new StringWriter();
    JsonGenerator generator = JsonSupport.createGenerator(writer);
    generator.writeStartObject();
    // Distance is always written, 0.0 when never set; distance 2.5 with units esriMeters gives
    // {"distance":2.5,"units":"esriMeters"}.
    generator.writeNumberField("distance", this.distance);
    // Null units leave the member out.
    if (this.units != null) {
      generator.writeStringField("units", this.units);
    }
    generator.writeEndObject();
    generator.close();
    return writer.toString();
  }

  @Override
  public void fromJson(JsonParser jp) throws IOException {
    // A non-object token leaves both fields as they were.
    if (jp.getCurrentToken() != JsonToken.START_OBJECT) {
      return;
    }
    // Members are read by name in any order; unknown ones, nested or not, are skipped so the loop
    // resumes at the next field name.
    while (jp.nextToken() != JsonToken.END_OBJECT) {
      String fieldName = jp.getCurrentName();
      jp.nextToken();
      if ("distance".equals(fieldName)) {
        this.distance = jp.getDoubleValue();
      } else if ("units".equals(fieldName)) {
        this.units = jp.getText();
      } else {
        jp.skipChildren();
      }
    }
  }
}

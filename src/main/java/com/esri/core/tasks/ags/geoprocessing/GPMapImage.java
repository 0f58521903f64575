/*
 * Result-only parameter holding a map image's URL and extent. fromJson reads the mapImage object
 * into a tree, takes its href and hands its extent to GeometryEngine.jsonToGeometry.
 * generateValueParams writes back only the href, inside the same mapImage wrapper.
 */
package com.esri.core.tasks.ags.geoprocessing;

import com.esri.core.geometry.Envelope;
import com.esri.core.geometry.GeometryEngine;
import com.esri.core.geometry.MapGeometry;
import com.esri.core.internal.util.JsonSupport;

import java.io.IOException;
import java.io.StringWriter;

import org.codehaus.jackson.JsonGenerator;
import org.codehaus.jackson.JsonNode;
import org.codehaus.jackson.JsonParser;
import org.codehaus.jackson.JsonToken;

/**
 * Result image of a geoprocessing job, read from {"mapImage":{"href":...,"extent":{...}}}: the
 * image URL and the map extent it shows.
 */
public class GPMapImage extends GPParameter {
  private static final long serialVersionUID = 1L;
  private String url;
  private Envelope extent;

  public GPMapImage(String paramName) {
    setParamName(paramName);
    this.dataType = "GPMapImage";
  }

  public GPMapImage() {
    this("");
  }

  public String getUrl() {
    return url;
  }

  public Envelope getExtent() {
    return extent;
  }

  /**
   * A map image is only ever a result; its value is written back with the URL alone.
   */
  @Override
  public String generateValueParams() throws IOException {
    StringWriter writer = new StringWriter();
    JsonGenerator generator = JsonSupport.createGenerator(writer);
    generator.writeStartObject();
    // The nesting mirrors what fromJson reads, so the output parses back to the same URL.
    generator.writeFieldName("mapImage");
    generator.writeStartObject();
    generator.writeStringField("href", this.url);
    generator.writeEndObject();
    generator.writeEndObject();
    generator.close();
    return writer.toString();
  }

  @Override
  public void fromJson(JsonParser jp) throws IOException {
    if (jp.getCurrentToken() != JsonToken.START_OBJECT) {
      return;
    }
    // A missing mapImage member gives a missing node, so the path lookups below yield a null URL
    // and no extent rather than throwing.
    JsonNode mapImage = JsonSupport.readTree(jp).path("mapImage");
    this.url = mapImage.path("href").getTextValue();
    if (mapImage.path("extent").isObject()) {
      JsonParser extentParser = mapImage.get("extent").traverse();
      // The new parser must be moved onto the extent's start token before jsonToGeometry reads it.
      extentParser.nextToken();
      MapGeometry geometry = GeometryEngine.jsonToGeometry(extentParser);
      // Only an Envelope is kept; any other geometry, or a null result, leaves extent as it was.
      if (geometry != null && geometry.getGeometry() instanceof Envelope) {
        this.extent = (Envelope) geometry.getGeometry();
      }
    }
  }
}

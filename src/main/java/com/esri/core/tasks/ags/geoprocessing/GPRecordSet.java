/*
 * Holds a list of graphics as a geoprocessing record-set parameter, along with the transfer-limit
 * flag that a service reports. When sending, generateValueParams writes the graphics into a JSON
 * object under a "features" array, and generateRequestParams adds the flag to the parent's request
 * map. When reading, fromJson appends each parsed feature to the same list, so parsing into an
 * instance that already holds graphics adds to them. equals and hashCode compare the graphics
 * without regard to order.
 */
package com.esri.core.tasks.ags.geoprocessing;

import com.esri.core.internal.util.JsonSupport;
import com.esri.core.io.EsriServiceException;
import com.esri.core.map.Graphic;

import java.io.IOException;
import java.io.StringWriter;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.Map;

import org.codehaus.jackson.JsonGenerator;
import org.codehaus.jackson.JsonParser;
import org.codehaus.jackson.JsonToken;
import org.codehaus.jackson.map.MappingJsonFactory;

public class GPRecordSet extends GPParameter {
  private static final long serialVersionUID = 1L;

  /**
   * Starts empty, but setGraphics can make it null; addGraphic then re-creates it, and
   * generateValueParams leaves out the features array.
   */
  private ArrayList<Graphic> graphics = new ArrayList<Graphic>();
  private boolean exceededTransferLimit;

  public GPRecordSet(String paramName) {
    setParamName(paramName);
    this.dataType = "GPRecordSet";
  }

  public ArrayList<Graphic> getGraphics() {
    // Returns the live list, so any change the caller makes to it changes this parameter.
    return graphics;
  }

  public void addGraphic(Graphic graphic) {
    if (this.graphics == null) {
      this.graphics = new ArrayList<Graphic>();
    }
    this.graphics.add(graphic);
  }

  public void setGraphics(ArrayList<Graphic> graphics) {
    this.graphics = graphics;
  }

  public GPRecordSet() {
    this("");
  }

  @Override
  public Map<String, String> generateRequestParams() {
    Map<String, String> result = super.generateRequestParams();
    // Sent as "true" or "false"; it stays false unless fromJson has read a value.
    result.put("exceededTransferLimit",
        String.valueOf(this.exceededTransferLimit));
    return result;
  }

  @Override
  public String generateValueParams() throws IOException {
    StringWriter strWriter = new StringWriter();
    JsonGenerator generator = new MappingJsonFactory()
        .createJsonGenerator(strWriter);

    // With null graphics the output is "{}"; with two graphics it is {"features":[g1,g2]}, where
    // each element is the raw JSON that graphicToJson returns.
    generator.writeStartObject();
    // Create the json format
    if (this.graphics != null) {
      generator.writeFieldName("features");
      generator.writeStartArray();
      for (Graphic graphic : this.graphics) {
        generator.writeRawValue(JsonSupport.graphicToJson(graphic, null));
      }
      generator.writeEndArray();
    }

    generator.writeEndObject();
    // Closing flushes the generator into the writer; reading the buffer before this could return
    // incomplete text.
    generator.close();
    return strWriter.getBuffer().toString();
  }

  @Override
  public void fromJson(JsonParser jp) throws IOException {
    if (!JsonSupport.isObjectStart(jp)) {
      throw new EsriServiceException(
          "Unable to parse the Response for this GPRecordSet.");
    }
    while (jp.nextToken() != JsonToken.END_OBJECT) {
      String fieldName = jp.getCurrentName();
      // Moves from the field name to its value, so each branch below starts on the value token.
      jp.nextToken();
      if ("features".equals(fieldName)) {
        // Each step lands on the start of one feature; parseGraphic must leave the parser at that
        // feature's end so the next step finds another feature or the closing bracket.
        while (jp.nextToken() != JsonToken.END_ARRAY) {
          Graphic graphic = JsonSupport.parseGraphic(jp);
          addGraphic(graphic);
        }
      } else if ("exceededTransferLimit".equals(fieldName)) {
        this.exceededTransferLimit = jp.getBooleanValue();
      } else {
        // Unknown fields are skipped together with any nested content, which keeps the loop
        // aligned on field names.
        jp.skipChildren();
      }
    }
  }

  /*
   * (non-Javadoc)
   * 
   * @see java.lang.Object#hashCode()
   */
  @Override
  public int hashCode() {
    final int prime = 31;
    int result = 1;
    result = prime * result + (exceededTransferLimit ? 1231 : 1237);
    // Order-free, as equals compares the graphics without regard to order.
    result = prime * result + ((graphics == null) ? 0 : new HashSet<Graphic>(graphics).hashCode());
    return result;
  }

  /*
   * (non-Javadoc)
   * 
   * @see java.lang.Object#equals(java.lang.Object)
   */
  @Override
  public boolean equals(Object obj) {
    if (this == obj)
      return true;
    if (obj == null)
      return false;
    if (getClass() != obj.getClass())
      return false;
    GPRecordSet other = (GPRecordSet) obj;
    if (exceededTransferLimit != other.exceededTransferLimit)
      return false;
    if (graphics == null) {
      if (other.graphics != null)
        return false;
    } else if (other.graphics == null || graphics.size() != other.graphics.size())
      return false;
    else if (!graphics.containsAll(other.graphics))
      return false;
    return true;
  }

}

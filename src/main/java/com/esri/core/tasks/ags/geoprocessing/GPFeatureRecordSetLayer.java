/*
 * Feature record set parameter that adds a spatial reference and a geometry type to the graphics
 * kept by GPRecordSet. generateValueParams builds the whole JSON object here from getGraphics and
 * the spatial reference. fromJson reads the spatial reference and hands the same content to the
 * superclass for the features.
 */
package com.esri.core.tasks.ags.geoprocessing;

import com.esri.core.geometry.Geometry;
import com.esri.core.geometry.SpatialReference;
import com.esri.core.internal.util.JsonSupport;
import com.esri.core.map.Graphic;

import java.io.IOException;
import java.io.StringWriter;
import java.util.ArrayList;

import org.codehaus.jackson.JsonGenerator;
import org.codehaus.jackson.JsonNode;
import org.codehaus.jackson.JsonParser;

/**
 * Record set of features: the graphics with their geometry type and spatial reference, sent as
 * {"geometryType":...,"spatialReference":{"wkid":...},"features":[...]}.
 */
public class GPFeatureRecordSetLayer extends GPRecordSet {
  private static final long serialVersionUID = 1L;

  private SpatialReference spatialReference;

  public GPFeatureRecordSetLayer(String paramName) {
    super(paramName);
    this.dataType = "GPFeatureRecordSetLayer";
  }

  public GPFeatureRecordSetLayer() {
    this("");
  }

  public SpatialReference getSpatialReference() {
    return spatialReference;
  }

  public void setSpatialReference(SpatialReference spatialReference) {
    this.spatialReference = spatialReference;
  }

  /**
   * The geometry type is the first graphic's.
   */
  @Override
  public String generateValueParams() throws IOException {
    StringWriter writer = new StringWriter();
    JsonGenerator generator = JsonSupport.createGenerator(writer);
    generator.writeStartObject();
    ArrayList<Graphic> graphics = getGraphics();
    // No graphics, or a first graphic without geometry, leaves geometryType out; the other
    // graphics' types are not checked.
    if (graphics != null && !graphics.isEmpty() && graphics.get(0).getGeometry() != null) {
      Geometry.Type type = graphics.get(0).getGeometry().getType();
      // POINT gives esriGeometryPoint, MULTIPOINT esriGeometryMultipoint, and so on.
      generator.writeStringField("geometryType", "esriGeometry" + type.name().charAt(0)
          + type.name().substring(1).toLowerCase());
    }
    if (this.spatialReference != null) {
      generator.writeFieldName("spatialReference");
      generator.writeStartObject();
      // Only the numeric id is written.
      generator.writeNumberField("wkid", this.spatialReference.getID());
      generator.writeEndObject();
    }
    // A null list leaves features out, while an empty list writes an empty array.
    if (graphics != null) {
      generator.writeFieldName("features");
      generator.writeStartArray();
      for (Graphic graphic : graphics) {
        // Each graphic goes in as raw JSON, produced by graphicToJson with a null second argument.
        generator.writeRawValue(JsonSupport.graphicToJson(graphic, null));
      }
      generator.writeEndArray();
    }
    generator.writeEndObject();
    generator.close();
    return writer.toString();
  }

  /**
   * Reads the spatial reference here and the features as GPRecordSet does.
   */
  @Override
  public void fromJson(JsonParser jp) throws IOException {
    // The object is read once into a tree, so the spatial reference can be taken from it and the
    // same content replayed through a new parser for the superclass.
    JsonNode node = JsonSupport.readTree(jp);
    JsonNode wkid = node.path("spatialReference").path("wkid");
    // A missing or non-integer wkid leaves the spatial reference as it was.
    if (wkid.isInt()) {
      this.spatialReference = SpatialReference.create(wkid.getIntValue());
    }
    JsonParser recordSetParser = node.traverse();
    // The new parser starts before any token, so one nextToken puts it on the object's start,
    // where fromJson expects it.
    recordSetParser.nextToken();
    super.fromJson(recordSetParser);
  }
}

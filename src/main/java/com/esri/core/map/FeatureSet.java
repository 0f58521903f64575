package com.esri.core.map;

import com.esri.core.geometry.SpatialReference;
import com.esri.core.internal.util.JsonSupport;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.codehaus.jackson.JsonNode;
import org.codehaus.jackson.JsonParser;
import org.codehaus.jackson.JsonToken;

/**
 * A set of features (graphics) in one spatial reference.
 */
public class FeatureSet {

  private SpatialReference spatialReference;
  private Graphic[] graphics = new Graphic[0];

  private FeatureSet() {
  }

  /**
   * Reads {"spatialReference":{wkid|wkt},"features":[graphic,...]}, skipping other members.
   * With applySpatialReference, features whose geometry came without a spatial reference take
   * the set's. Returns null unless the parser is at the start of an object; otherwise the parser
   * ends on its END_OBJECT.
   */
  public static FeatureSet fromJson(JsonParser parser, boolean applySpatialReference)
      throws IOException {
    if (!JsonSupport.isObjectStart(parser))
      return null;
    FeatureSet set = new FeatureSet();
    List<Graphic> features = new ArrayList<Graphic>();
    while (parser.nextToken() != JsonToken.END_OBJECT) {
      String fieldName = parser.getCurrentName();
      parser.nextToken();
      if ("spatialReference".equals(fieldName)) {
        JsonNode node = JsonSupport.readTree(parser);
        JsonNode wkid = node.get("wkid");
        String wkt = JsonSupport.readString(node, "wkt");
        if (wkid != null && wkid.isNumber())
          set.spatialReference = SpatialReference.create(wkid.getIntValue());
        else if (wkt != null)
          set.spatialReference = SpatialReference.create(wkt);
      } else if ("features".equals(fieldName) && parser.getCurrentToken() == JsonToken.START_ARRAY) {
        while (parser.nextToken() != JsonToken.END_ARRAY) {
          Graphic graphic = Graphic.fromJson(parser);
          if (graphic != null)
            features.add(graphic);
        }
      } else {
        parser.skipChildren();
      }
    }
    set.graphics = features.toArray(new Graphic[0]);
    if (applySpatialReference) {
      for (Graphic graphic : set.graphics) {
        if (graphic.spatialReference == null)
          graphic.spatialReference = set.spatialReference;
      }
    }
    return set;
  }
}

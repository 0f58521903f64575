/*
 * Base of every geoprocessing parameter: subclasses set dataType and supply generateValueParams
 * and fromJson. This class turns values into request parameters and builds the right subclass from
 * service JSON. createFromJson reads the object into a tree and picks a type name. newInstance
 * then creates that subclass, and the value is replayed through a new parser into its fromJson.
 */
package com.esri.core.tasks.ags.geoprocessing;

import com.esri.core.internal.util.JsonSupport;
import com.esri.core.io.EsriServiceException;

import java.io.IOException;
import java.io.Serializable;
import java.util.HashMap;
import java.util.Map;

import org.codehaus.jackson.JsonNode;
import org.codehaus.jackson.JsonParser;

/**
 * Base of the geoprocessing values: a named parameter of one data type that writes its value as a
 * request parameter and reads it back from the service JSON.
 */
public abstract class GPParameter implements Serializable {
  private static final long serialVersionUID = 1L;

  /**
   * Set by each subclass constructor to its service type name.
   */
  protected String dataType;

  private String paramName;

  public String getParamName() {
    return this.paramName;
  }

  public void setParamName(String paramName) {
    this.paramName = paramName;
  }

  /**
   * The parameter as a request parameter, {paramName: value}. A null value sends nothing.
   */
  public Map<String, String> generateRequestParams() {
    HashMap<String, String> result = new HashMap<String, String>();
    // The IOException is rethrown unchecked, since this method declares none.
    try {
      String value = generateValueParams();
      // A null value, as GPDate gives when unset, leaves the map empty.
      if (value != null) {
        result.put(this.paramName, value);
      }
    } catch (IOException e) {
      throw new RuntimeException(e);
    }
    return result;
  }

  /**
   * The value as the service takes it in a request.
   */
  public abstract String generateValueParams() throws IOException;

  /**
   * Reads the value from the parser, which sits on the value's first token.
   */
  public abstract void fromJson(JsonParser jp) throws IOException;

  /**
   * Reads a result {"paramName","dataType","value"} or a bare default value, whose type is told by
   * its keys. A bare value of no known shape gives null.
   */
  public static GPParameter createFromJson(JsonParser jp) throws IOException {
    if (!JsonSupport.isObjectStart(jp)) {
      throw new EsriServiceException(
          "Unable to parse the Response for this GPParameter.");
    }
    JsonNode node = JsonSupport.readTree(jp);
    JsonNode value = node;
    String type;
    // A result wrapper such as {"paramName":"out","dataType":"GPLong","value":3} yields a GPLong
    // named out with value 3; the type comes from dataType and the value from the value member.
    if (node.has("dataType") || node.has("paramName")) {
      type = node.path("dataType").getTextValue();
      value = node.get("value");
    } else if (node.has("geometryType")) {
      type = "GPFeatureRecordSetLayer";
    } else if (node.has("features")) {
      type = "GPRecordSet";
    } else if (node.has("distance") && node.has("units")) {
      type = "GPLinearUnit";
    } else if (node.has("url") && node.has("format")) {
      type = "GPRasterData";
    } else if (node.has("url")) {
      type = "GPDataFile";
    } else if (node.has("mapImage")) {
      type = "GPMapImage";
    } else {
      return null;
    }

    GPParameter parameter = newInstance(type);
    // For a bare value the name lookup finds nothing, and the name is set to null.
    parameter.setParamName(node.path("paramName").getTextValue());
    // A missing or JSON null value leaves the new parameter at its defaults.
    if (value != null && !value.isNull()) {
      JsonParser valueParser = value.traverse();
      // One nextToken puts the new parser on the value's first token, as fromJson expects.
      valueParser.nextToken();
      parameter.fromJson(valueParser);
    }
    return parameter;
  }

  private static GPParameter newInstance(String type) {
    if ("GPBoolean".equals(type)) {
      return new GPBoolean();
    } else if ("GPDataFile".equals(type)) {
      return new GPDataFile();
    } else if ("GPDate".equals(type)) {
      return new GPDate();
    } else if ("GPDouble".equals(type)) {
      return new GPDouble();
    } else if ("GPFeatureRecordSetLayer".equals(type)) {
      return new GPFeatureRecordSetLayer();
    } else if ("GPLinearUnit".equals(type)) {
      return new GPLinearUnit();
    } else if ("GPLong".equals(type)) {
      return new GPLong();
    } else if ("GPMapImage".equals(type)) {
      return new GPMapImage();
    } else if ("GPRasterDataLayer".equals(type)) {
      return new GPRasterDataLayer();
    } else if ("GPRasterData".equals(type)) {
      return new GPRasterData();
    } else if ("GPRecordSet".equals(type)) {
      return new GPRecordSet();
    } else if ("GPString".equals(type)) {
      return new GPString();
    }
    // An unknown name ends here, and so does null, which a wrapper with paramName but no dataType
    // gives.
    throw new EsriServiceException("Unsupported geoprocessing data type: " + type);
  }
}

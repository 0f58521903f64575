/*
 * Value object for a raster function. The argument map is copied into an ordered map on
 * construction, and equals and hashCode compare the name and the arguments. toJson writes the
 * function as a JSON object string.
 */
package com.esri.core.map;

import com.esri.core.internal.util.JsonSupport;

import java.io.IOException;
import java.io.Serializable;
import java.io.StringWriter;
import java.util.LinkedHashMap;
import java.util.Map;

import org.codehaus.jackson.JsonGenerator;

/**
 * A processing function applied to an image service's rasters: the function's name and its
 * arguments.
 */
public class RasterFunction implements Serializable {
  private static final long serialVersionUID = 1L;

  private final String functionName;
  private final LinkedHashMap<String, Object> arguments;

  public RasterFunction(String functionName, Map<String, Object> arguments) {
    this.functionName = functionName;
    // The copy keeps the caller's insertion order and shields the function from later changes to
    // the caller's map; the argument values themselves are shared, not copied.
    this.arguments = arguments == null ? null : new LinkedHashMap<String, Object>(arguments);
  }

  /**
   * A copy with its own argument map.
   */
  public RasterFunction(RasterFunction function) {
    // Reuses the main constructor, so the new function gets a fresh map that holds the same value
    // objects.
    this(function.functionName, function.arguments);
  }

  @Override
  public int hashCode() {
    final int prime = 31;
    int result = 1;
    // Map.hashCode and Map.equals ignore entry order, so two functions with the same arguments in
    // a different order are equal.
    result = prime * result + ((arguments == null) ? 0 : arguments.hashCode());
    result = prime * result + ((functionName == null) ? 0 : functionName.hashCode());
    return result;
  }

  @Override
  public boolean equals(Object obj) {
    if (this == obj)
      return true;
    if (obj == null || getClass() != obj.getClass())
      return false;
    RasterFunction other = (RasterFunction) obj;
    return (arguments == null ? other.arguments == null : arguments.equals(other.arguments))
        && (functionName == null ? other.functionName == null : functionName.equals(other.functionName));
  }

  @Override
  public String toString() {
    return "RasterFunction [functionName=" + functionName + ", arguments=" + arguments + "]";
  }

  /**
   * Writes {"rasterFunction":..,"rasterFunctionArguments":{..}}, leaving out what is null.
   */
  public String toJson() throws IOException {
    StringWriter writer = new StringWriter();
    JsonGenerator generator = JsonSupport.createGenerator(writer);
    generator.writeStartObject();
    if (functionName != null)
      generator.writeStringField("rasterFunction", functionName);
    if (arguments != null)
      generator.writeObjectField("rasterFunctionArguments", arguments);
    generator.writeEndObject();
    generator.close();
    return writer.toString();
  }
}

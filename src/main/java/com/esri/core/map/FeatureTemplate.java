/*
 * Stores each constructor argument as given, without copying, and exposes the name and the
 * prototype attributes through getters.
 */
package com.esri.core.map;

import java.io.Serializable;
import java.util.Map;

/**
 * A template for new features: a name, a description, the prototype attributes and the tool that
 * draws the geometry.
 */
public class FeatureTemplate implements Serializable {
  private static final long serialVersionUID = 1L;

  /**
   * The tools that draw a feature's geometry.
   */
  public enum DRAWING_TOOL {
    NONE, POINT, LINE, POLYGON
  }

  private final String name;
  private final String description;
  private final Map<String, Object> prototype;
  private final DRAWING_TOOL drawingTool;

  public FeatureTemplate(String name, String description, Map<String, Object> prototype,
      DRAWING_TOOL drawingTool) {
    this.name = name;
    this.description = description;
    this.prototype = prototype;
    this.drawingTool = drawingTool;
  }

  public String getName() {
    return name;
  }

  /**
   * The attributes a new feature starts with.
   */
  public Map<String, Object> getPrototype() {
    // Returns the stored map itself, shared with the constructor's caller, so changes made through
    // it alter the template for every later reader.
    return prototype;
  }
}

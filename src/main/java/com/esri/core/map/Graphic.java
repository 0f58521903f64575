package com.esri.core.map;

import com.esri.core.geometry.Geometry;
import com.esri.core.geometry.MapGeometry;
import com.esri.core.geometry.SpatialReference;
import com.esri.core.internal.util.JsonSupport;
import com.esri.core.symbol.Symbol;

import java.io.IOException;
import java.io.Serializable;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.Map;

import org.codehaus.jackson.JsonParser;
import org.codehaus.jackson.JsonToken;

/**
 * Represents the geometry, symbol, attributes, and information template of a
 * feature. A Graphic holds a copy of its attributes rather than a reference to
 * the layer it comes from.
 */
public class Graphic implements Serializable {

  private static final long serialVersionUID = 1L;
  private Symbol symbol = null;
  private Geometry geometry;
  private InfoTemplate infoTemplate = null;
  SpatialReference spatialReference = null;
  /**
   * -1 means no id was assigned, either here or through the internalGraphicUniqueID attribute.
   */
  private int uid = -1;
  private int drawOrder = 0;

  /**
   * Synchronized and kept in insertion order. Callers only ever get a copy (getAttributes) or a
   * snapshot of the keys, so outside code cannot change this map.
   */
  protected final Map<String, Object> attributes = Collections
      .synchronizedMap(new LinkedHashMap<String, Object>());

  Graphic() {
  }

  /**
   * Constructor used to create an unattributed graphic.
   * 
   * @param geometry
   *          -Geometry to define the graphic's geometry.
   * @param symbol
   *          -Symbol to symbolize the graphic.
   */
  public Graphic(Geometry geometry, Symbol symbol) {
    this.geometry = geometry;
    this.symbol = symbol;
  }

  /**
   * Constructor used to create a fully symbolized graphic.
   * 
   * @param geometry
   *          -Geometry to define the graphic's geometry.
   * @param symbol
   *          -Symbol to symbolize the graphic.
   * @param attributes
   *          -Map of key, value pairs that represent the attributes of a
   *          feature. Keys provide field names.
   * @param infoTemplate
   *          -Info template containing title and content properties that let
   *          you generate text from the attribute fields within the graphic.
   */
  public Graphic(Geometry geometry, Symbol symbol,
      Map<String, Object> attributes, InfoTemplate infoTemplate) {

    this.geometry = geometry;
    this.symbol = symbol;
    // Must run before the id lookup below, because that lookup reads this graphic's own map, not
    // the caller's.
    replaceAttributes(attributes);
    this.infoTemplate = infoTemplate;

    // an internal unique id may be passed in the attributes; take it out
    if (this.attributes != null
        && this.attributes.containsKey("internalGraphicUniqueID")) {
      // The id entry must be an Integer, or this cast throws. Removing it keeps it out of
      // getAttributeNames and getAttributes. A key mapped to null leaves uid at -1.
      Integer id = (Integer) this.attributes.get("internalGraphicUniqueID");
      uid = id == null ? -1 : id.intValue();
      this.attributes.remove("internalGraphicUniqueID");
    }
  }

  public int getUid() {
    return uid;
  }

  public Graphic(Geometry geometry, Symbol symbol, int drawOrder) {
    this(geometry, symbol);
    this.drawOrder = drawOrder;
  }

  public Graphic(Geometry geometry, Symbol symbol,
      Map<String, Object> attributes, int drawOrder) {
    this(geometry, symbol, attributes, null);
    this.drawOrder = drawOrder;
  }

  Graphic(int uid, Geometry geometry, Symbol symbol,
      Map<String, Object> attributes, InfoTemplate infoTemplate) {
    this(geometry, symbol, attributes, infoTemplate);

    // This is set after the delegated constructor, so an explicit uid overrides any id found in
    // the attributes.
    this.uid = uid;
  }

  Graphic(int uid, Geometry geometry, Symbol symbol,
      Map<String, Object> attributes, InfoTemplate infoTemplate, int drawOrder) {
    this(uid, geometry, symbol, attributes, infoTemplate);
    this.drawOrder = drawOrder;
  }

  public Symbol getSymbol() {
    Symbol retsym = null;
    if (symbol != null)
      try {
        // Callers get a copy. If copying throws, the trace is printed and null is returned.
        retsym = symbol.copy();
      } catch (Exception e) {
        e.printStackTrace();
      }
    return retsym;
  }

  final void setSymbol(Symbol sym) {
    symbol = sym;
  }

  public Geometry getGeometry() {
    // Returns the stored geometry itself, not a copy, unlike getSymbol and getAttributes.
    return geometry;
  }

  private void replaceAttributes(Map<String, Object> attr) {
    // Non-empty input is merged into the existing entries. Only null or empty input clears the
    // map.
    if (attr != null && attr.size() > 0)
      attributes.putAll(attr);
    else
      attributes.clear();
  }

  public String[] getAttributeNames() {
    if (attributes == null)
      return null;
    return attributes.keySet().toArray(new String[0]);
  }

  public Object getAttributeValue(String key) {
    if (attributes == null)
      return null;
    return attributes.get(key);
  }

  final Object putAttribute(String key, Object value) {
    return attributes.put(key, value);
  }

  public InfoTemplate getInfoTemplate() {
    return infoTemplate == null ? null : new InfoTemplate(
        infoTemplate.getTitleTemplate(), infoTemplate.getContentTemplate());
  }

  public Map<String, Object> getAttributes() {
    return attributes == null ? null : new LinkedHashMap<String, Object>(
        attributes);
  }

  public SpatialReference getSpatialReference() {
    return spatialReference;
  }

  public int getDrawOrder() {
    return drawOrder;
  }

  /**
   * The parser must be on START_OBJECT. Otherwise null is returned and the parser is not moved. On
   * return the parser sits on the matching END_OBJECT. Fields not present keep their defaults:
   * drawOrder 0, uid -1.
   */
  public static Graphic fromJson(JsonParser jp) throws IOException {
    Graphic g = null;
    JsonToken t = jp.getCurrentToken();

    if (t != JsonToken.START_OBJECT) {
      return null;
    }

    g = new Graphic();
    while (jp.nextToken() != JsonToken.END_OBJECT) {
      String name = jp.getCurrentName();
      // Moves from the field name to its value before dispatching on the name.
      jp.nextToken();

      if ("geometry".equals(name)) {
        MapGeometry mg = JsonSupport.parseMapGeometry(jp);
        // The spatial reference comes only from the geometry field.
        g.spatialReference = mg.getSpatialReference();
        g.geometry = mg.getGeometry();
      } else if ("attributes".equals(name)) {
        LinkedHashMap<String, Object> map = new LinkedHashMap<String, Object>();
        JsonSupport.parseMap(jp, map);
        g.replaceAttributes(map);
      } else if ("symbol".equals(name)) {
        g.symbol = JsonSupport.parseSymbol(jp);
      } else if ("drawOrder".equals(name)) {
        g.drawOrder = jp.getIntValue();
      } else {
        // Unknown fields are skipped whole, nested objects and arrays included, so the loop stays
        // on this object.
        jp.skipChildren();
      }
    }
    return g;
  }
}

/*
 * Turns messages into graphics on a map and turns graphics back into messages. processMessage
 * merges each message with what is already held for its ID and finds the graphics layer for its
 * type. The first time a type is seen, the group layer is asked through a native callback to add
 * that layer. The message's control points become a geometry in that layer's spatial reference,
 * and the graphic is then added, updated, moved to another layer or removed. createMessageFrom
 * goes the other way, from a graphic to an update message in the default message spatial
 * reference. The entries, the layers and the symbol caches are touched only under the object's
 * monitor, which the synchronized public methods hold.
 */
package com.esri.core.internal.symbol.advanced;

import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.util.Log;

import com.esri.android.map.GraphicsLayer;
import com.esri.android.map.Layer;
import com.esri.core.geometry.Geometry;
import com.esri.core.geometry.GeometryEngine;
import com.esri.core.geometry.MultiPath;
import com.esri.core.geometry.MultiPoint;
import com.esri.core.geometry.Point;
import com.esri.core.geometry.Polygon;
import com.esri.core.geometry.Polyline;
import com.esri.core.geometry.SpatialReference;
import com.esri.core.map.Graphic;
import com.esri.core.symbol.PictureMarkerSymbol;
import com.esri.core.symbol.Symbol;
import com.esri.core.symbol.advanced.Message;
import com.esri.core.symbol.advanced.MessageHelper;
import com.esri.core.symbol.advanced.SymbolDictionary;
import com.esri.core.symbol.advanced.SymbolDictionary$DictionaryType;
import com.esri.core.symbol.advanced.SymbolProperties;

import java.io.FileNotFoundException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

/**
 * The work of a {@link com.esri.core.symbol.advanced.MessageProcessor}: one graphic per message ID,
 * in one graphics layer per message type. The group layer adds those layers itself when the runtime
 * invokes its add-graphics-layer callback. Each graphic carries its message's properties as
 * attributes and the picture of the dictionary symbol that the message's symbol code names.
 */
public class MessageProcessorInternal {

  /**
   * The message property holding the symbol code, matched (ignoring case) to the "SymbolID" value
   * of the dictionary's symbols.
   */
  public static final String MESSAGE_SYMBOL_CODE_PROPERTY_NAME = "sic";

  /**
   * The key read from each dictionary symbol's values when symbolsByCode is built.
   */
  private static final String DICTIONARY_SYMBOL_CODE_NAME = "SymbolID";

  /**
   * Width and height in pixels of the bitmap that each distinct symbol code is drawn into once.
   */
  private static final int SYMBOL_IMAGE_SIZE = 64;

  private static final String LOG_TAG = "MessageProcessor";

  /** What the processor keeps for a message ID. */
  private static final class Entry {
    /**
     * The merged properties of every message applied so far for the ID. A later update starts from
     * these, so properties it leaves out keep their earlier values.
     */
    Message message;
    GraphicsLayer layer;
    /**
     * The ID the layer returned when the graphic was added. An update in the same layer keeps it,
     * and a move to another layer replaces it.
     */
    int graphicID;
    /** The spatial reference of the graphic's geometry. */
    SpatialReference spatialReference;
  }

  /**
   * Passed unchanged to the native layer request, together with the callback handle below.
   */
  private final long groupLayerID;
  private final long addGraphicsLayerCallbackHandle;
  /**
   * Never null: it is empty when the dictionary could not be loaded or the native call gave null,
   * and then processMessage returns false for every message.
   */
  private final String[] messageTypes;
  /**
   * Stays null when the type label matches no dictionary type or the folder has no dictionary.
   * symbolFor then returns null.
   */
  private SymbolDictionary dictionary;
  private SpatialReference defaultMessageSpatialReference = SpatialReference.create(SpatialReference.WKID_WGS84);
  /**
   * Keyed by the lower-cased message type, so types that differ only in case share one layer. Its
   * size gives the index of the next layer requested.
   */
  private final Map<String, GraphicsLayer> layers = new HashMap<String, GraphicsLayer>();
  /**
   * Keyed by the message ID exactly as given, so IDs that differ in case are separate entries.
   */
  private final Map<String, Entry> entries = new HashMap<String, Entry>();
  /** Symbol code (upper case) -> dictionary symbol, read on first use. */
  private Map<String, SymbolProperties> symbolsByCode;
  /**
   * Pictures by upper-cased code. A null value records a code that has no picture, so that code is
   * not drawn again.
   */
  private final Map<String, Symbol> symbols = new HashMap<String, Symbol>();

  /**
   * @param dictionaryType
   *          The dictionary type label, e.g. "Mil2525C".
   * @param groupLayerID
   *          The ID of the group layer that holds the message layers.
   * @param addGraphicsLayerCallbackHandle
   *          The group layer's add-graphics-layer callback handle.
   * @param dictionaryFolder
   *          The folder holding the dictionary. Without the dictionary no message is processed.
   */
  public MessageProcessorInternal(String dictionaryType, long groupLayerID,
      long addGraphicsLayerCallbackHandle, String dictionaryFolder) {
    this.groupLayerID = groupLayerID;
    this.addGraphicsLayerCallbackHandle = addGraphicsLayerCallbackHandle;
    // The label must equal a type's toString exactly. If no type matches, dictionary stays null.
    for (SymbolDictionary$DictionaryType type : SymbolDictionary$DictionaryType.values()) {
      if (type.toString().equals(dictionaryType)) {
        try {
          dictionary = new SymbolDictionary(type, dictionaryFolder);
        }
        catch (FileNotFoundException e) {
          Log.w(LOG_TAG, "No symbol dictionary: " + e.getMessage());
        }
      }
    }
    // The native list is asked for only when the dictionary loaded.
    String[] types = dictionary == null ? null : nativeGetMessageTypes(dictionaryType, dictionaryFolder);
    messageTypes = types != null ? types : new String[0];
  }

  /**
   * Returns true when the message changed or named a held graphic. A null message or ID, a remove
   * or highlight for an unknown ID, any other unknown action, an unsupported type, or a geometry
   * that cannot be placed all return false and leave the state as it was.
   */
  public synchronized boolean processMessage(Message message) {
    String id = message == null ? null : message.getID();
    if (id == null) {
      return false;
    }
    Entry entry = entries.get(id);
    // The action is read from the new message alone, so an action carried in the held properties
    // never decides what happens.
    String action = text(message.getProperty(MessageHelper.MESSAGE_ACTION_PROPERTY_NAME));

    if (MessageHelper.MESSAGE_ACTION_VALUE_REMOVE.equalsIgnoreCase(action)) {
      if (entry == null) {
        return false;
      }
      entry.layer.removeGraphic(entry.graphicID);
      entries.remove(id);
      return true;
    }
    if (MessageHelper.MESSAGE_ACTION_VALUE_HIGHLIGHT.equalsIgnoreCase(action)
        || MessageHelper.MESSAGE_ACTION_VALUE_UNHIGHLIGHT.equalsIgnoreCase(action)) {
      // A graphics layer keeps no selection, so highlighting is accepted for a known message only.
      return entry != null;
    }
    // A missing action counts as an update, just like the update value.
    if (action != null && !MessageHelper.MESSAGE_ACTION_VALUE_UPDATE.equalsIgnoreCase(action)) {
      return false;
    }

    // An update adds to the properties of the message already held for the ID.
    Message merged = entry == null ? new Message() : new Message(entry.message);
    merged.addProperties(message.getProperties());
    // The type comes from the merged properties, so an update that leaves out the type keeps the
    // layer it was first given.
    String type = text(merged.getProperty(MessageHelper.MESSAGE_TYPE_PROPERTY_NAME));
    GraphicsLayer layer = isSupported(type) ? layerFor(type) : null;
    if (layer == null) {
      return false;
    }

    Geometry geometry;
    // Geometry goes into the layer's spatial reference. A layer without one uses the default
    // message spatial reference.
    SpatialReference spatialReference = layer.getSpatialReference();
    if (spatialReference == null) {
      spatialReference = defaultMessageSpatialReference;
    }
    // Only the new message's control points move the graphic. For example, an update without them
    // keeps the graphic where it is and changes only its attributes and symbol.
    String controlPoints = text(message.getProperty(MessageHelper.MESSAGE_2525C_CONTROL_POINTS_PROPERTY_NAME));
    if (controlPoints != null) {
      try {
        // The points are read in the message's own spatial reference. A bad pair, a bad number or
        // a non-numeric _WKID throws a RuntimeException, which is caught below. For example,
        // "10,20" becomes Point(10,20) and is then projected.
        geometry = GeometryEngine.project(toGeometry(controlPoints), messageSpatialReference(message),
            spatialReference);
      }
      catch (RuntimeException e) {
        Log.w(LOG_TAG, "Message " + id + " has control points that cannot be placed: " + e);
        return false;
      }
    } else if (entry != null) {
      // The graphic stays where it is.
      geometry = entry.layer.getGraphic(entry.graphicID).getGeometry();
      // The recorded spatial reference of the kept geometry is carried over, not the new layer's.
      spatialReference = entry.spatialReference;
    } else {
      // A new ID without control points has nowhere to be drawn.
      return false;
    }

    // The attributes are the merged properties, including the ID, which lets createMessageFrom
    // find the entry again. The symbol is null when the code is missing or has no picture.
    Graphic graphic = new Graphic(geometry,
        symbolFor(text(merged.getProperty(MESSAGE_SYMBOL_CODE_PROPERTY_NAME))),
        new LinkedHashMap<String, Object>(merged.getProperties()), null);
    // Same layer: the graphic is replaced in place and keeps its graphicID.
    if (entry != null && entry.layer == layer) {
      layer.updateGraphic(entry.graphicID, graphic);
    } else {
      if (entry != null) {
        // The type now maps to another layer, so the old graphic is removed before the new one is
        // added there.
        entry.layer.removeGraphic(entry.graphicID);
      } else {
        entry = new Entry();
        entries.put(id, entry);
      }
      entry.layer = layer;
      entry.graphicID = layer.addGraphic(graphic);
    }
    // Recorded only after the graphic is in place, for the next update of this ID.
    entry.message = merged;
    entry.spatialReference = spatialReference;
    return true;
  }

  /**
   * A message that would put the graphic where it is: its attributes, an update action and its
   * control points in the default message spatial reference. Null for a graphic without geometry.
   */
  public synchronized Message createMessageFrom(Graphic graphic) {
    if (graphic == null || graphic.getGeometry() == null) {
      return null;
    }
    // Case-insensitive keys, so attributes in any case are found by the ID lookup and replaced by
    // the puts and removes below.
    Map<String, Object> properties = new TreeMap<String, Object>(String.CASE_INSENSITIVE_ORDER);
    if (graphic.getAttributes() != null) {
      properties.putAll(graphic.getAttributes());
    }
    // A known ID gives the spatial reference that processMessage recorded for this geometry.
    // Otherwise the graphic's own is used, then the default.
    Entry entry = entries.get(text(properties.get(MessageHelper.MESSAGE_ID_PROPERTY_NAME)));
    SpatialReference spatialReference = entry != null ? entry.spatialReference
        : graphic.getSpatialReference() != null ? graphic.getSpatialReference() : defaultMessageSpatialReference;
    String controlPoints;
    try {
      // Projects into the default spatial reference. A failed projection, or a geometry with no
      // points or of another kind, yields null.
      controlPoints = toControlPoints(
          GeometryEngine.project(graphic.getGeometry(), spatialReference, defaultMessageSpatialReference));
    }
    catch (RuntimeException e) {
      return null;
    }
    if (controlPoints == null) {
      return null;
    }

    properties.put(MessageHelper.MESSAGE_ACTION_PROPERTY_NAME, MessageHelper.MESSAGE_ACTION_VALUE_UPDATE);
    properties.put(MessageHelper.MESSAGE_2525C_CONTROL_POINTS_PROPERTY_NAME, controlPoints);
    // Both spatial reference properties are cleared first, so the message names only the default.
    // A default with a positive ID is written as _WKID, and any other as _WKT.
    properties.remove(MessageHelper.MESSAGE_WKID_PROPERTY_NAME);
    properties.remove(MessageHelper.MESSAGE_WKT_PROPERTY_NAME);
    if (defaultMessageSpatialReference.getID() > 0) {
      properties.put(MessageHelper.MESSAGE_WKID_PROPERTY_NAME, Integer.valueOf(defaultMessageSpatialReference.getID()));
    } else {
      properties.put(MessageHelper.MESSAGE_WKT_PROPERTY_NAME, defaultMessageSpatialReference.getText());
    }
    Message message = new Message();
    message.setProperties(properties);
    return message;
  }

  /** The message for the graphic of the given message ID, or null for an unknown ID. */
  public synchronized Message createMessageFrom(String id) {
    // Goes through getGraphic, so the message shows the graphic as the layer holds it now.
    Graphic graphic = getGraphic(id);
    return graphic == null ? null : createMessageFrom(graphic);
  }

  public synchronized SpatialReference getDefaultMessageSpatialReference() {
    return defaultMessageSpatialReference;
  }

  /** Used for messages that name no spatial reference, and for messages made from graphics. */
  public synchronized void setDefaultMessageSpatialReference(SpatialReference spatialReference) {
    if (spatialReference != null) {
      defaultMessageSpatialReference = spatialReference;
    }
  }

  /** The message types that the dictionary lists. */
  public String[] getMessageTypesSupported() {
    // A copy, so callers cannot change the list isSupported reads.
    return messageTypes.clone();
  }

  public synchronized Graphic getGraphic(String id) {
    Entry entry = id == null ? null : entries.get(id);
    return entry == null ? null : entry.layer.getGraphic(entry.graphicID);
  }

  /**
   * Case-insensitive. A null type is never supported, because equalsIgnoreCase(null) is false.
   */
  private boolean isSupported(String type) {
    for (String messageType : messageTypes) {
      if (messageType.equalsIgnoreCase(type)) {
        return true;
      }
    }
    return false;
  }

  /** The graphics layer of a message type, which the group layer adds on the first message of the type. */
  private GraphicsLayer layerFor(String type) {
    String name = type.toLowerCase();
    GraphicsLayer layer = layers.get(name);
    if (layer == null) {
      // The index is the number of layers already made, so layers follow the order in which their
      // types first arrived. For example, the third type asks for index 2.
      Layer added = nativeRequestGraphicsLayer(groupLayerID, addGraphicsLayerCallbackHandle, name, layers.size());
      // Nothing is cached on failure, so the next message of the type asks again.
      if (!(added instanceof GraphicsLayer)) {
        return null;
      }
      layer = (GraphicsLayer) added;
      layers.put(name, layer);
    }
    return layer;
  }

  /** "_WKID" (a number) or "_WKT" of the message, else the default message spatial reference. */
  private SpatialReference messageSpatialReference(Message message) {
    // _WKID wins over _WKT. It may be a Number or text such as " 3857 ", which is trimmed and
    // parsed. Text that is not a number throws NumberFormatException.
    Object wkid = message.getProperty(MessageHelper.MESSAGE_WKID_PROPERTY_NAME);
    if (wkid instanceof Number) {
      return SpatialReference.create(((Number) wkid).intValue());
    } else if (wkid != null) {
      return SpatialReference.create(Integer.parseInt(wkid.toString().trim()));
    }
    String wkt = text(message.getProperty(MessageHelper.MESSAGE_WKT_PROPERTY_NAME));
    return wkt != null ? SpatialReference.create(wkt) : defaultMessageSpatialReference;
  }

  /**
   * "x,y;x,y;..." gives a point for one pair, a polygon when the last pair closes on the first (at
   * least four pairs), and a polyline otherwise.
   */
  private static Geometry toGeometry(String controlPoints) {
    // For example, "0,0;10,0;10,10;0,0" has four pairs and closes, so it gives a polygon of three
    // vertices. "0,0;5,5;0,0" has only three pairs and gives a polyline. An empty string splits to
    // one empty pair and throws.
    List<Point> points = new ArrayList<Point>();
    for (String pair : controlPoints.split(";")) {
      String[] xy = pair.split(",");
      if (xy.length != 2) {
        throw new IllegalArgumentException("not an x,y pair: " + pair);
      }
      points.add(new Point(Double.parseDouble(xy[0].trim()), Double.parseDouble(xy[1].trim())));
    }
    int count = points.size();
    if (count == 1) {
      return points.get(0);
    }
    Point first = points.get(0), last = points.get(count - 1);
    boolean closed = count >= 4 && first.getX() == last.getX() && first.getY() == last.getY();
    MultiPath path = closed ? new Polygon() : new Polyline();
    path.startPath(first);
    // For a polygon the closing pair is skipped; closeAllPaths joins the last vertex back to the
    // first.
    for (int i = 1; i < (closed ? count - 1 : count); i++) {
      path.lineTo(points.get(i));
    }
    if (closed) {
      path.closeAllPaths();
    }
    return path;
  }

  /** The control points of a point, polyline, polygon (closed on its first point) or multipoint. */
  private static String toControlPoints(Geometry geometry) {
    List<Point> points = new ArrayList<Point>();
    if (geometry instanceof Point) {
      points.add((Point) geometry);
    } else if (geometry instanceof MultiPath) {
      MultiPath path = (MultiPath) geometry;
      for (int i = 0; i < path.getPointCount(); i++) {
        points.add(path.getPoint(i));
      }
      // The first point is repeated so that toGeometry reads the string back as a polygon. For
      // example, the triangle (0,0),(10,0),(10,10) gives "0.0,0.0;10.0,0.0;10.0,10.0;0.0,0.0".
      if (geometry instanceof Polygon && !points.isEmpty()) {
        points.add(points.get(0));
      }
    } else if (geometry instanceof MultiPoint) {
      MultiPoint multiPoint = (MultiPoint) geometry;
      for (int i = 0; i < multiPoint.getPointCount(); i++) {
        points.add(multiPoint.getPoint(i));
      }
    }
    // Other geometry kinds, and empty ones, give null, which createMessageFrom turns into no
    // message.
    if (points.isEmpty()) {
      return null;
    }
    StringBuilder controlPoints = new StringBuilder();
    for (Point point : points) {
      if (controlPoints.length() > 0) {
        controlPoints.append(';');
      }
      // Doubles are appended in Double.toString form, e.g. 10 as "10.0". This does not depend on
      // the locale and parses back with Double.parseDouble.
      controlPoints.append(point.getX()).append(',').append(point.getY());
    }
    return controlPoints.toString();
  }

  /** The picture of the dictionary symbol with the given code, or null when there is none. */
  private Symbol symbolFor(String code) {
    if (code == null || dictionary == null) {
      return null;
    }
    // Built once, on the first lookup, from every dictionary symbol. A later symbol whose SymbolID
    // matches an earlier one in upper case replaces it.
    if (symbolsByCode == null) {
      symbolsByCode = new HashMap<String, SymbolProperties>();
      List<SymbolProperties> all = dictionary.findSymbols();
      for (SymbolProperties properties : all != null ? all : new ArrayList<SymbolProperties>()) {
        String symbolCode = properties.getValues() == null ? null
            : properties.getValues().get(DICTIONARY_SYMBOL_CODE_NAME);
        if (symbolCode != null) {
          symbolsByCode.put(symbolCode.toUpperCase(), properties);
        }
      }
    }
    String key = code.toUpperCase();
    if (!symbols.containsKey(key)) {
      SymbolProperties properties = symbolsByCode.get(key);
      // A fresh bitmap for each new code. If the code is unknown, or getImage returns false, null
      // is cached.
      Bitmap image = Bitmap.createBitmap(SYMBOL_IMAGE_SIZE, SYMBOL_IMAGE_SIZE, Bitmap.Config.ARGB_8888);
      symbols.put(key, properties != null && properties.getImage(image)
          ? new PictureMarkerSymbol(new BitmapDrawable(null, image)) : null);
    }
    return symbols.get(key);
  }

  /**
   * Null stays null, so a missing property never becomes the text "null".
   */
  private static String text(Object value) {
    return value == null ? null : value.toString();
  }

  /** The message types that the dictionary of the given type in the given folder lists. */
  private static native String[] nativeGetMessageTypes(String dictionaryType, String dictionaryFolder);

  /**
   * Invokes the group layer's add-graphics-layer callback, which adds a layer of the given name at
   * the given index (or at the end), and returns the layer added.
   */
  private static native Layer nativeRequestGraphicsLayer(long groupLayerID, long callbackHandle, String layerName,
      int index);
}

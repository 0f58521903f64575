package com.esri.core.symbol.advanced;

import com.esri.core.geometry.Point;

import java.util.List;
import java.util.Map;

/**
 * Helper class with functions to create the supported messages.
 */
public class MessageHelper {
  public static final String MESSAGE_ACTION_VALUE_REMOVE = "remove";
  public static final String MESSAGE_ACTION_VALUE_UNHIGHLIGHT = "un-select";
  public static final String MESSAGE_ACTION_VALUE_HIGHLIGHT = "select";
  public static final String MESSAGE_ACTION_VALUE_UPDATE = "update";

  public static final String MESSAGE_ACTION_PROPERTY_NAME = "_Action";
  /**
   * Message.setID stores the ID under its own "_id" key, not under this one.
   */
  public static final String MESSAGE_ID_PROPERTY_NAME = "_ID";
  public static final String MESSAGE_TYPE_PROPERTY_NAME = "_Type";
  public static final String MESSAGE_WKT_PROPERTY_NAME = "_WKT";
  public static final String MESSAGE_WKID_PROPERTY_NAME = "_WKID";
  public static final String MESSAGE_2525C_CONTROL_POINTS_PROPERTY_NAME = "_Control_Points";

  // Creates a message with the given ID and, if present, the given type.
  private static Message createMessage(String id, String type) {
    Message message = new Message();

    message.setID(id);

    if (type != null) {
      message.setProperty(MESSAGE_TYPE_PROPERTY_NAME, type);
    }

    return message;
  }

  /**
   * Creates a highlight message.
   * 
   * @param mid
   *          The object identifier representing the object on the map.
   * @param mtype
   *          The type of message. It must match the dictionary type.
   * @param doHighlight
   *          A flag that if set will cause the message target to be highlighted otherwise the target will be
   *          unhighlighted.
   * 
   * @return The message ready to be consumed.
   */
  public static Message create2525CHighlightMessage(String mid, String mtype, boolean doHighlight) {
    // Exactly one action is set, "select" or "un-select", chosen by the flag.
    Message message = createMessage(mid, mtype);

    if (doHighlight) {
      message.setProperty(MESSAGE_ACTION_PROPERTY_NAME, MESSAGE_ACTION_VALUE_HIGHLIGHT);
    } else {
      message.setProperty(MESSAGE_ACTION_PROPERTY_NAME, MESSAGE_ACTION_VALUE_UNHIGHLIGHT);
    }

    return message;
  }

  /**
   * Creates a remove message.
   * 
   * @param mid
   *          The object identifier representing the object on the map.
   * @param mtype
   *          The type of message. It must match the dictionary type.
   * 
   * @return The message ready to be consumed.
   */
  public static Message create2525CRemoveMessage(String mid, String mtype /* @Nullable */) {
    // The type may be null, in which case no type property is added.
    Message message = createMessage(mid, mtype);

    message.setProperty(MESSAGE_ACTION_PROPERTY_NAME, MESSAGE_ACTION_VALUE_REMOVE);

    return message;
  }

  /**
   * Creates an update message.
   * 
   * @param mid
   *          The object identifier representing the object on the map.
   * @param mtype
   *          The type of message. It must match the dictionary type.
   * @param points
   *          The control points of the message.
   * @param properties
   *          Generic properties name-value pairs.
   * 
   * @return The message ready to be consumed.
   */
  public static Message create2525CUpdateMessage(String mid, String mtype, List<Point> points,
      Map<String, Object> properties) {
    Message message = createMessage(mid, mtype);

    message.setProperty(MESSAGE_ACTION_PROPERTY_NAME, MESSAGE_ACTION_VALUE_UPDATE);

    // Control points are encoded as "x,y" pairs joined by ";" with no trailing separator. For
    // example, (1,2),(3,4) becomes "1.0,2.0;3.0,4.0". An empty list gives "".
    StringBuilder cpointsSb = new StringBuilder();

    int i = 0;
    for (Point point : points) {
      cpointsSb.append(point.getX());
      cpointsSb.append(",");
      cpointsSb.append(point.getY());
      if (i < points.size() - 1) {
        cpointsSb.append(";");
      }
      i++;
    }

    String stringPoints = cpointsSb.toString();

    message.setProperty(MESSAGE_2525C_CONTROL_POINTS_PROPERTY_NAME, stringPoints);

    // Caller properties go in last, so they can overwrite the action, the type, the control points
    // or the ID.
    message.addProperties(properties);

    return message;
  }

  /**
   * Creates an update message.
   * 
   * @param mid
   *          The object identifier representing the object on the map.
   * @param name
   *          The name of property.
   * @param value
   *          The value of property.
   * 
   * @return The message ready to be consumed.
   */
  public static Message create2525CUpdateMessage(String mid, String name, Object value) {
    // No type and no action are set. Only the ID and the one named property are stored.
    Message message = createMessage(mid, null);

    // A name equal to the ID key replaces the ID just set.
    message.setProperty(name, value);

    return message;
  }

  /**
   * Creates an update message.
   * 
   * @param mid
   *          The object identifier representing the object on the map.
   * @param properties
   *          The properties of the message.
   * 
   * @return The message ready to be consumed.
   */
  public static Message create2525CUpdateMessage(String mid, Map<String, Object> properties) {
    Message message = createMessage(mid, null);

    // Properties go in after the ID, so they can replace it.
    message.addProperties(properties);

    return message;
  }

  /**
   * Creates an update message.
   * 
   * @param mid
   *          The object identifier representing the object on the map.
   * @param mtype
   *          The type of message. It must match the dictionary type.
   * @param points
   *          The control points of the message.
   * @param properties
   *          Generic properties name- value pairs.
   * @param wkid
   *          The well-known ID representing a spatial reference. This value must match the spatial reference specified
   *          by the control points.
   * 
   * @return The message ready to be consumed.
   */
  public static Message create2525CUpdateMessage(String mid, String mtype,
      List<Point> points, Map<String, Object> properties, int wkid) {
    Message message = create2525CUpdateMessage(mid, mtype, points, properties);

    // Stored as an Integer object, not as text.
    message.setProperty(MESSAGE_WKID_PROPERTY_NAME, new Integer(wkid));

    return message;
  }
  
  /**
   * Creates an update message.
   * 
   * @param mid
   *          The object identifier representing the object on the map.
   * @param mtype
   *          The type of message. It must match the dictionary type.
   * @param points
   *          The control points of the message.
   * @param properties
   *          Generic properties name- value pairs.
   * @param wkt
   *          Text representing the spatial reference of the control points included in the update message.
   * 
   * @return The message ready to be consumed.
   * 
   */
  public static Message create2525CUpdateMessage(String mid, String mtype,
      List<Point> points, Map<String, Object> properties, /* @Nullable */String wkt) {
    Message message = create2525CUpdateMessage(mid, mtype, points, properties);

    message.setProperty(MESSAGE_WKT_PROPERTY_NAME, wkt);

    return message;
  }
}

package com.esri.core.symbol.advanced;

import com.esri.core.internal.util.JsonSupport;

import java.io.IOException;
import java.util.Collections;
import java.util.Map;
import java.util.TreeMap;

import org.codehaus.jackson.JsonParseException;
import org.codehaus.jackson.JsonParser;
import org.codehaus.jackson.JsonToken;

import unnamed.PropertyKeyComparator;

/**
 * Represents a message consumed by a {@link MessageProcessor}. See
 * {@link MessageProcessor#processMessage(Message message) processMessage} method.
 * <p>
 * This class abstracts the message. Internally it stores its properties as name-value pairs.
 */
public class Message {
  /**
   * Key order and key matching follow this comparator rather than String.equals, so every property
   * lookup depends on it.
   */
  private Map<String, Object> properties = new TreeMap<String, Object>(new PropertyKeyComparator(this, (byte) 0));

  /**
   * Creates an empty message.
   */
  public Message() {
  }

  /**
   * Creates a copy of the given message.
   * 
   * @param message
   *          The message to copy.
   */
  public Message(Message message) {
    // Shallow copy: both messages share the same value objects, but adding or removing keys on one
    // does not affect the other.
    this.properties.putAll(message.properties);
  }

  /**
   * Creates a message from a JSON object.
   * 
   * @param parser
   *          A JSON parser positioned on the opening curly brace of an object.
   */
  public Message(JsonParser parser) {

    // If the parser is not on an object start, the message stays empty. Parse errors are only
    // printed, so the message keeps whatever was read before the failure. Each value is stored as
    // its text, so numbers become strings.
    try {
      if (JsonSupport.isObjectStart(parser)) {
        while (parser.nextToken() != JsonToken.END_OBJECT) {
          String key = parser.getCurrentName();
          parser.nextToken();

          // Any casing of "_id" goes through setID, so the ID always lands under the exact key
          // "_id".
          if ("_id".equalsIgnoreCase(key)) {
            setID(parser.getText());
          } else {
            setProperty(key, parser.getText());
          }
        }
      }
    }
    catch (JsonParseException e) {
      e.printStackTrace();
    }
    catch (IOException e) {
      e.printStackTrace();
    }
    catch (Exception e) {
      e.printStackTrace();
    }
  }

  // The ID is stored as a regular property under this key.
  private static final String MESSAGE_ID_PROPERTY_NAME = "_id";

  /**
   * Gets the message ID.
   * 
   * @return The message ID.
   */
  public String getID() {
    Object identifier = properties.get(MESSAGE_ID_PROPERTY_NAME);

    // Any stored type is returned through toString(). The result is null when no ID was set.
    return identifier != null ? identifier.toString() : null;
  }

  /**
   * Sets the message ID.
   * 
   * @param id
   *          The new ID to be associated to this message.
   */
  public void setID(String id) {
    properties.put(MESSAGE_ID_PROPERTY_NAME, id);
  }

  /**
   * Gets an unmodifiable view of all the properties in this message.
   * 
   * @return All the properties associated with this message.
   */
  public Map<String, Object> getProperties() {
    // This is a read-only view, not a snapshot. Later setter calls show through it.
    return Collections.unmodifiableMap(properties);
  }

  /**
   * Sets all the properties in this message.
   * 
   * @param properties
   *          All the properties to be associated with this message.
   * 
   */
  public void setProperties(Map<String, Object> properties) {
    // Clearing happens before the copy, so a null argument throws only after the message is
    // already emptied.
    this.properties.clear();
    this.properties.putAll(properties);
  }

  /**
   * Adds the given properties to the existing properties held by this message.
   * 
   * @param properties
   *          The properties to be added to this message.
   * 
   */
  public void addProperties(Map<String, Object> properties) {
    // Existing keys are overwritten, including the ID if the map holds the ID key.
    this.properties.putAll(properties);
  }

  /**
   * Gets the property specified by the key.
   * 
   * @param key
   *          The property name.
   * @return The property.
   * 
   */
  public Object getProperty(String key) {
    return properties.get(key);
  }

  /**
   * Sets the property specified by the key and value.
   * 
   * @param key
   *          The property name.
   * @param value
   *          The property value.
   * 
   */
  public void setProperty(String key, Object value) {
    properties.put(key, value);
  }

  @Override
  public String toString() {
    return "Message [mID=" + properties.get(MESSAGE_ID_PROPERTY_NAME) + ", mProperties=" + properties + "]";
  }

}

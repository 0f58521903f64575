package com.esri.core.symbol.advanced;

import com.esri.android.io.IoHelper;
import com.esri.android.map.GroupLayer;
import com.esri.core.geometry.SpatialReference;
import com.esri.core.internal.symbol.advanced.MessageProcessorInternal;
import com.esri.core.map.Graphic;

import java.io.FileNotFoundException;

/**
 * The MessageProcessor is the main class to consume, mediate and direct messages that are formatted using the
 * symbol dictionary.
 */
public class MessageProcessor {
  /**
   * SymbolDictionary's one-argument constructor uses this folder too.
   */
  protected static final String DEFAULT_DICTIONARY_FOLDER = "/sdcard/ArcGIS/SymbolDictionary/";


  static {
    // Runs once when the class loads, before any instance exists.
    IoHelper.initialize();
  }

  /**
   * Created lazily by getSymbolDictionary, not in the constructors.
   */
  private SymbolDictionary dictionary;
  private SymbolDictionary$DictionaryType dictionaryType;
  private String dictionaryFolder;
  private MessageProcessorInternal internal;

  /**
   * Initializes an instance of the MessageProcessor class using the default dictionary folder.
   * 
   * @param dictionaryType
   *          The type of dictionary.
   * @param groupLayer
   *          The GroupLayer that will hold all the messages consumed by this instance.
   */
  public MessageProcessor(SymbolDictionary$DictionaryType dictionaryType, GroupLayer groupLayer) {
    this(dictionaryType, groupLayer, DEFAULT_DICTIONARY_FOLDER);
  }

  /**
   * This overload makes a MessageGroupLayer argument resolve to the checking constructor instead
   * of the GroupLayer one.
   */
  public MessageProcessor(SymbolDictionary$DictionaryType dictionaryType, MessageGroupLayer groupLayer) {
    this(dictionaryType, groupLayer, DEFAULT_DICTIONARY_FOLDER);
  }

  /**
   * 
   * Initializes an instance of the MessageProcessor class.
   * 
   * @param dictionaryType
   *          The type of dictionary.
   * @param messageGroupLayer
   *          The GroupLayer that will hold all the messages consumed by this instance.
   * @param dictionaryFolder
   *          The full path to the dictionary folder.
   */
  public MessageProcessor(SymbolDictionary$DictionaryType dictionaryType, GroupLayer messageGroupLayer,
      String dictionaryFolder) {
    // There is no null check here. A null layer or dictionary type fails with a
    // NullPointerException. The type is passed by its label, e.g. "Mil2525C".
    internal = new MessageProcessorInternal(dictionaryType.toString(), messageGroupLayer.getID(),
        messageGroupLayer.getAddGraphicsLayerRequestCallbackHandle(), dictionaryFolder);
    this.dictionaryFolder = dictionaryFolder;
    this.dictionaryType = dictionaryType;
  }

  /**
   * Initializes an instance of the MessageProcessor class.
   * 
   * @param dictionaryType
   *          The type of dictionary.
   * @param messageGroupLayer
   *          The MessageGroupLayer that will hold all the messages consumed by this instance.
   * @param dictionaryFolder
   *          The full path to the dictionary folder.
   */
  public MessageProcessor(SymbolDictionary$DictionaryType dictionaryType, MessageGroupLayer messageGroupLayer,
      String dictionaryFolder) {

    // Layers built with a dictionary type already created their own processor, so binding a second
    // one is rejected. Layers built with the no-argument constructor pass this check.
    if (messageGroupLayer == null) {
      throw new IllegalArgumentException("MessageGroupLayer cannot be null");
    } else if (messageGroupLayer.getMessageProcessor() != null) {
      throw new IllegalArgumentException(
          "MessageGroupLayer already has the MessageProccesor bound to it");
    }

    internal = new MessageProcessorInternal(dictionaryType.toString(), messageGroupLayer.getID(),
        messageGroupLayer.getAddGraphicsLayerRequestCallbackHandle(), dictionaryFolder);
    this.dictionaryFolder = dictionaryFolder;
    this.dictionaryType = dictionaryType;
  }

  /**
   * Gets a SymbolDictionary instance associated to this MessageProcessor.
   * 
   * @return The SymbolDictionary instance.
   */
  public SymbolDictionary getSymbolDictionary() {
    // If the dictionary file is missing, this returns null. Every later call tries the lookup
    // again.
    if (dictionary == null) {
      try {
        dictionary = new SymbolDictionary(dictionaryType, dictionaryFolder);
      }
      catch (FileNotFoundException e) {
        e.printStackTrace();
      }
    }

    return dictionary;
  }

  /**
   * Consumes and processes messages.
   * 
   * @param message
   *          The message to be consumed and processed. This can be any implementation or extension of the Message class.
   * 
   * @return TRUE if the message was successfully consumed.
   */
  public boolean processMessage(Message message) {
    // The result comes straight from the internal processor.
    return internal.processMessage(message);
  }

  /**
   * Returns a new message created from a graphic.
   * 
   * @param graphic
   *          The graphic from which a new message is to be created.
   * 
   * @return The new message created from a graphic, or NULL if the message could not be created.
   */
  public Message createMessageFrom(Graphic graphic) {
    return internal.createMessageFrom(graphic);
  }

  /**
   * Returns a new message created from the given string.
   * 
   * @param messageID
   *          The string from which a new message is to be created.
   * 
   * @return The new message, or null if the message could not be created.
   */
  public Message createMessageFrom(String messageID) {
    return internal.createMessageFrom(messageID);
  }

  /**
   * Gets the default spatial reference for the converted messages.
   * 
   * @return The default spatial reference for the converted messages.
   * 
   */
  public SpatialReference getDefaultMessageSpatialReference() {
    return internal.getDefaultMessageSpatialReference();
  }

  /**
   * Sets the spatial reference in which to convert messages by default.
   * 
   * @param spatialReference
   *          The default spatial reference in which to convert messages.
   * 
   */
  public void setDefaultMessageSpatialReference(SpatialReference spatialReference) {
    internal.setDefaultMessageSpatialReference(spatialReference);
  }

  /**
   * Gets the dictionary type associated to this MessageProcessor.
   * 
   * @return The dictionary type associated to this MessageProcessor.
   */
  public SymbolDictionary$DictionaryType getDictionaryType() {
    // Returns the type given at construction. It is not read back from the dictionary.
    return dictionaryType;
  }

  /**
   * Lists the message types supported by this MessageProcessor.
   * 
   * @return A collection of strings of the message types that are currently supported.
   */
  public String[] getMessageTypesSupported() {
    return internal.getMessageTypesSupported();
  }

  /**
   * Gets the graphic painted by a given message id.
   * 
   * @param id
   *          The message/graphic id.
   * 
   * @return A graphic with the specified ID or null.
   */
  public Graphic getGraphic(String id) {
    return internal.getGraphic(id);
  }
}

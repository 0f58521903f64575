package com.esri.core.symbol.advanced;

import com.esri.android.map.GroupLayer;

/**
 * Extends {@link GroupLayer} and creates a MessageProcessor bound to this layer.
 */
public class MessageGroupLayer extends GroupLayer {

  /**
   * Stays null when the no-argument constructor is used.
   */
  private MessageProcessor processor;

  /**
   * Creates an empty MessageGroupLayer.
   */
  public MessageGroupLayer() {
    super();
  }
  
  
  /**
   * Creates an empty MessageGroupLayer using the specified dictionary type and the default dictionary folder.
   * 
   * @param dictionaryType
   *          The type of message dictionary (see {@link SymbolDictionary$DictionaryType}).
   */
  public MessageGroupLayer(SymbolDictionary$DictionaryType dictionaryType) {
    this(dictionaryType, MessageProcessor.DEFAULT_DICTIONARY_FOLDER);
  }

  /**
   * Creates an empty MessageGroupLayer using the specified dictionary type and the path to the dictionary folder.
   * 
   * @param dictionaryType
   *          The type of message dictionary (see {@link SymbolDictionary$DictionaryType}).
   * @param path
   *          The full path to the dictionary.
   */
  public MessageGroupLayer(SymbolDictionary$DictionaryType dictionaryType, String path) {
    super();
    // Passing this selects the MessageGroupLayer overload. That overload checks the layer's
    // processor while this field is still null, so the check passes.
    this.processor = new MessageProcessor(dictionaryType, this, path);
  }


  /**
   * Returns an instance of the MessageProcessor.
   * 
   * @return The instance of a MessageProcessor.
   */
  public MessageProcessor getMessageProcessor() {
    return processor;
  }
}

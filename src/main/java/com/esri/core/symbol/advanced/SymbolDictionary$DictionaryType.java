package com.esri.core.symbol.advanced;

/**
 * The type of symbol dictionary.
 */
public enum SymbolDictionary$DictionaryType {

  /**
   * The Mil2525C dictionary type.
   */
  MIL2525C("Mil2525C");

  SymbolDictionary$DictionaryType(String label) {
    this.label = label;
  }

  String label;

  @Override
  public final String toString() {
    // This label feeds both the dictionary file name and every native call.
    return this.label;
  }
}

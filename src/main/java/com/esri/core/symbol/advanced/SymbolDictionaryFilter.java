package com.esri.core.symbol.advanced;

/**
 * <p>
 * Class for working with dictionary filters and values. Filter names are obtained from the symbol dictionary.
 * </p>
 * 
 * @deprecated use SymbolDictionary.findSymbols() instead
 */
@Deprecated
public class SymbolDictionaryFilter {

  /** The filter name. */
  private String name;

  /** The filter value. */
  private String value;

  /**
   * Retrieve filter name.
   * 
   * @return The filter name.
   */
  public String getName() {
    return name;
  }

  /**
   * Set the filter name.
   * 
   * @param name
   *          The filter name to set.
   */
  public void setName(String name) {
    this.name = name;
  }

  /**
   * Retrieve filter value.
   * 
   * @return The filter value.
   */
  public String getValue() {
    return value;
  }

  /**
   * Set the filter value.
   * 
   * @param value
   *          The filter value to set.
   */
  public void setValue(String value) {
    this.value = value;
  }

  @Override
  public int hashCode() {
    // Uses the same fields as equals, null-safe, so equal filters hash alike. Changing name or
    // value after insertion into a hashed collection breaks lookup.
    final int prime = 31;
    int result = 1;
    result = prime * result + ((name == null) ? 0 : name.hashCode());
    result = prime * result + ((value == null) ? 0 : value.hashCode());
    return result;
  }

  @Override
  public boolean equals(Object obj) {
    if (this == obj)
      return true;
    if (obj == null)
      return false;
    // Uses exact class comparison, so a subclass instance never equals a base instance.
    if (getClass() != obj.getClass())
      return false;
    SymbolDictionaryFilter other = (SymbolDictionaryFilter) obj;
    if (name == null) {
      if (other.name != null)
        return false;
    } else if (!name.equals(other.name))
      return false;
    if (value == null) {
      if (other.value != null)
        return false;
    } else if (!value.equals(other.value))
      return false;
    return true;
  }

}

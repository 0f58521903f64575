package com.esri.core.symbol.advanced;

import java.util.ArrayList;
import java.util.List;

/**
 * <p>
 * Class for working with dictionary search queries. Use it to find one or more symbols in a dictionary. Filters specify
 * the properties of the symbols returned by the query.
 * </p>
 * 
 * @deprecated use SymbolDictionary.findSymbols() instead
 */
@Deprecated
public class SymbolDictionaryQuery {

  /** The filters associated with the query. */
  private ArrayList<SymbolDictionaryFilter> filters;

  /** The keywords associated with the query. */
  private ArrayList<String> keywords;

  /** Creates a query. */
  public SymbolDictionaryQuery() {
      filters = new ArrayList<SymbolDictionaryFilter>();
      keywords = new ArrayList<String>();
  }

  /**
   * Adds a filter to the query.
   * 
   * @param filter
   *          Filter object to add.
   */
  public void addFilter(SymbolDictionaryFilter filter) {
    // Filters without a name are dropped silently. A null value is accepted here but ignored by
    // getSymbolNames.
    if (filter != null && filter.getName() != null) {
      filters.add(filter);
    }
  }

  /**
   * Adds a keyword to the query.
   * 
   * @param keyword
   *          Keyword string to add.
   */
  public void addKeyword(String keyword) {
    // Null keywords are ignored, while duplicates are kept.
    if (keyword != null) {
      keywords.add(keyword);
    }
  }

  /** Clears the query of all filters and keywords. */
  public void clear() {
    filters.clear();
    keywords.clear();
  }

  /**
   * Returns a list of the filters to the query.
   * 
   * @return List of SymbolDictionaryFilter objects.
   */
  public List<SymbolDictionaryFilter> getFilters() {
    // A new list is returned, so changing it leaves the query unchanged. The filter objects
    // themselves are shared.
    return new ArrayList<SymbolDictionaryFilter>(filters);
  }

  /**
   * Returns a list of the keywords to the query.
   * 
   * @return List of keyword objects.
   */
  public List<String> getKeywords() {
    return new ArrayList<String>(keywords);
  }

  /**
   * Removes a filter to the query.
   * 
   * @param filter
   *          Filter object to remove.
   */
  public void removeFilter(SymbolDictionaryFilter filter) {
    // Removes the first filter equal by name and value, not only the same instance.
    filters.remove(filter);
  }

  /**
   * Removes a keyword from the query.
   * 
   * @param keyword
   *          Keyword object to remove.
   */
  public void removeKeyword(String keyword) {
    // Only the first matching occurrence is removed.
    keywords.remove(keyword);
  }
}

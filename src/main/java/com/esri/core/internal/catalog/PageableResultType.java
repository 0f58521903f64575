/*
 * Lets ResultCursor fill results from JSON, keep those the filter accepts, and order them.
 */
package com.esri.core.internal.catalog;

import java.io.IOException;

import org.codehaus.jackson.JsonParser;

import unnamed.ItemTypeFilter;

public interface PageableResultType
{
  boolean fromJson(JsonParser p, ItemTypeFilter filter, Catalog catalog) throws IOException;
  <T extends PageableResultType> int compare(T item);
}

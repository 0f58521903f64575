/*
 * Wraps a native symbol dictionary through a handle. The constructor opens the dictionary from the
 * type label and the folder path, then reads its JSON metadata into the keyword list and the
 * filter map. findSymbols writes the keyword and filter criteria as a JSON query string and passes
 * it with the handle to the native search. Each name it returns is wrapped in a SymbolProperties
 * bound back to this object, which later calls getSymbolProperties and getSymbolImage by type
 * label and symbol name. The handle is released in finalize.
 */
package com.esri.core.symbol.advanced;

import android.graphics.Bitmap;
import android.util.Log;

import com.esri.core.internal.util.JsonSupport;

import java.io.IOException;
import java.io.StringWriter;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.codehaus.jackson.JsonGenerator;
import org.codehaus.jackson.JsonParser;
import org.codehaus.jackson.JsonToken;

class SymbolDictionaryImpl {
  private SymbolDictionary$DictionaryType dictionaryType;
  private List<String> keywords;
  private Map<String, List<String>> filters;
  /**
   * Package-visible so SymbolDictionary can copy it; SymbolDictionary's own query methods return
   * null while it is zero.
   */
  long handle;

  public SymbolDictionaryImpl(SymbolDictionary$DictionaryType dictionaryType,
      String dictionaryPath) {
    keywords = new ArrayList<String>();
    filters = new HashMap<String, List<String>>();
    this.dictionaryType = dictionaryType;

    handle = nativeCreateDictionary(this.dictionaryType.toString(),
        dictionaryPath);

    // Metadata failures are only logged, which leaves keywords and filters empty or partly filled,
    // but the handle is kept for searches.
    try {
      JsonParser parser = JsonSupport.createParser(
          nativeGetMetadata(handle));

      parseMetadata(parser);
    }
    catch (Exception e) {
      Log.w(LOG_TAG, "Symbol dictionary fails to retrieve meta daya" + e);
    }

  }

  /**
   * Returns the list held by this object rather than a copy, so changes made by a caller show up
   * in later calls.
   */
  public final List<String> getKeywords() {
    return keywords;
  }

  public final Map<String, List<String>> getFilters() {
    return filters;
  }

  final String getSymbolProperties(String symbolID) {
    return nativeGetSymbolProperties(dictionaryType.toString(),
        symbolID);
  }

  public final List<SymbolProperties> findSymbols(List<String> keywordFilter,
      Map<String, List<String>> propertiesFilter) {
    StringWriter queryWriter = new StringWriter();

    try {
      JsonGenerator jgen = JsonSupport.createGenerator(queryWriter);
      jgen.writeStartObject();
      jgen.writeArrayFieldStart("keywords");
      if (keywordFilter != null) {
        for (String keyword : keywordFilter) {
          jgen.writeString(keyword);
        }
      }
      jgen.writeEndArray();

      // Each filter value becomes its own one-member object, so {"a":["x","y"]} is written as
      // "filters":[{"a":"x"},{"a":"y"}]. Null criteria give empty arrays.
      jgen.writeArrayFieldStart("filters");
      if (propertiesFilter != null) {
        for (Map.Entry<String, List<String>> entry : propertiesFilter.entrySet()) {
          for (String value : entry.getValue()) {
            jgen.writeStartObject();
            jgen.writeStringField(entry.getKey(), value);
            jgen.writeEndObject();
          }
        }
      }
      jgen.writeEndArray();

      jgen.writeEndObject();
      jgen.close();
    }
    catch (IOException e) {
      // A write failure gives null, the same result as finding nothing.
      return null;
    }

    List<SymbolProperties> symbols = new ArrayList<SymbolProperties>();

    String[] result = nativeFindSymbols(handle,
        queryWriter.toString());

    // No match gives null rather than an empty list, so callers must check for null.
    if (result == null || result.length == 0) {
      return null;
    }

    for (String symbolName : result) {
      symbols.add(new SymbolProperties(symbolName, this));
    }

    return symbols;

  }

  @Override
  protected void finalize() throws Throwable {
    super.finalize();

    // A zero handle is skipped because no native dictionary stands behind it.
    if (handle != 0) {
      nativeReleaseDictionary(handle);
    }
  }

  private native String nativeGetMetadata(long handle);

  private native String[] nativeFindSymbols(long handle,
      String query);

  private native String nativeGetSymbolProperties(String dictionaryType,
      String symbolID);

  private static native long nativeCreateDictionary(
      String dictionaryType, String path);

  private static native void nativeReleaseDictionary(long handle);

  private static final String LOG_TAG = "SymbolDictionary";

  // Reads the "filters" and "keywords" members of the dictionary metadata.
  private void parseMetadata(JsonParser parser)
      throws IOException {
    if (parser == null || !JsonSupport.isObjectStart(parser)) {
      return;
    }

    while (parser.nextToken() != JsonToken.END_OBJECT) {
      String name = parser.getCurrentName();

      parser.nextToken();

      if ("filters".equals(name)) {
        if (parser.getCurrentToken() == JsonToken.START_ARRAY) {
          // Each element is read as an object with one member: the steps below move to the member
          // name, then to its value array, then to the object's closing brace. For example,
          // [{"a":["x","y"]}] puts a=[x, y]. A repeated name replaces the earlier values.
          while (parser.nextToken() != JsonToken.END_ARRAY) {

            parser.nextToken();
            String filterName = parser.getCurrentName();

            List<String> values = new ArrayList<String>();

            parser.nextToken();

            if (parser.getCurrentToken() == JsonToken.START_ARRAY) {
              while (parser.nextToken() != JsonToken.END_ARRAY) {
                values.add(parser.getText());
              }
            }

            filters.put(filterName, values);

            parser.nextToken();
          }
        }
      } else if ("keywords".equals(name)) {
        if (parser.getCurrentToken() == JsonToken.START_ARRAY) {
          while (parser.nextToken() != JsonToken.END_ARRAY) {
            keywords.add(parser.getText());
          }
        }
      } else {
        // Other members, including nested objects and arrays, are skipped whole so the loop stays
        // at the top level.
        parser.skipChildren();
      }
    }

  }

  final boolean getSymbolImage(String symbolID, Bitmap bitmap) {
    return nativeGetSymbolImage(dictionaryType.toString(), symbolID, bitmap);
  }

  private static native boolean nativeGetSymbolImage(
      String dictionaryType, String symbolID, Bitmap bitmap);
}

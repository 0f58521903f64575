/*
 * Describes one symbol found by SymbolDictionaryImpl.findSymbols. It keeps the symbol name and the
 * dictionary, and loads keywords and values lazily from that symbol's JSON. A single parse fills
 * both fields; getImage passes straight through to the dictionary.
 */
package com.esri.core.symbol.advanced;

import android.graphics.Bitmap;

import com.esri.core.internal.util.JsonSupport;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.codehaus.jackson.JsonParser;
import org.codehaus.jackson.JsonToken;

public class SymbolProperties {
  private String name;
  private SymbolDictionaryImpl impl;
  private ArrayList<String> keywords;
  private HashMap<String, String> values;

  SymbolProperties(String name, SymbolDictionaryImpl impl) {
    this.name = name;
    this.impl = impl;
  }

  public String getName() {
    return name;
  }

  public List<String> getKeywords() {
    // If the JSON has no "keywords" member, the field stays null, so every call parses again and
    // returns null.
    if (keywords == null) {
      try {
        loadProperties();
      }
      catch (Exception e) {
        e.printStackTrace();
      }
    }

    return keywords;
  }

  public Map<String, String> getValues() {
    if (values == null) {
      try {
        loadProperties();
      }
      catch (IOException e) {
        e.printStackTrace();
      }
      catch (Exception e) {
        e.printStackTrace();
      }
    }

    return values;
  }

  public boolean getImage(Bitmap bitmap) {
    return impl.getSymbolImage(name, bitmap);
  }

  @Override
  public String toString() {
    return getName();
  }

  // Reads the "values" and "keywords" members of the symbol's JSON properties.
  private void loadProperties() throws IOException {
    JsonParser parser = JsonSupport.createParser(impl.getSymbolProperties(name));

    if (parser == null || !JsonSupport.isObjectStart(parser)) {
      return;
    }

    while (parser.nextToken() != JsonToken.END_OBJECT) {
      // This local shadows the field, so from here on name is the JSON member name.
      String name = parser.getCurrentName();
      parser.nextToken();
      if ("values".equals(name)) {
        if (parser.getCurrentToken() == JsonToken.START_ARRAY) {
          values = new HashMap<String, String>();
          // The members of every object in the array are merged into one map, a later duplicate
          // key replacing an earlier one. For example, [{"a":"1"},{"b":"2"}] gives {a=1, b=2}.
          while (parser.nextToken() != JsonToken.END_ARRAY) {
            if (parser.getCurrentToken() == JsonToken.START_OBJECT) {
              while (parser.nextToken() != JsonToken.END_OBJECT) {
                String key = parser.getCurrentName();
                parser.nextToken();
                values.put(key, parser.getText());
              }
            }

          }
        }

      } else if ("keywords".equals(name)) {
        keywords = new ArrayList<String>();
        // Keywords arrive as one ";"-separated string, so "a;b" gives [a, b], and an empty string
        // gives one empty keyword.
        String[] keywordArray = parser.getText().split(";");
        for (String keyword : keywordArray) {
          keywords.add(keyword);
        }
      } else {
        parser.skipChildren();
      }
    }

    if (!parser.isClosed()) {
      parser.close();
    }

  }
}

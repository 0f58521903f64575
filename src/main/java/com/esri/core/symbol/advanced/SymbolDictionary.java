package com.esri.core.symbol.advanced;

import android.graphics.Bitmap;
import android.util.Log;

import com.esri.android.io.IoHelper;

import java.io.File;
import java.io.FileNotFoundException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * <p>
 * Class for accessing a dictionary. A dictionary contains a set of symbols. Each symbol has a set of properties
 * which can be given values to generate symbols within a given symbol style. A symbol dictionary can be queried to
 * obtain names and properties of the symbols it stores, and its keywords and filters can be used to find symbols.
 * </p>
 * 
 */
public class SymbolDictionary {

  private SymbolDictionaryImpl impl;

  private SymbolDictionary$DictionaryType dictionaryType;

  /**
   * Zero means no native dictionary. The older query methods then return null.
   */
  private long handle = 0;

  /**
   * Keys keep the order the native layer returns. A null value means that filter's values are not
   * loaded yet.
   */
  private LinkedHashMap<String, ArrayList<String>> filterCache = null;
  private ArrayList<String> filterNames = null;

  static {
    IoHelper.initialize();
  }

  private static final String LOG_TAG = "SymbolDictionary";

  /**
   * Creates a dictionary instance using the specified dictionary and the path to the folder containing the dictionary.
   * 
   * @param dictionaryType
   *          The format of symbol in the dictionary, {@link SymbolDictionary$DictionaryType}
   * @param path
   *          The full path to the folder containing the specified dictionary type.
   * @throws FileNotFoundException
   *           Thrown when the path is empty or the dictionary file does not exist in it.
   */
  public SymbolDictionary(SymbolDictionary$DictionaryType dictionaryType, String path)
      throws FileNotFoundException {
    // Null, empty and whitespace-only paths are all rejected before any file access.
    if (path == null || path.trim().equals("")) {
      throw new FileNotFoundException(
          "A complete path to the dictionary file must be provided.");
    }

    this.dictionaryType = dictionaryType;

    // The file name is the type label plus ".dat". For MIL2525C this is "Mil2525C.dat" inside the
    // given folder.
    File dictionaryLocation = new File(path, this.dictionaryType.toString() + ".dat");

    if (!dictionaryLocation.exists()) {
      Log.d("GLMapCore",
          "Dictionary location = " + dictionaryLocation.getAbsolutePath());
      throw new FileNotFoundException(
          "The dictionary could not be found at the location provided: "
              + path);
    }

    // The implementation receives the folder, not the file path.
    impl = new SymbolDictionaryImpl(dictionaryType, path);
    // The native handle is released by the implementation's finalizer, so it stays valid while
    // impl is referenced.
    handle = impl.handle;
  }

  /**
   * Creates a dictionary instance using a specified dictionary. The dictionary must be located in the default folder,
   * "/sdcard/ArcGIS/SymbolDictionary/".
   * 
   * @param dictionaryType
   *          The dictionary type to be consumed by this instance.
   * @throws FileNotFoundException
   *           Thrown when the dictionary type specified does not exist.
   */
  public SymbolDictionary(SymbolDictionary$DictionaryType dictionaryType)
      throws FileNotFoundException {
    this(dictionaryType, MessageProcessor.DEFAULT_DICTIONARY_FOLDER);
  }

  /**
   * Writes the symbol image for the specified symbol name to the given bitmap.
   * 
   * @param symbolName
   *          The name of the symbol, see {@link #getSymbolNames(SymbolDictionaryQuery) getSymbolNames}.
   * @param bitmap
   *          The writable bitmap to receive the image.
   * @return true if the image was installed.
   */
  public boolean getSymbolImage(String symbolName, Bitmap bitmap) {
    // Returns false when impl or the name is null, or when the native call fails. Only the native
    // failure is logged.
    boolean result = false;
    if (impl != null && symbolName != null) {
      if (!impl.getSymbolImage(symbolName, bitmap)) {
        Log.w(LOG_TAG,
            String.format(
                "The image for the symbol %1$s could not be retrieved.",
                symbolName));
      } else {
        result = true;
      }
    }

    return result;
  }

  /**
   * Returns the names of the filters in this symbol dictionary, in the order the dictionary provides them.
   * 
   * @return The names of the filters in this symbol dictionary.
   */
  public Set<String> getFilterNames() {
    if (handle == 0) {
      return null;
    }

    if (filterCache == null) {
      loadFilterNames();
    }

    // The returned set is backed by the cache, not copied.
    return filterCache.keySet();
  }

  private void loadFilterNames() {

    if (handle == 0) {
      return;
    }

    // A null native result leaves an empty cache rather than null, so names are not requested
    // again.
    filterCache = new LinkedHashMap<String, ArrayList<String>>();
    String[] filterNames = nativeGetFilterNames(handle);

    if (filterNames != null) {
      for (String filterName : filterNames) {
        // A null placeholder defers loading values until getFilterValues asks for this filter.
        filterCache.put(filterName, null);
      }
    }
  }

  /**
   * Returns the values for the specified filter name. The values are cached after the first request.
   * 
   * @param filterName
   *          The filter name returned from {@link #getFilterNames()}.
   * @return The values for the specified filter name.
   * 
   */
  public List<String> getFilterValues(String filterName) {
    if (handle == 0) {
      return null;
    }

    if (filterCache == null) {
      loadFilterNames();
    }

    // An unknown filter name is fetched and then cached, after which it also appears in
    // getFilterNames.
    ArrayList<String> values = filterCache.get(filterName);

    // An empty native result is cached as an empty list and not retried. All callers share the
    // same list instance.
    if (values == null) {
      values = new ArrayList<String>();
      String[] filterValues = nativeGetFilterValues(handle, filterName);

      if (filterValues != null) {
        for (String filterValue : filterValues) {
          values.add(filterValue);
        }
      }

      filterCache.put(filterName, values);
    }

    return values;
  }

  /**
   * Returns the keywords associated with the specified symbol.
   * 
   * @param symbolName
   *          The symbol name. Obtained from {@link #getSymbolNames(SymbolDictionaryQuery) getSymbolNames}.
   * @return The keywords associated with the specified symbol.
   */
  public List<String> getSymbolKeywords(String symbolName) {
    if (handle == 0 || symbolName == null) {
      return null;
    }

    List<String> keywords = new ArrayList<String>();
    // The lookup goes by type label and symbol name, not by handle.
    String keywordString = nativeGetSymbolKeywords(
        dictionaryType.toString(), symbolName);
    // Keywords arrive as one ";"-separated string. For example, "a;b" gives [a, b]. Trailing empty
    // pieces are dropped by split; null or "" (no keywords, unknown name) gives no keywords.
    String[] keywordArray = keywordString == null || keywordString.isEmpty() ? new String[0] : keywordString.split(";");

    for (String keyword : keywordArray) {
      keywords.add(keyword);
    }

    return keywords;
  }

  /**
   * Returns the names of symbols matching the given criteria. These names can be used with
   * the {@link #getSymbolValues(String) getSymbolValues} and {@link #getSymbolImage(String, Bitmap) getSymbolImage}
   * methods.
   * 
   * @param query
   *          The criteria for symbols to be returned.
   * @return The names of symbols matching the given criteria.
   */
  public List<String> getSymbolNames(SymbolDictionaryQuery query) {
    if (handle == 0 || query == null) {
      return null;
    }

    List<String> symbolNames = new ArrayList<String>();
    String[] keywords = query.getKeywords().toArray(
        new String[] {});
    List<SymbolDictionaryFilter> filterList = query.getFilters();
    ArrayList<String> nameList = new ArrayList<String>();
    ArrayList<String> valueList = new ArrayList<String>();

    for (SymbolDictionaryFilter filter : filterList) {
      // Filters without a value are skipped here, because addFilter only requires a name.
      if (filter.getName() != null && filter.getValue() != null) {
        nameList.add(filter.getName());
        valueList.add(filter.getValue());
      }
    }

    String[] names = nameList.toArray(new String[] {});
    String[] values = valueList.toArray(new String[] {});

    // The native search runs only with at least one keyword or filter. Otherwise an empty list is
    // returned, not null.
    if (keywords.length != 0 || (names.length != 0 && values.length != 0)) {
      String[] symbolNameArray = nativeGetSymbolNames(handle, keywords, names,
          values);

      if (symbolNameArray != null) {
        for (String symbolName : symbolNameArray) {
          symbolNames.add(symbolName);
        }
      }
    }

    return symbolNames;
  }

  /**
   * Returns the values for the specified symbol. The key is the name of the parameter and the value
   * is the value of the parameter.
   * 
   * @param symbolName
   *          The name of the symbol to retrieve. Identifiers are obtained using
   *          {@link #getSymbolNames(SymbolDictionaryQuery)}.
   * @return The values for the specified symbol.
   */
  public Map<String, String> getSymbolValues(String symbolName) {
    if (handle == 0 || symbolName == null) {
      return null;
    }

    Map<String, String> values = new HashMap<String, String>();
    // Each row is a name followed by a value. A later row with the same name replaces an earlier
    // one.
    String[][] modifierList = nativeGetSymbolValues(dictionaryType.toString(),
        symbolName);

    if (modifierList != null) {
      for (String[] modifier : modifierList) {
        values.put(modifier[0], modifier[1]);
      }
    }

    return values;
  }

  public List<String> getKeywords() {
    // impl is never null here, because the constructors either set it or throw. The returned list
    // is the live one held by impl.
    return impl.getKeywords();
  }

  public Map<String, List<String>> getFilters() {
    return impl.getFilters();
  }

  public List<SymbolProperties> findSymbols() {
    // Null keywords and filters are written as empty arrays, meaning no constraint.
    return this.findSymbols(null, null);
  }

  public List<SymbolProperties> findSymbols(List<String> keywords) {
    return this.findSymbols(keywords, null);
  }

  public List<SymbolProperties> findSymbols(
      Map<String, List<String>> filters) {
    return this.findSymbols(null, filters);
  }

  public List<SymbolProperties> findSymbols(List<String> keywords,
      Map<String, List<String>> filters) {
    return impl.findSymbols(keywords, filters);
  }

  private static native String[] nativeGetFilterNames(long handle);

  private static native String[] nativeGetFilterValues(long handle,
      String filterName);

  private static native String nativeGetSymbolKeywords(
      String dictionaryType, String symbolName);

  private static native String[][] nativeGetSymbolValues(
      String dictionaryType, String symbolName);

  private static native String[] nativeGetSymbolNames(long handle,
      String[] keywords, String[] filterNames, String[] filterValues);

}

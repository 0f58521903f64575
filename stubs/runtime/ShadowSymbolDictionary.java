/*
 * Stand-in for the native map runtime: the natives of SymbolDictionary (its older query methods),
 * answered from the dictionary files read by SymbolDictionaryData.
 */
package runtime;

import java.util.Arrays;
import java.util.HashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

import com.esri.core.symbol.advanced.SymbolDictionary;

/**
 * Queries by handle give null for a handle that SymbolDictionaryData does not know, while a
 * keyword lookup for an unknown symbol gives an empty string. Filters that repeat a name are
 * merged into one set of values. Entries past the end of the shorter filter array are ignored.
 */
@Implements(SymbolDictionary.class)
public class ShadowSymbolDictionary {

	@Implementation
	protected static String[] nativeGetFilterNames(long handle) {
		SymbolDictionaryData data = SymbolDictionaryData.ofHandle(handle);
		return data == null ? null : data.filterNames.toArray(new String[0]);
	}

	@Implementation
	protected static String[] nativeGetFilterValues(long handle, String filterName) {
		SymbolDictionaryData data = SymbolDictionaryData.ofHandle(handle);
		List<String> values = data == null ? null : data.filterValues(filterName);
		return values == null ? null : values.toArray(new String[values.size()]);
	}

	/** The keywords joined with ";", and "" (never null) for an unknown symbol. */
	@Implementation
	protected static String nativeGetSymbolKeywords(String dictionaryType, String symbolName) {
		SymbolDictionaryData.Symbol symbol = SymbolDictionaryData.symbolOf(dictionaryType, symbolName);
		return symbol == null ? "" : String.join(";", symbol.keywords);
	}

	/** Rows of {name, value}; null for an unknown symbol. */
	@Implementation
	protected static String[][] nativeGetSymbolValues(String dictionaryType, String symbolName) {
		SymbolDictionaryData.Symbol symbol = SymbolDictionaryData.symbolOf(dictionaryType, symbolName);
		if (symbol == null) {
			return null;
		}
		String[][] rows = new String[symbol.values.size()][];
		int i = 0;
		for (Map.Entry<String, String> value : symbol.values.entrySet()) {
			rows[i++] = new String[] { value.getKey(), value.getValue() };
		}
		return rows;
	}

	/** The filter arrays are parallel: filterValues[i] is a value of filterNames[i]. */
	@Implementation
	protected static String[] nativeGetSymbolNames(long handle, String[] keywords, String[] filterNames,
			String[] filterValues) {
		SymbolDictionaryData data = SymbolDictionaryData.ofHandle(handle);
		if (data == null) {
			return null;
		}
		Map<String, Set<String>> filters = new HashMap<String, Set<String>>();
		for (int i = 0; i < Math.min(filterNames.length, filterValues.length); i++) {
			filters.computeIfAbsent(filterNames[i], name -> new LinkedHashSet<String>()).add(filterValues[i]);
		}
		List<String> names = data.find(Arrays.asList(keywords), filters);
		return names.toArray(new String[names.size()]);
	}
}

/*
 * Stand-in for the native map runtime's symbol dictionary: it reads the dictionary file
 * <folder>/<type>.dat in the project's own plain format (described at the top of
 * stubs/symboldictionary/Mil2525C.dat), keeps the loaded dictionaries by handle and by type label,
 * answers searches from the symbols' keywords and values, and draws a plain placeholder image for a
 * symbol. It draws no real symbols. The shadows of SymbolDictionary, SymbolDictionaryImpl and
 * MessageProcessorInternal forward their natives here.
 */
package runtime;

import android.graphics.Bitmap;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.atomic.AtomicLong;

/**
 * All dictionaries share the static registry. create reads the file first, and only afterwards,
 * under the lock on byHandle, files the result under a fresh handle from nextHandle and appends it
 * to its type's list, so a failed read registers nothing. release drops a dictionary from both
 * maps. ofType always answers from the last entry of the type's list, so releasing the newest
 * dictionary of a type makes lookups by that type fall back to the one created before it, and
 * releasing all of them makes those lookups give null. The instance methods that search and list
 * keywords read only their own dictionary.
 */
final class SymbolDictionaryData {

	static final class Symbol {
		final String name;
		final List<String> keywords = new ArrayList<String>();
		/** The symbol's values in file order. */
		final Map<String, String> values = new LinkedHashMap<String, String>();

		Symbol(String name) {
			this.name = name;
		}

		boolean hasKeyword(String keyword) {
			for (String k : keywords) {
				if (k.equalsIgnoreCase(keyword)) {
					return true;
				}
			}
			return false;
		}
	}

	private static final AtomicLong nextHandle = new AtomicLong(1);
	private static final Map<Long, SymbolDictionaryData> byHandle = new HashMap<Long, SymbolDictionaryData>();
	/** Type label -> the live dictionaries of that type, the last created at the end. */
	private static final Map<String, List<SymbolDictionaryData>> byType = new HashMap<String, List<SymbolDictionaryData>>();

	final String type;
	final List<String> filterNames = new ArrayList<String>();
	final List<String> messageTypes = new ArrayList<String>();
	final Map<String, Symbol> symbols = new LinkedHashMap<String, Symbol>();

	private SymbolDictionaryData(String type) {
		this.type = type;
	}

	/** Reads <folder>/<type>.dat; an unreadable file or a line that is not "name = value" fails. */
	static SymbolDictionaryData read(String type, String folder) throws IOException {
		SymbolDictionaryData data = new SymbolDictionaryData(type);
		File file = new File(folder, type + ".dat");
		BufferedReader reader = new BufferedReader(new InputStreamReader(new FileInputStream(file),
				StandardCharsets.UTF_8));
		try {
			Symbol symbol = null;
			int lineNumber = 0;
			for (String line = reader.readLine(); line != null; line = reader.readLine()) {
				lineNumber++;
				line = line.trim();
				if (line.length() == 0 || line.startsWith("#")) {
					continue;
				}
				int equals = line.indexOf('=');
				if (equals <= 0) {
					throw new IOException(file + ":" + lineNumber + ": expected name = value");
				}
				String name = line.substring(0, equals).trim();
				String value = line.substring(equals + 1).trim();
				if (name.equals("symbol")) {
					if (value.length() == 0 || data.symbols.containsKey(value)) {
						throw new IOException(file + ":" + lineNumber + ": a symbol needs a new name");
					}
					symbol = new Symbol(value);
					data.symbols.put(value, symbol);
				} else if (symbol == null && name.equals("filters")) {
					data.filterNames.addAll(split(value));
				} else if (symbol == null && name.equals("messagetypes")) {
					data.messageTypes.addAll(split(value));
				} else if (symbol == null) {
					throw new IOException(file + ":" + lineNumber + ": unknown dictionary entry " + name);
				} else if (name.equals("keywords")) {
					symbol.keywords.addAll(split(value));
				} else {
					symbol.values.put(name, value);
				}
			}
		} finally {
			reader.close();
		}
		return data;
	}

	private static List<String> split(String list) {
		List<String> items = new ArrayList<String>();
		for (String item : list.split(";")) {
			if (item.trim().length() > 0) {
				items.add(item.trim());
			}
		}
		return items;
	}

	/** Loads and registers a dictionary; 0 when it cannot be read. */
	static long create(String type, String folder) {
		SymbolDictionaryData data;
		try {
			data = read(type, folder);
		} catch (IOException e) {
			return 0;
		}
		long handle = nextHandle.getAndIncrement();
		synchronized (byHandle) {
			byHandle.put(handle, data);
			List<SymbolDictionaryData> list = byType.get(type);
			if (list == null) {
				byType.put(type, list = new ArrayList<SymbolDictionaryData>());
			}
			list.add(data);
		}
		return handle;
	}

	static void release(long handle) {
		synchronized (byHandle) {
			SymbolDictionaryData data = byHandle.remove(handle);
			if (data != null) {
				byType.get(data.type).remove(data);
			}
		}
	}

	static SymbolDictionaryData ofHandle(long handle) {
		synchronized (byHandle) {
			return byHandle.get(handle);
		}
	}

	/** The natives keyed by type label use the last created dictionary of that type. */
	static SymbolDictionaryData ofType(String type) {
		synchronized (byHandle) {
			List<SymbolDictionaryData> list = byType.get(type);
			return list == null || list.isEmpty() ? null : list.get(list.size() - 1);
		}
	}

	Symbol symbol(String name) {
		return name == null ? null : symbols.get(name);
	}

	/** The symbol of that name in the last created dictionary of the type, or null. */
	static Symbol symbolOf(String type, String name) {
		SymbolDictionaryData data = ofType(type);
		return data == null ? null : data.symbol(name);
	}

	/** The keywords of all symbols, each once, in file order. */
	List<String> keywords() {
		Set<String> keywords = new LinkedHashSet<String>();
		for (Symbol symbol : symbols.values()) {
			keywords.addAll(symbol.keywords);
		}
		return new ArrayList<String>(keywords);
	}

	/** The values that the symbols hold for a filter, each once, in file order; null for no such filter. */
	List<String> filterValues(String filterName) {
		if (!filterNames.contains(filterName)) {
			return null;
		}
		Set<String> values = new LinkedHashSet<String>();
		for (Symbol symbol : symbols.values()) {
			String value = symbol.values.get(filterName);
			if (value != null) {
				values.add(value);
			}
		}
		return new ArrayList<String>(values);
	}

	/**
	 * The names of the symbols that have every keyword (ignoring case) and, for each filter name,
	 * one of the values given for it (values of one name are alternatives, names must all match).
	 */
	List<String> find(List<String> keywords, Map<String, Set<String>> filters) {
		List<String> names = new ArrayList<String>();
		for (Symbol symbol : symbols.values()) {
			boolean match = true;
			for (String keyword : keywords) {
				match &= symbol.hasKeyword(keyword);
			}
			for (Map.Entry<String, Set<String>> filter : filters.entrySet()) {
				match &= filter.getValue().contains(symbol.values.get(filter.getKey()));
			}
			if (match) {
				names.add(symbol.name);
			}
		}
		return names;
	}

	/**
	 * Draws the placeholder for a symbol of the type's dictionary into the bitmap: a frame around a plain
	 * fill whose colour comes from the symbol's name. False for an unknown symbol or a bitmap that cannot
	 * be written.
	 */
	static boolean drawPlaceholder(String type, String name, Bitmap bitmap) {
		if (symbolOf(type, name) == null || bitmap == null || !bitmap.isMutable()) {
			return false;
		}
		int width = bitmap.getWidth(), height = bitmap.getHeight();
		int fill = 0xFF000000 | (name.hashCode() & 0x00FFFFFF);
		int frame = Math.max(1, Math.min(width, height) / 16);
		int[] pixels = new int[width * height];
		for (int y = 0; y < height; y++) {
			for (int x = 0; x < width; x++) {
				boolean edge = x < frame || y < frame || x >= width - frame || y >= height - frame;
				pixels[y * width + x] = edge ? 0xFF000000 : fill;
			}
		}
		bitmap.setPixels(pixels, 0, width, 0, 0, width, height);
		return true;
	}
}

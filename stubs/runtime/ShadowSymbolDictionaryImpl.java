/*
 * Stand-in for the native map runtime: the natives of SymbolDictionaryImpl, answered from the
 * dictionary files read by SymbolDictionaryData.
 */
package runtime;

import android.graphics.Bitmap;

import java.io.IOException;
import java.io.StringWriter;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.codehaus.jackson.JsonFactory;
import org.codehaus.jackson.JsonGenerator;
import org.codehaus.jackson.JsonNode;
import org.codehaus.jackson.map.ObjectMapper;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

/**
 * Metadata and symbol properties are written with Jackson's streaming generator, and queries are
 * parsed with ObjectMapper. Unknown handles or symbols give null, and a malformed query surfaces
 * as an IOException. Filters that repeat a name are merged into one set of values, and symbol
 * images are placeholders drawn by SymbolDictionaryData.
 */
@Implements(className = "com.esri.core.symbol.advanced.SymbolDictionaryImpl")
public class ShadowSymbolDictionaryImpl {

	private static final JsonFactory JSON = new JsonFactory();

	@Implementation
	protected static long nativeCreateDictionary(String dictionaryType, String path) {
		return SymbolDictionaryData.create(dictionaryType, path);
	}

	@Implementation
	protected static void nativeReleaseDictionary(long handle) {
		SymbolDictionaryData.release(handle);
	}

	/** {"keywords":[...],"filters":[{"<name>":[values]},...]}; null for an unknown handle. */
	@Implementation
	protected String nativeGetMetadata(long handle) throws IOException {
		SymbolDictionaryData data = SymbolDictionaryData.ofHandle(handle);
		if (data == null) {
			return null;
		}
		StringWriter writer = new StringWriter();
		JsonGenerator generator = JSON.createJsonGenerator(writer);
		generator.writeStartObject();
		generator.writeArrayFieldStart("keywords");
		for (String keyword : data.keywords()) {
			generator.writeString(keyword);
		}
		generator.writeEndArray();
		generator.writeArrayFieldStart("filters");
		for (String filterName : data.filterNames) {
			generator.writeStartObject();
			generator.writeArrayFieldStart(filterName);
			for (String value : data.filterValues(filterName)) {
				generator.writeString(value);
			}
			generator.writeEndArray();
			generator.writeEndObject();
		}
		generator.writeEndArray();
		generator.writeEndObject();
		generator.close();
		return writer.toString();
	}

	/** The query is {"keywords":[...],"filters":[{"<name>":"<value>"},...]}. */
	@Implementation
	protected String[] nativeFindSymbols(long handle, String query) throws IOException {
		SymbolDictionaryData data = SymbolDictionaryData.ofHandle(handle);
		if (data == null || query == null) {
			return null;
		}
		JsonNode node = new ObjectMapper().readTree(query);
		List<String> keywords = new ArrayList<String>();
		for (JsonNode keyword : node.path("keywords")) {
			keywords.add(keyword.asText());
		}
		Map<String, Set<String>> filters = new HashMap<String, Set<String>>();
		for (JsonNode filter : node.path("filters")) {
			for (Iterator<String> names = filter.getFieldNames(); names.hasNext();) {
				String name = names.next();
				filters.computeIfAbsent(name, key -> new LinkedHashSet<String>()).add(filter.get(name).asText());
			}
		}
		List<String> names = data.find(keywords, filters);
		return names.toArray(new String[names.size()]);
	}

	/** {"values":[{"<name>":"<value>"},...],"keywords":"a;b"}; null for an unknown symbol. */
	@Implementation
	protected String nativeGetSymbolProperties(String dictionaryType, String symbolID) throws IOException {
		SymbolDictionaryData.Symbol symbol = SymbolDictionaryData.symbolOf(dictionaryType, symbolID);
		if (symbol == null) {
			return null;
		}
		StringWriter writer = new StringWriter();
		JsonGenerator generator = JSON.createJsonGenerator(writer);
		generator.writeStartObject();
		generator.writeArrayFieldStart("values");
		for (Map.Entry<String, String> value : symbol.values.entrySet()) {
			generator.writeStartObject();
			generator.writeStringField(value.getKey(), value.getValue());
			generator.writeEndObject();
		}
		generator.writeEndArray();
		generator.writeStringField("keywords", String.join(";", symbol.keywords));
		generator.writeEndObject();
		generator.close();
		return writer.toString();
	}

	@Implementation
	protected static boolean nativeGetSymbolImage(String dictionaryType, String symbolID, Bitmap bitmap) {
		return SymbolDictionaryData.drawPlaceholder(dictionaryType, symbolID, bitmap);
	}
}

/*
 * Checks a SymbolDictionary of type MIL2525C opened on the data in the stubs/symboldictionary
 * folder. The newer queries (getFilters, getKeywords, findSymbols) and the older ones
 * (getFilterNames, getSymbolNames with a SymbolDictionaryQuery, getSymbol*) must answer alike from
 * the same symbols. Opening a failed dictionary must either throw FileNotFoundException or give a
 * dictionary whose queries return null or empty results. Every expected name, value and keyword
 * comes from that folder's data, so changing the data means changing these assertions.
 */
package com.esri.core.symbol.advanced;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import android.graphics.Bitmap;

import java.io.File;
import java.io.FileNotFoundException;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class SymbolDictionaryTest {

	/**
	 * A relative path resolved against the working directory, so the tests find the data only when
	 * run from the project root.
	 */
	static final String FOLDER = new File("stubs/symboldictionary").getAbsolutePath();

	/**
	 * Keeps the order of the results, so each comparison also checks the order in which the
	 * dictionary returns symbols.
	 */
	private static List<String> names(List<SymbolProperties> symbols) {
		List<String> names = new ArrayList<String>();
		for (SymbolProperties symbol : symbols) {
			names.add(symbol.getName());
		}
		return names;
	}

	@Test
	public void opensDictionaryAndFindsSymbols() throws Exception {
		SymbolDictionary dictionary = new SymbolDictionary(SymbolDictionary$DictionaryType.MIL2525C, FOLDER);

		assertEquals(Arrays.asList("Land Unit", "Air Track"), dictionary.getFilters().get("Category"));
		assertEquals(Arrays.asList("Friend", "Hostile"), dictionary.getFilters().get("Affiliation"));
		assertTrue(dictionary.getKeywords().containsAll(Arrays.asList("Land", "Air", "Armour")));
		// The lower-case "land" still matches the "Land" keyword, so this expects keyword matching
		// to ignore case; it selects the three land symbols and leaves out the air one.
		assertEquals(Arrays.asList("Infantry F", "Infantry H", "Armour H"),
				names(dictionary.findSymbols(Collections.singletonList("land"))));
		Map<String, List<String>> filters = new LinkedHashMap<String, List<String>>();
		filters.put("Category", Arrays.asList("Land Unit", "Air Track"));
		filters.put("Affiliation", Collections.singletonList("Friend"));
		// Values within one filter are alternatives and separate filters must all hold. Category
		// is Land Unit or Air Track, and Affiliation is Friend, which leaves only Infantry F and
		// Fighter F.
		assertEquals(Arrays.asList("Infantry F", "Fighter F"), names(dictionary.findSymbols(filters)));

		// Both keywords must match, which only the hostile armour symbol does here; compare Land
		// with Air below, which match no symbol together.
		SymbolProperties armour = dictionary.findSymbols(Arrays.asList("Land", "Armour"), null).get(0);
		assertEquals("SHGPUCA--------", armour.getValues().get("SymbolID"));
		assertEquals(Arrays.asList("Land", "Unit", "Armour", "Hostile"), armour.getKeywords());
		Bitmap image = Bitmap.createBitmap(64, 64, Bitmap.Config.ARGB_8888);
		// A centre pixel that is not 0 shows that getImage drew into the bitmap rather than only
		// returning true.
		assertTrue(armour.getImage(image));
		assertNotEquals(0, image.getPixel(32, 32));

		// the older query methods answer from the same dictionary
		assertEquals(Arrays.asList("Category", "Affiliation"), new ArrayList<String>(dictionary.getFilterNames()));
		assertEquals(Arrays.asList("Friend", "Hostile"), dictionary.getFilterValues("Affiliation"));
		SymbolDictionaryQuery query = new SymbolDictionaryQuery();
		query.addKeyword("Hostile");
		SymbolDictionaryFilter filter = new SymbolDictionaryFilter();
		filter.setName("Category");
		filter.setValue("Land Unit");
		query.addFilter(filter);
		// The keyword and the valued filter combine: Hostile within Land Unit gives the two
		// hostile land symbols.
		assertEquals(Arrays.asList("Infantry H", "Armour H"), dictionary.getSymbolNames(query));
		assertEquals("Air Track", dictionary.getSymbolValues("Fighter F").get("Category"));
		assertEquals(Arrays.asList("Air", "Track", "Fighter", "Friend"), dictionary.getSymbolKeywords("Fighter F"));
		// An unknown symbol name gives an empty list, not null, unlike the calls on a dictionary
		// that could not be read.
		assertTrue(dictionary.getSymbolKeywords("No Such Symbol").isEmpty());
		assertTrue(dictionary.getSymbolImage("Fighter F", Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888)));
	}

	@Test
	public void missingOrUnreadableDictionaryFails() throws Exception {
		// A null path, a blank path and a folder that does not exist must all throw; fail(path)
		// reports which one opened.
		for (String path : new String[] { null, "  ", FOLDER + "/nowhere" }) {
			try {
				new SymbolDictionary(SymbolDictionary$DictionaryType.MIL2525C, path);
				fail(path);
			} catch (FileNotFoundException expected) {
			}
		}
		// a file the runtime cannot read gives no native dictionary: the older methods return null,
		// the newer ones nothing
		File folder = Files.createTempDirectory("dictionary").toFile();
		Files.write(new File(folder, "Mil2525C.dat").toPath(), "symbol\n".getBytes("UTF-8"));
		SymbolDictionary broken = new SymbolDictionary(SymbolDictionary$DictionaryType.MIL2525C, folder.getPath());
		assertNull(broken.getFilterNames());
		assertNull(broken.getSymbolNames(new SymbolDictionaryQuery()));
		assertTrue(broken.getFilters().isEmpty());
		assertNull(broken.findSymbols());

		SymbolDictionary dictionary = new SymbolDictionary(SymbolDictionary$DictionaryType.MIL2525C, FOLDER);
		// Keywords with no symbol in common give null rather than an empty list.
		assertNull(dictionary.findSymbols(Arrays.asList("Land", "Air"), null));
		// With no arguments findSymbols returns every symbol, four in this data.
		assertEquals(4, dictionary.findSymbols().size());
		// a query without keywords or valued filters is not run
		assertEquals(Collections.emptyList(), dictionary.getSymbolNames(new SymbolDictionaryQuery()));
		// An unknown name draws nothing and returns false.
		assertFalse(dictionary.getSymbolImage("Nothing", Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888)));
	}
}

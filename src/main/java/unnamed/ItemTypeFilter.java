/*
 * Holds one public, mutable catalog item type field and defines no behaviour of its own.
 */
package unnamed;

import com.esri.core.internal.catalog.Item;

/**
 * Keeps the catalog items of one type (a null type keeps items of no known type).
 */
public class ItemTypeFilter {

	public Item.ItemType type;
}

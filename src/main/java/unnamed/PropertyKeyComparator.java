/*
 * Wraps String.CASE_INSENSITIVE_ORDER as a Comparator instance.
 */
package unnamed;

import com.esri.core.symbol.advanced.Message;

import java.util.Comparator;

/**
 * Orders the property names of a {@link Message} ignoring case, so "_id" and "_ID" (or "_Action"
 * and "_action") name one property.
 */
public class PropertyKeyComparator implements Comparator<String> {

	/**
	 * Neither argument is used: the order is the same for every message.
	 */
	public PropertyKeyComparator(Message message, byte unused) {
	}

	@Override
	public int compare(String first, String second) {
		// Since "_id" and "_ID" compare as 0, a sorted map built with this holds them as one
		// entry; a null name throws NullPointerException.
		return String.CASE_INSENSITIVE_ORDER.compare(first, second);
	}
}

/*
 * Maps each info URL to its ServiceInfo in access order and drops the least recently used entry
 * once a put takes it past 100 entries.
 */
package unnamed;

import java.util.LinkedHashMap;
import java.util.Map;

import com.esri.core.internal.value.ServiceInfo;

/**
 * The server descriptions already read, by info URL; null values record servers that gave none.
 * It keeps the most recently used entries only. Callers synchronize on it.
 */
public class InfoCache extends LinkedHashMap<String, ServiceInfo> {

	private static final long serialVersionUID = 1L;
	private static final int MAX_ENTRIES = 100;

	public InfoCache() {
		// The true makes the order access order, so get also moves an entry to the newest end. A
		// lookup therefore changes the map as well, and reads need the same lock as writes.
		super(16, 0.75f, true);
	}

	@Override
	protected boolean removeEldestEntry(Map.Entry<String, ServiceInfo> eldest) {
		// Called after each put, so the 101st entry evicts the entry used longest ago and the size
		// stays at 100.
		return size() > MAX_ENTRIES;
	}
}

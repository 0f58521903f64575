/*
 * Builds a portal item from the JSON a portal returns. fromJson sends each member to a small
 * reader that copes with JSON null or a value of the wrong shape, and converts type and access
 * through PortalItemType and PortalAccess. The item keeps the Portal it was read through, and both
 * the access conversion and equality depend on it.
 */
package com.esri.core.portal;

import com.esri.core.geometry.Envelope;
import com.esri.core.internal.util.JsonSupport;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

import org.codehaus.jackson.JsonParser;
import org.codehaus.jackson.JsonToken;

/**
 * An item of a portal (a web map, a service, a file...) as a search or a user's content lists it.
 * Instances come only from fromJson; unknown members are skipped.
 */
public class PortalItem {

	String itemId;
	String owner;
	/**
	 * Holds the numbers from the JSON as longs; a missing member leaves 0.
	 */
	long created;
	long modified;
	String title;
	PortalItemType type;
	List<String> tags;
	String snippet;
	String thumbnailFileName;
	Envelope extent;
	String url;
	PortalAccess access;
	/**
	 * Final and set before parsing, so fromJson can consult it while reading access.
	 */
	final Portal portal;

	private PortalItem(Portal portal) {
		this.portal = portal;
	}

	/**
	 * Reads the item object the parser is on (null when not on an object start) up to its
	 * END_OBJECT. The extent [[xmin,ymin],[xmax,ymax]] is in WGS84; an empty one gives null.
	 */
	public static PortalItem fromJson(JsonParser jp, Portal portal) throws IOException {
		if (!JsonSupport.isObjectStart(jp)) {
			return null;
		}
		PortalItem item = new PortalItem(portal);
		while (jp.nextToken() != JsonToken.END_OBJECT) {
			String field = jp.getCurrentName();
			jp.nextToken();
			// Each branch reads the value the parser now sits on, and the final else skips a whole
			// nested object or array for an unknown member.
			if ("id".equals(field)) {
				item.itemId = text(jp);
			} else if ("owner".equals(field)) {
				item.owner = text(jp);
			} else if ("created".equals(field)) {
				item.created = jp.getLongValue();
			} else if ("modified".equals(field)) {
				item.modified = jp.getLongValue();
			} else if ("title".equals(field)) {
				item.title = text(jp);
			} else if ("type".equals(field)) {
				// An unrecognized type label gives null, not an error.
				item.type = PortalItemType.fromString(text(jp));
			} else if ("tags".equals(field)) {
				item.tags = strings(jp);
			} else if ("snippet".equals(field)) {
				item.snippet = text(jp);
			} else if ("thumbnail".equals(field)) {
				item.thumbnailFileName = text(jp);
			} else if ("extent".equals(field)) {
				item.extent = extent(jp);
			} else if ("url".equals(field)) {
				item.url = text(jp);
			} else if ("access".equals(field)) {
				// The portal's version flag decides how the access text is read, so portal must
				// not be null when the JSON has an access member.
				item.access = PortalAccess.fromValue(text(jp), portal.isPreVersion162());
			} else {
				jp.skipChildren();
			}
		}
		return item;
	}

	/**
	 * Maps a JSON null to Java null instead of to the token's text.
	 */
	private static String text(JsonParser jp) throws IOException {
		return jp.getCurrentToken() == JsonToken.VALUE_NULL ? null : jp.getText();
	}

	/**
	 * A value that is not an array is skipped and gives null; an empty array gives an empty list.
	 */
	private static List<String> strings(JsonParser jp) throws IOException {
		if (jp.getCurrentToken() != JsonToken.START_ARRAY) {
			jp.skipChildren();
			return null;
		}
		List<String> list = new ArrayList<String>();
		while (jp.nextToken() != JsonToken.END_ARRAY) {
			list.add(jp.getText());
		}
		return list;
	}

	/**
	 * Flattens [[xmin,ymin],[xmax,ymax]] into a list of numbers, and only exactly four numbers
	 * make an envelope, so [] gives null. For example, [[-10,20],[30,40]] becomes
	 * Envelope(-10,20,30,40).
	 */
	private static Envelope extent(JsonParser jp) throws IOException {
		if (jp.getCurrentToken() != JsonToken.START_ARRAY) {
			jp.skipChildren();
			return null;
		}
		List<Double> values = new ArrayList<Double>();
		while (jp.nextToken() != JsonToken.END_ARRAY) {
			if (jp.getCurrentToken() == JsonToken.START_ARRAY) {
				while (jp.nextToken() != JsonToken.END_ARRAY) {
					values.add(jp.getDoubleValue());
				}
			}
		}
		return values.size() == 4 ? new Envelope(values.get(0), values.get(1), values.get(2), values.get(3)) : null;
	}

	public Portal getPortal() {
		return portal;
	}

	public String getItemId() {
		return itemId;
	}

	public String getOwner() {
		return owner;
	}

	public long getCreated() {
		return created;
	}

	public long getModified() {
		return modified;
	}

	public String getTitle() {
		return title;
	}

	/** The item type, or null for a type this SDK does not list. */
	public PortalItemType getType() {
		return type;
	}

	public List<String> getTags() {
		return tags;
	}

	public String getSnippet() {
		return snippet;
	}

	public String getThumbnailFileName() {
		return thumbnailFileName;
	}

	public Envelope getExtent() {
		return extent;
	}

	public String getUrl() {
		return url;
	}

	public PortalAccess getAccess() {
		return access;
	}

	@Override
	public int hashCode() {
		// Hashes a subset of the fields that equals compares, which keeps the hashes of equal
		// items alike.
		return Objects.hash(itemId, owner, created, modified, title, type, url, access, portal);
	}

	/** Items are equal when read through the same portal with the same values. */
	@Override
	public boolean equals(Object obj) {
		if (this == obj) {
			return true;
		}
		if (!(obj instanceof PortalItem)) {
			return false;
		}
		PortalItem other = (PortalItem) obj;
		// Compares every field, including tags, extent and the portal, so items read through two
		// Portal instances are equal only if Portal.equals says so.
		return Objects.equals(itemId, other.itemId) && Objects.equals(owner, other.owner) && created == other.created
				&& modified == other.modified && Objects.equals(title, other.title) && type == other.type
				&& Objects.equals(tags, other.tags) && Objects.equals(snippet, other.snippet)
				&& Objects.equals(thumbnailFileName, other.thumbnailFileName) && Objects.equals(extent, other.extent)
				&& Objects.equals(url, other.url) && access == other.access && Objects.equals(portal, other.portal);
	}

	@Override
	public String toString() {
		return "PortalItem [itemId=" + itemId + ", title=" + title + ", type=" + type + ", owner=" + owner
				+ ", access=" + access + "]";
	}
}

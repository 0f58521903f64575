/*
 * Holds a map service's description, filled by read, which walks one JSON object and hands each
 * member to readField. readField reports whether it consumed the member, and it is package-private
 * and overridable, so a subclass can handle its own members and defer the rest to it. url must be
 * set before read, because layer URLs are built from it while the layers array is parsed. The
 * static helpers each read one nested value the parser is on and give null for a non-object value.
 */
package com.esri.core.internal.value;

import com.esri.core.geometry.Envelope;
import com.esri.core.geometry.GeometryEngine;
import com.esri.core.geometry.SpatialReference;
import com.esri.core.internal.util.JsonSupport;
import com.esri.core.map.TimeExtent;
import com.esri.core.map.TimeInfo;

import java.io.IOException;
import java.io.Serializable;
import java.util.ArrayList;

import org.codehaus.jackson.JsonParser;
import org.codehaus.jackson.JsonToken;

/**
 * The description of a map service ({url}?f=json): its name, capabilities, extents, spatial
 * reference, scale range, layers and time info. Tasks read it as a {@link ServiceInfo}, which adds
 * the tiling scheme.
 */
public class MapServiceInfo implements Serializable {

	private static final long serialVersionUID = 1L;

	/**
	 * Must be assigned before read: each parsed layer gets url + "/" + its id, or null when url is
	 * null.
	 */
	String url;

	String name;

	String capabilities;

	Envelope fullExtent;

	Envelope initialExtent;

	SpatialReference spatialReference;

	LayerInfo[] layers;

	/**
	 * NaN marks a scale the JSON did not give.
	 */
	double minScale = Double.NaN;

	double maxScale = Double.NaN;

	TimeInfo timeInfo;

	/**
	 * The service URL, to which requests such as /legend are appended.
	 */
	public String getUrl() {
		return url;
	}

	public String getName() {
		return name;
	}

	public String getCapabilities() {
		return capabilities;
	}

	public Envelope getFullExtent() {
		return fullExtent;
	}

	public Envelope getInitialExtent() {
		return initialExtent;
	}

	public SpatialReference getSpatialReference() {
		return spatialReference;
	}

	/**
	 * Every layer of the service, groups and sublayers alike, in the service's order.
	 */
	public LayerInfo[] getLayers() {
		return layers;
	}

	public double getMinScale() {
		return minScale;
	}

	public double getMaxScale() {
		return maxScale;
	}

	/**
	 * Null when the service is not time aware.
	 */
	public TimeInfo getTimeInfo() {
		return timeInfo;
	}

	/**
	 * Reads the members of the object the parser is on (a fresh parser is moved to its first
	 * token); members that readField does not know are skipped.
	 */
	void read(JsonParser jp) throws IOException {
		if (!JsonSupport.isObjectStart(jp))
			throw new IOException("The service description is not a JSON object");
		// Each pass starts on a member name and steps onto its value. Whatever readField leaves
		// unread is skipped, so the next pass finds the following name.
		while (jp.nextToken() != JsonToken.END_OBJECT) {
			String name = jp.getCurrentName();
			jp.nextToken();
			if (!readField(name, jp))
				jp.skipChildren();
		}
	}

	/**
	 * Reads one member whose value the parser is on; false when the member is not one of this
	 * class.
	 */
	boolean readField(String name, JsonParser jp) throws IOException {
		// The service name comes from the "mapName" member, not from "name".
		if ("mapName".equals(name))
			this.name = jp.getText();
		else if ("capabilities".equals(name))
			capabilities = jp.getText();
		else if ("fullExtent".equals(name))
			fullExtent = parseEnvelope(jp);
		else if ("initialExtent".equals(name))
			initialExtent = parseEnvelope(jp);
		else if ("spatialReference".equals(name))
			spatialReference = parseSpatialReference(jp);
		else if ("minScale".equals(name))
			minScale = jp.getDoubleValue();
		else if ("maxScale".equals(name))
			maxScale = jp.getDoubleValue();
		else if ("timeInfo".equals(name))
			timeInfo = parseTimeInfo(jp);
		else if ("layers".equals(name) && jp.getCurrentToken() == JsonToken.START_ARRAY) {
			ArrayList<LayerInfo> list = new ArrayList<LayerInfo>();
			while (jp.nextToken() == JsonToken.START_OBJECT) {
				try {
					LayerInfo layer = LayerInfo.fromJson(jp, null);
					// For example, a layer with id 3 gets url + "/3".
					layer.url = url == null ? null : url + "/" + layer.getId();
					list.add(layer);
				} catch (ReflectiveOperationException e) {
					throw new IOException(e);
				}
			}
			layers = list.toArray(new LayerInfo[0]);
		} else
			return false;
		return true;
	}

	/**
	 * An envelope {xmin,ymin,xmax,ymax}, or null for a JSON null.
	 */
	static Envelope parseEnvelope(JsonParser jp) throws IOException {
		// A scalar such as null is a single token, so returning without skipping still leaves the
		// caller's loop in step.
		if (jp.getCurrentToken() != JsonToken.START_OBJECT)
			return null;
		// The cast requires the geometry to be an envelope. The spatial reference read along with
		// it is dropped.
		return (Envelope) GeometryEngine.jsonToGeometry(jp).getGeometry();
	}

	/**
	 * A spatial reference {wkid} (or {latestWkid}) or {wkt}; null when it has none.
	 */
	static SpatialReference parseSpatialReference(JsonParser jp) throws IOException {
		int wkid = -1;
		String wkt = null;
		if (jp.getCurrentToken() != JsonToken.START_OBJECT) {
			jp.skipChildren();
			return null;
		}
		while (jp.nextToken() != JsonToken.END_OBJECT) {
			String name = jp.getCurrentName();
			jp.nextToken();
			// latestWkid is taken only while no positive wkid has been read, so wkid wins in
			// either order. {latestWkid:7, wkid:5} ends with 5, and {wkid:5, latestWkid:7} keeps
			// 5.
			if ("wkid".equals(name) || ("latestWkid".equals(name) && wkid <= 0))
				wkid = jp.getIntValue();
			else if ("wkt".equals(name))
				wkt = jp.getText();
			else
				jp.skipChildren();
		}
		// A positive wkid wins over wkt. With no positive wkid and no wkt, the result is null.
		return wkid > 0 ? SpatialReference.create(wkid) : wkt != null ? SpatialReference.create(wkt) : null;
	}

	/**
	 * The time info {"timeExtent":[start,end],...}, with times in milliseconds.
	 */
	static TimeInfo parseTimeInfo(JsonParser jp) throws IOException {
		TimeExtent extent = null;
		if (jp.getCurrentToken() != JsonToken.START_OBJECT) {
			jp.skipChildren();
			return null;
		}
		while (jp.nextToken() != JsonToken.END_OBJECT) {
			String name = jp.getCurrentName();
			jp.nextToken();
			// Steps onto start, then end, then onto the END_ARRAY, so the next pass reaches the
			// following name. The array must hold exactly these two numbers.
			if ("timeExtent".equals(name) && jp.getCurrentToken() == JsonToken.START_ARRAY) {
				jp.nextToken();
				long start = jp.getLongValue();
				jp.nextToken();
				extent = new TimeExtent(start, jp.getLongValue());
				jp.nextToken();
			} else
				jp.skipChildren();
		}
		// A timeInfo object without timeExtent still gives a non-null TimeInfo with a null extent.
		return new TimeInfo(extent);
	}
}

/*
 * Holds a cached service's tiling scheme in public fields, filled by fromJson from the "tileInfo"
 * object. The lods entries are read one by one through LevelInfo.fromJson and appended in order.
 */
package com.esri.core.internal.value;

import com.esri.core.geometry.GeometryEngine;
import com.esri.core.geometry.Point;

import java.io.IOException;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import org.codehaus.jackson.JsonParser;
import org.codehaus.jackson.JsonToken;

/**
 * The tiling scheme of a cached map service, read from its "tileInfo": tile size in pixels
 * (cols x rows), dpi, origin and levels of detail.
 */
public class MapTileInfo implements Serializable {

	private static final long serialVersionUID = 1L;

	public int tileWidth;

	public int tileHeight;

	public int dpi;

	public Point origin;

	/**
	 * Starts empty, so a tile info without lods gives an empty list rather than null.
	 */
	public List<LevelInfo> levels = new ArrayList<LevelInfo>();

	/**
	 * Reads the "tileInfo" object the parser is on; null for any other value.
	 */
	public static MapTileInfo fromJson(JsonParser jp) throws IOException {
		if (jp.getCurrentToken() != JsonToken.START_OBJECT)
			return null;
		MapTileInfo info = new MapTileInfo();
		while (jp.nextToken() != JsonToken.END_OBJECT) {
			String name = jp.getCurrentName();
			jp.nextToken();
			// rows sets the tile height and cols the width, both in pixels.
			if ("rows".equals(name))
				info.tileHeight = jp.getIntValue();
			else if ("cols".equals(name))
				info.tileWidth = jp.getIntValue();
			else if ("dpi".equals(name))
				info.dpi = jp.getIntValue();
			else if ("origin".equals(name))
				info.origin = (Point) GeometryEngine.jsonToGeometry(jp).getGeometry();
			else if ("lods".equals(name) && jp.getCurrentToken() == JsonToken.START_ARRAY) {
				// Levels are appended in JSON order, so levels.get(i) is the i-th lod listed,
				// whatever its "level" number.
				while (jp.nextToken() == JsonToken.START_OBJECT)
					info.levels.add(LevelInfo.fromJson(jp));
			} else
				jp.skipChildren();
		}
		return info;
	}
}

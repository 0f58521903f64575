/*
 * Holds one level of detail, built either directly or by fromJson, which MapTileInfo calls once
 * for each "lods" entry.
 */
package com.esri.core.internal.value;

import java.io.IOException;
import java.io.Serializable;

import org.codehaus.jackson.JsonParser;
import org.codehaus.jackson.JsonToken;

/**
 * One level of detail of a tiling scheme: its resolution (map units per pixel) and scale, as
 * listed in the "lods" of a service's tile info.
 */
public class LevelInfo implements Serializable {

	private static final long serialVersionUID = 1L;

	double resolution;

	double scale;

	public LevelInfo(double resolution, double scale) {
		this.resolution = resolution;
		this.scale = scale;
	}

	public double getResolution() {
		return resolution;
	}

	public double getScale() {
		return scale;
	}

	/**
	 * Reads the resolution and scale of {"level":n,"resolution":r,"scale":s}, the object the parser
	 * is on.
	 */
	public static LevelInfo fromJson(JsonParser jp) throws IOException {
		// NaN defaults show which of resolution or scale the object lacked. The "level" number is
		// skipped, so the position in MapTileInfo.levels is the only record of the level.
		LevelInfo info = new LevelInfo(Double.NaN, Double.NaN);
		// The parser starts on the object's START_OBJECT, and the loop stops at its matching
		// END_OBJECT.
		while (jp.nextToken() != JsonToken.END_OBJECT) {
			String name = jp.getCurrentName();
			jp.nextToken();
			if ("resolution".equals(name))
				info.resolution = jp.getDoubleValue();
			else if ("scale".equals(name))
				info.scale = jp.getDoubleValue();
			else
				jp.skipChildren();
		}
		return info;
	}
}

package com.esri.core.internal.value;

import java.io.IOException;
import java.io.Serializable;

import org.codehaus.jackson.JsonParser;
import org.codehaus.jackson.JsonToken;

/**
 * One level of detail of a tiling scheme: its level number, resolution (map units per pixel) and
 * scale, as listed in the "lods" of a service's tile info.
 */
public class LevelInfo implements Serializable {

	private static final long serialVersionUID = 1L;

	int level;

	double resolution;

	double scale;

	public LevelInfo(int level, double resolution, double scale) {
		this.level = level;
		this.resolution = resolution;
		this.scale = scale;
	}

	public int getLevel() {
		return level;
	}

	public double getResolution() {
		return resolution;
	}

	public double getScale() {
		return scale;
	}

	/**
	 * Reads {"level":n,"resolution":r,"scale":s} from the object the parser is on.
	 */
	public static LevelInfo fromJson(JsonParser jp) throws IOException {
		LevelInfo info = new LevelInfo(0, Double.NaN, Double.NaN);
		while (jp.nextToken() != JsonToken.END_OBJECT) {
			String name = jp.getCurrentName();
			jp.nextToken();
			if ("level".equals(name))
				info.level = jp.getIntValue();
			else if ("resolution".equals(name))
				info.resolution = jp.getDoubleValue();
			else if ("scale".equals(name))
				info.scale = jp.getDoubleValue();
			else
				jp.skipChildren();
		}
		return info;
	}
}

/*
 * Immutable value describing a KML network link, set once through the constructor and read through
 * the getters. It neither parses nor checks anything, so every value is exactly what the caller
 * passed.
 */
package com.esri.core.internal.value;

/**
 * A network link of a KML document: the document it links to and how and when to read it again.
 */
public class NetworkLinkInfo {

	private final int featureId;
	private final String name;
	private final String url;
	private final String query;
	private final String viewFormat;
	private final int boundScale;
	private final String refreshMode;
	private final int refreshInterval;
	private final String viewRefreshMode;
	private final int viewBoundScale;

	/**
	 * Argument order matters. boundScale, refreshInterval and viewBoundScale are all ints, and the
	 * five string parameters share one type too, so a swapped pair still compiles.
	 */
	public NetworkLinkInfo(int featureId, String name, String url, String query, String viewFormat,
			int boundScale, String refreshMode, int refreshInterval, String viewRefreshMode, int viewBoundScale) {
		this.featureId = featureId;
		this.name = name;
		this.url = url;
		this.query = query;
		this.viewFormat = viewFormat;
		this.boundScale = boundScale;
		this.refreshMode = refreshMode;
		this.refreshInterval = refreshInterval;
		this.viewRefreshMode = viewRefreshMode;
		this.viewBoundScale = viewBoundScale;
	}

	public int getFeatureId() {
		return featureId;
	}

	public String getName() {
		return name;
	}

	public String getUrl() {
		return url;
	}

	public String getQuery() {
		return query;
	}

	public String getViewFormat() {
		return viewFormat;
	}

	/** -1 when the view is not scaled. */
	public int getBoundScale() {
		return boundScale;
	}

	public String getRefreshMode() {
		return refreshMode;
	}

	/** In seconds. */
	public int getRefreshInterval() {
		return refreshInterval;
	}

	public String getViewRefreshMode() {
		return viewRefreshMode;
	}

	public int getViewBoundScale() {
		return viewBoundScale;
	}
}

/*
 * Implementers expose the extent of their data and the interval currently shown, which
 * setTimeInterval replaces.
 */
package com.esri.core.map;

/**
 * A layer whose data can be filtered by time.
 */
public interface TimeAwareLayer {

  boolean isTimeAware();

  /**
   * The span of time the layer's data covers.
   */
  TimeExtent getTimeExtent();

  /**
   * The span of time the layer shows.
   */
  TimeExtent getTimeInterval();

  void setTimeInterval(TimeExtent timeInterval);

  TimeInfo getTimeInfo();
}

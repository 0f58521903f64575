/*
 * Wraps one TimeExtent, kept as given and returned unchanged, which may be null if the constructor
 * received null.
 */
package com.esri.core.map;

import java.io.Serializable;

/**
 * The time properties of a time-aware layer.
 */
public class TimeInfo implements Serializable {
  private static final long serialVersionUID = 1L;

  private final TimeExtent timeExtent;

  public TimeInfo(TimeExtent timeExtent) {
    this.timeExtent = timeExtent;
  }

  /**
   * The span of time the layer's data covers.
   */
  public TimeExtent getTimeExtent() {
    return timeExtent;
  }
}

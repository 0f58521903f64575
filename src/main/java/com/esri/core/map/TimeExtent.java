/*
 * Fixed at construction; both bounds are plain long millisecond values, so 0 is the epoch itself,
 * not a missing time.
 */
package com.esri.core.map;

import java.io.Serializable;

/**
 * A span of time, from a start to an end in milliseconds since the epoch.
 */
public class TimeExtent implements Serializable {
  private static final long serialVersionUID = 1L;

  private final long startTime;
  private final long endTime;

  public TimeExtent(long startTime, long endTime) {
    this.startTime = startTime;
    this.endTime = endTime;
  }

  public long getStartTime() {
    return startTime;
  }

  public long getEndTime() {
    return endTime;
  }
}

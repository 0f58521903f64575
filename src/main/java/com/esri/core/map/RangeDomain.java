/*
 * Stores the name in the inherited domainName and keeps both bounds exactly as passed, without
 * comparing them to each other.
 */
package com.esri.core.map;

/**
 * A domain of the values from a minimum to a maximum.
 */
public class RangeDomain extends Domain {
  private static final long serialVersionUID = 1L;

  private final double minValue;
  private final double maxValue;

  public RangeDomain(String name, double minValue, double maxValue) {
    domainName = name;
    this.minValue = minValue;
    this.maxValue = maxValue;
  }

  public double getMinValue() {
    return minValue;
  }

  public double getMaxValue() {
    return maxValue;
  }
}

/*
 * Pairs a numeric error code with readable text describing that error.
 */
package com.esri.core.io;

public interface EsriErrorCode {
  public int getCode();
  public String getDescription();
}

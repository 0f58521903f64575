/*
 * Returns POLYLINE as its type, so MultiPath adds no closing segment to its paths.
 */
package com.esri.core.geometry;

/**
 * One or more paths of connected segments.
 */
public class Polyline extends MultiPath
{
  private static final long serialVersionUID = 1L;

  @Override
  public Type getType()
  {
    return Type.POLYLINE;
  }

  @Override
  public Geometry createInstance()
  {
    return new Polyline();
  }
}

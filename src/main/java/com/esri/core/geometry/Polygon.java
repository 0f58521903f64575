/*
 * Returns POLYGON as its type, which makes MultiPath keep rings open, drop a repeated closing
 * vertex and add the closing segment.
 */
package com.esri.core.geometry;

/**
 * An area bounded by rings. Rings are closed implicitly: the last vertex joins the first. Rings
 * running clockwise are outer rings; counterclockwise rings are holes.
 */
public class Polygon extends MultiPath
{
  private static final long serialVersionUID = 1L;

  @Override
  public Type getType()
  {
    return Type.POLYGON;
  }

  @Override
  public Geometry createInstance()
  {
    return new Polygon();
  }
}

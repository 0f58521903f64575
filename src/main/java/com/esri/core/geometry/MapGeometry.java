/*
 * Holds a geometry together with its spatial reference as a mutable, serializable pair; nothing
 * checks that the two match.
 */
package com.esri.core.geometry;

import java.io.Serializable;

public final class MapGeometry implements Serializable
{
  private static final long serialVersionUID = 1L;
  /**
   * Either field may be null, since the constructor and setters store whatever value is passed.
   */
  Geometry geometry = null;
  SpatialReference spatialReference = null;

  public MapGeometry(Geometry geometry, SpatialReference spatialReference)
  {
    this.geometry = geometry;
    this.spatialReference = spatialReference;
  }

  public final Geometry getGeometry()
  {
    return geometry;
  }

  public final void setGeometry(Geometry geometry)
  {
    this.geometry = geometry;
  }

  public final void setSpatialReference(SpatialReference spatialReference)
  {
    this.spatialReference = spatialReference;
  }

  public final SpatialReference getSpatialReference()
  {
    return spatialReference;
  }
}

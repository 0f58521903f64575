/*
 * Immutable holder that only code in this package can construct. The getters return exactly what
 * was passed in, including the same Point object.
 */
package com.esri.core.geometry;

/**
 * The result of a proximity query: the coordinate found, the index of its vertex (or of the
 * segment's start vertex) and its distance from the query point.
 */
public class Proximity2DResult
{
  private final Point m_coordinate;

  private final int m_vertexIndex;

  private final double m_distance;

  Proximity2DResult(Point coordinate, int vertexIndex, double distance)
  {
    m_coordinate = coordinate;
    m_vertexIndex = vertexIndex;
    m_distance = distance;
  }

  public Point getCoordinate()
  {
    return m_coordinate;
  }

  public int getVertexIndex()
  {
    return m_vertexIndex;
  }

  public double getDistance()
  {
    return m_distance;
  }
}

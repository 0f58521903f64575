/*
 * Keeps points as {x, y} arrays in insertion order. getPoint builds a new Point from the stored
 * pair, so changing the returned Point leaves the collection unchanged.
 */
package com.esri.core.geometry;

import java.util.ArrayList;

/**
 * An ordered collection of points, each held as an {x, y} pair.
 */
public class MultiPoint extends Geometry
{
  private static final long serialVersionUID = 1L;

  final ArrayList<double[]> m_points = new ArrayList<double[]>();

  public int getPointCount()
  {
    return m_points.size();
  }

  public Point getPoint(int index)
  {
    double[] xy = m_points.get(index);
    return new Point(xy[0], xy[1]);
  }

  public void add(double x, double y)
  {
    m_points.add(new double[] { x, y });
  }

  @Override
  public Type getType()
  {
    return Type.MULTIPOINT;
  }

  @Override
  public boolean isEmpty()
  {
    return m_points.isEmpty();
  }

  @Override
  public void queryEnvelope(Envelope env)
  {
    queryEnvelope(m_points, env);
  }

  @Override
  public Geometry createInstance()
  {
    return new MultiPoint();
  }

  @Override
  void copyTo(Geometry dst)
  {
    MultiPoint multiPoint = (MultiPoint) dst;
    // Because m_points is final it cannot be reassigned, so the destination's own list is cleared
    // and refilled with clones.
    multiPoint.m_points.clear();
    for (double[] xy : m_points)
      multiPoint.m_points.add(xy.clone());
  }
}

/*
 * Holds one x, y pair whose fields start as NaN, and treats NaN in either field as empty.
 * queryEnvelope gives an empty envelope for an empty point, and otherwise a zero-size envelope at
 * the point.
 */
package com.esri.core.geometry;

/**
 * A single location; NaN coordinates mark an empty point, as Point() is.
 */
public class Point extends Geometry
{
  private static final long serialVersionUID = 1L;

  private double m_x = Double.NaN;
  private double m_y = Double.NaN;

  public Point()
  {
  }

  public Point(double x, double y)
  {
    m_x = x;
    m_y = y;
  }

  public double getX()
  {
    return m_x;
  }

  public double getY()
  {
    return m_y;
  }

  public void setX(double x)
  {
    m_x = x;
  }

  public void setY(double y)
  {
    m_y = y;
  }

  @Override
  public Type getType()
  {
    return Type.POINT;
  }

  @Override
  public boolean isEmpty()
  {
    return Double.isNaN(m_x) || Double.isNaN(m_y);
  }

  @Override
  public void queryEnvelope(Envelope env)
  {
    // The envelope is emptied first so that no earlier extent is left over when the point is
    // empty.
    env.setEmpty();
    if (!isEmpty())
      env.setCoords(m_x, m_y, m_x, m_y);
  }

  @Override
  public Geometry createInstance()
  {
    return new Point();
  }

  @Override
  void copyTo(Geometry dst)
  {
    ((Point) dst).m_x = m_x;
    ((Point) dst).m_y = m_y;
  }
}

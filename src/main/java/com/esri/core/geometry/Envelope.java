/*
 * Stores four double coordinates, all NaN at first, and routes every change through setCoords. The
 * envelope is empty when any coordinate is NaN. Width, height and center are plain arithmetic with
 * no emptiness check, so an empty envelope gives NaN for them. merge, setInterval and the Geometry
 * overrides use the same setters, and copyTo also carries over the vertex description.
 */
package com.esri.core.geometry;

import unnamed.Envelope1D;
import unnamed.Envelope2D;

/**
 * An axis-aligned rectangle; a NaN coordinate marks it empty, as Envelope() is.
 */
public class Envelope extends Geometry
{
  private static final long serialVersionUID = 1L;

  private double m_xmin = Double.NaN, m_ymin = Double.NaN, m_xmax = Double.NaN,
      m_ymax = Double.NaN;

  public Envelope()
  {
  }

  public Envelope(double xmin, double ymin, double xmax, double ymax)
  {
    // No ordering check is made: an xmin greater than xmax is kept as given until normalize()
    // runs.
    setCoords(xmin, ymin, xmax, ymax);
  }

  public void setCoords(double xmin, double ymin, double xmax, double ymax)
  {
    m_xmin = xmin;
    m_ymin = ymin;
    m_xmax = xmax;
    m_ymax = ymax;
  }

  public void setEmpty()
  {
    setCoords(Double.NaN, Double.NaN, Double.NaN, Double.NaN);
  }

  public void assignVertexDescription(VertexDescription description)
  {
    m_description = description;
  }

  public double getXMin()
  {
    return m_xmin;
  }

  public double getYMin()
  {
    return m_ymin;
  }

  public double getXMax()
  {
    return m_xmax;
  }

  public double getYMax()
  {
    return m_ymax;
  }

  public void setXMin(double xmin)
  {
    setCoords(xmin, m_ymin, m_xmax, m_ymax);
  }

  public void setYMin(double ymin)
  {
    setCoords(m_xmin, ymin, m_xmax, m_ymax);
  }

  public void setXMax(double xmax)
  {
    setCoords(m_xmin, m_ymin, xmax, m_ymax);
  }

  public void setYMax(double ymax)
  {
    setCoords(m_xmin, m_ymin, m_xmax, ymax);
  }

  public double getWidth()
  {
    // Negative when min and max are swapped, e.g. xmin 5 and xmax 2 give -3.
    return m_xmax - m_xmin;
  }

  public double getHeight()
  {
    return m_ymax - m_ymin;
  }

  public double getCenterX()
  {
    return (m_xmin + m_xmax) / 2;
  }

  public double getCenterY()
  {
    return (m_ymin + m_ymax) / 2;
  }

  public Point getCenter()
  {
    return new Point(getCenterX(), getCenterY());
  }

  public Point getLowerLeft()
  {
    return new Point(m_xmin, m_ymin);
  }

  public Point getLowerRight()
  {
    return new Point(m_xmax, m_ymin);
  }

  public Point getUpperLeft()
  {
    return new Point(m_xmin, m_ymax);
  }

  public Point getUpperRight()
  {
    return new Point(m_xmax, m_ymax);
  }

  /** Swaps min and max where min is the greater. */
  public void normalize()
  {
    // E.g. (5, 1, 2, 4) becomes (2, 1, 5, 4).
    setCoords(Math.min(m_xmin, m_xmax), Math.min(m_ymin, m_ymax), Math.max(m_xmin, m_xmax),
        Math.max(m_ymin, m_ymax));
  }

  /** Moves each side out by dx (left and right) and dy (bottom and top). */
  public void inflate(double dx, double dy)
  {
    // A negative dx or dy shrinks the envelope; e.g. (0, 0, 10, 10) inflated by 2 and 1 becomes
    // (-2, -1, 12, 11).
    setCoords(m_xmin - dx, m_ymin - dy, m_xmax + dx, m_ymax + dy);
  }

  public void offset(double dx, double dy)
  {
    setCoords(m_xmin + dx, m_ymin + dy, m_xmax + dx, m_ymax + dy);
  }

  /** Grows this envelope to hold env; an empty env changes nothing. */
  public void merge(Envelope2D env)
  {
    if (Double.isNaN(env.xmin))
      return;
    // When this envelope is empty, env's coordinates are copied as they are. Otherwise the result
    // is the bounding box of both, e.g. (0, 0, 2, 2) merged with (1, -1, 5, 1) gives (0, -1, 5,
    // 2).
    if (isEmpty())
      setCoords(env.xmin, env.ymin, env.xmax, env.ymax);
    else
      setCoords(Math.min(m_xmin, env.xmin), Math.min(m_ymin, env.ymin),
          Math.max(m_xmax, env.xmax), Math.max(m_ymax, env.ymax));
  }

  /** Sets the range of x (ordinate 0) or y (ordinate 1); the envelope holds no other attribute. */
  public void setInterval(int semantics, int ordinate, Envelope1D interval)
  {
    // Anything other than POSITION is refused, since only x and y are stored.
    if (semantics != VertexDescription.POSITION)
      throw new IllegalArgumentException("An envelope holds only x and y");
    // Any ordinate other than 0 sets the y range.
    if (ordinate == 0)
      setCoords(interval.vmin, m_ymin, interval.vmax, m_ymax);
    else
      setCoords(m_xmin, interval.vmin, m_xmax, interval.vmax);
  }

  @Override
  public Type getType()
  {
    return Type.ENVELOPE;
  }

  @Override
  public boolean isEmpty()
  {
    return Double.isNaN(m_xmin) || Double.isNaN(m_ymin) || Double.isNaN(m_xmax)
        || Double.isNaN(m_ymax);
  }

  @Override
  public void queryEnvelope(Envelope env)
  {
    copyTo(env);
  }

  @Override
  public Geometry createInstance()
  {
    return new Envelope();
  }

  @Override
  void copyTo(Geometry dst)
  {
    Envelope env = (Envelope) dst;
    // The description is assigned by reference.
    env.m_description = m_description;
    env.setCoords(m_xmin, m_ymin, m_xmax, m_ymax);
  }
}

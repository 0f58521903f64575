/*
 * Holds a segment as four coordinate fields; subclasses supply the transformation, area and axis
 * intersection. Emptiness is judged by x1 alone. getAttributeAsDbl serves only POSITION, with
 * ordinate 0 giving x and any other ordinate giving y.
 */
package com.esri.core.geometry;

/**
 * A segment between a start point (x1, y1) and an end point (x2, y2). A NaN start marks an empty
 * segment.
 */
public abstract class Segment extends Geometry
{
  private static final long serialVersionUID = 1L;

  double x1 = Double.NaN, y1 = Double.NaN, x2 = Double.NaN, y2 = Double.NaN;

  boolean isEmptyImpl()
  {
    return Double.isNaN(x1);
  }

  @Override
  public boolean isEmpty()
  {
    return isEmptyImpl();
  }

  /** The value of an attribute at the start (endPoint 0) or the end (1); only x and y are held. */
  double getAttributeAsDbl(int endPoint, int semantics, int ordinate)
  {
    if (semantics != VertexDescription.POSITION)
      throw new IllegalArgumentException("A segment holds only x and y");
    // getAttributeAsDbl(1, POSITION, 1) returns y2, and every endPoint other than 0 reads the end
    // point.
    if (endPoint == 0)
      return ordinate == 0 ? x1 : y1;
    return ordinate == 0 ? x2 : y2;
  }

  @Override
  void copyTo(Geometry dst)
  {
    Segment segment = (Segment) dst;
    // The same description object is assigned to the copy, not a duplicate.
    segment.m_description = m_description;
    segment.x1 = x1;
    segment.y1 = y1;
    segment.x2 = x2;
    segment.y2 = y2;
  }

  public abstract void applyTransformation(Transformation2D transform);

  /** Signed area between the segment and the horizontal line through the origin. */
  abstract double calculateArea2D(double originX, double originY);

  /**
   * Intersects the segment with the line x = v (or y = v when yAxis): -1 when the segment lies on
   * it, 0 for no hit, 1 for a hit whose other coordinate goes to ipt[0] and parameter to iparam[0].
   */
  public abstract int intersectionWithAxis2D(boolean yAxis, double v, double[] ipt,
      double[] iparam);
}

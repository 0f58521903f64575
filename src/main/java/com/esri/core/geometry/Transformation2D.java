/*
 * transform computes both new coordinates into locals before assigning either, so writing dst.x
 * cannot change the src.x that the y formula reads.
 */
package com.esri.core.geometry;

import unnamed.Point2D;

/**
 * An affine 2D transformation: x' = xx * x + xy * y + xd, y' = yx * x + yy * y + yd. A new one is
 * the identity.
 */
public class Transformation2D
{
  public double xx = 1, xy, xd, yx, yy = 1, yd;

  /** Transforms src into dst; src and dst may be the same object. */
  public void transform(Point2D src, Point2D dst)
  {
    double x = xx * src.x + xy * src.y + xd;
    double y = yx * src.x + yy * src.y + yd;
    dst.x = x;
    dst.y = y;
  }
}

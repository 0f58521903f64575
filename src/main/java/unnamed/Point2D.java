/*
 * Mutable x and y fields with no invariants; both start at 0.0.
 */
package unnamed;

/**
 * A plain pair of 2D coordinates.
 */
public class Point2D
{
  public double x, y;
}

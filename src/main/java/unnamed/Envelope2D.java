/*
 * Public fields with a setter and normalize. A new box has four NaN coordinates and reads as empty
 * until setCoords fills it.
 */
package unnamed;

/**
 * A 2D box; a NaN xmin marks it empty, as a new one is.
 */
public class Envelope2D
{
  public double xmin = Double.NaN, ymin = Double.NaN, xmax = Double.NaN, ymax = Double.NaN;

  /** Sets the coordinates in the order given (see normalize). */
  public void setCoords(double xmin, double ymin, double xmax, double ymax)
  {
    this.xmin = xmin;
    this.ymin = ymin;
    this.xmax = xmax;
    this.ymax = ymax;
  }

  /** Swaps min and max where min is the greater. */
  public void normalize()
  {
    // For example, (5, 1, 2, 3) becomes (2, 1, 5, 3); a NaN coordinate stays NaN, because Math.min
    // and Math.max pass NaN through.
    setCoords(Math.min(xmin, xmax), Math.min(ymin, ymax), Math.max(xmin, xmax),
        Math.max(ymin, ymax));
  }
}

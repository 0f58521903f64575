/*
 * merge sets both bounds from the first value of an empty interval, and after that widens only the
 * side that v passes.
 */
package unnamed;

/**
 * A 1D interval [vmin, vmax]; a NaN vmin marks it empty, as a new one is.
 */
public class Envelope1D
{
  public double vmin = Double.NaN, vmax = Double.NaN;

  /** Grows the interval to hold v. */
  public void merge(double v)
  {
    // A NaN v merged into an empty interval leaves it empty; once the interval is not empty,
    // Math.min and Math.max carry a NaN v into both bounds.
    if (Double.isNaN(vmin))
    {
      vmin = v;
      vmax = v;
    }
    else
    {
      vmin = Math.min(vmin, v);
      vmax = Math.max(vmax, v);
    }
  }
}

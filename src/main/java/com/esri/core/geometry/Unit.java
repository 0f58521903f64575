/*
 * Stores an id and a factor, both fixed by the package-private constructor; subclasses such as
 * LinearUnit derive the factor from the id.
 */
package com.esri.core.geometry;

/**
 * A unit of measure, given by its EPSG code, with its size in the base unit.
 */
public abstract class Unit
{
  private final int m_id;

  private final double m_factor;

  Unit(int id, double factor)
  {
    m_id = id;
    m_factor = factor;
  }

  public int getID()
  {
    return m_id;
  }

  /** The size of the unit in the base unit (meters for a linear unit). */
  public double getUnitFactor()
  {
    return m_factor;
  }
}

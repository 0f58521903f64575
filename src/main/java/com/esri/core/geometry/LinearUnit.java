/*
 * Maps an EPSG linear unit code to its length in meters and passes both to Unit, so new
 * LinearUnit(9002).getUnitFactor() is 0.3048.
 */
package com.esri.core.geometry;

/**
 * A unit of length by EPSG code: 9001 meter, 9002 foot, 9003 US survey foot, 9030 nautical mile,
 * 9036 kilometer, 9093 statute mile.
 */
public class LinearUnit extends Unit
{
  public LinearUnit(int wkid)
  {
    super(wkid, metersPerUnit(wkid));
  }

  private static double metersPerUnit(int wkid)
  {
    switch (wkid)
    {
    case 9001:
      return 1;
    case 9002:
      return 0.3048;
    case 9003:
      return 1200.0 / 3937;
    case 9030:
      return 1852;
    case 9036:
      return 1000;
    case 9093:
      return 1609.344;
    default:
      // Any code outside the six cases fails here, before a Unit is built.
      throw new IllegalArgumentException("Unknown linear unit " + wkid);
    }
  }
}

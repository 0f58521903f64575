package com.esri.core.portal;

import java.util.EnumSet;
import java.util.Iterator;

/**
 * Access levels keyed by the string used in portal JSON. toString returns that string, e.g.
 * ORGANIZATION gives "org".
 */
public enum PortalAccess
{
  PRIVATE("private"), 
  SHARED("shared"), 
  ORGANIZATION("org"), 
  PUBLIC("public");

  String value;

  private PortalAccess(String value)
  {
    this.value = value;
  }

  @Override
  public final String toString()
  {
    return this.value;
  }

  /**
   * Matches the JSON string exactly and case-sensitively. Returns null for null or unknown input.
   * preVersion162 also accepts "ORGANIZATION" in any case.
   */
  static PortalAccess fromValue(String value, boolean preVersion162)
  {
    if (value != null)
    {
      EnumSet<PortalAccess> accessLevels = EnumSet.allOf(PortalAccess.class);
      Iterator<PortalAccess> iterator = accessLevels.iterator();
      while (iterator.hasNext())
      {
        PortalAccess access = iterator.next();
        if (access.toString().equals(value))
          return access;
      }
      // Older portals report the organization access level by its full name
      if ((preVersion162) && (value.equalsIgnoreCase("ORGANIZATION")))
        return ORGANIZATION;
    }
    return null;
  }
}

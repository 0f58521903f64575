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

  private PortalAccess(String paramString)
  {
    this.value = paramString;
  }

  @Override
  public final String toString()
  {
    return this.value;
  }

  /**
   * Matches the JSON string exactly and case-sensitively. Returns null for null or unknown input.
   * paramBoolean also accepts "ORGANIZATION" in any case.
   */
  static PortalAccess fromValue(String paramString, boolean paramBoolean)
  {
    if (paramString != null)
    {
      EnumSet localEnumSet = EnumSet.allOf(PortalAccess.class);
      Iterator localIterator = localEnumSet.iterator();
      while (localIterator.hasNext())
      {
        PortalAccess localObject = (PortalAccess)localIterator.next();
        if (localObject.toString().equals(paramString))
          return localObject;
      }
      // Older portals report the organization access level by its full name
      if ((paramBoolean) && (paramString.equalsIgnoreCase("ORGANIZATION")))
        return ORGANIZATION;
    }
    return null;
  }
}

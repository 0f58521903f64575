/*
 * Holds either a wkid or a WKT string; each factory sets the other to -1 or null. getLatestID
 * resolves either form to a current wkid, and isWGS84, isAnyWebMercator and getPannableExtent are
 * all built on it.
 */
package com.esri.core.geometry;

import java.io.Serializable;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * A spatial reference, given by a well-known ID (wkid) or by well-known text (WKT).
 */
public class SpatialReference implements Serializable
{
  private static final long serialVersionUID = 1L;

  public static final int WKID_WGS84 = 4326;

  private static final int WKID_WEB_MERCATOR = 3857;

  /** Half the width of the Web Mercator world: pi times the sphere's radius. */
  static final double WEB_MERCATOR_HALF_WIDTH = Math.PI * 6378137;

  /**
   * The trailing $ means the pattern matches only an EPSG AUTHORITY that sits directly before the
   * text's final closing bracket, so an authority nested earlier is not taken. The quotes around
   * the code are optional.
   */
  private static final Pattern AUTHORITY = Pattern.compile(
      "AUTHORITY\\[\\s*\"EPSG\"\\s*,\\s*\"?(\\d+)\"?\\s*\\]\\s*\\]\\s*$");

  private final int m_id;

  private final String m_text;

  private SpatialReference(int id, String text)
  {
    m_id = id;
    m_text = text;
  }

  public static SpatialReference create(int wkid)
  {
    return new SpatialReference(wkid, null);
  }

  public static SpatialReference create(String wkt)
  {
    return new SpatialReference(-1, wkt);
  }

  /** The wkid, or -1 for a spatial reference given by WKT. */
  public int getID()
  {
    return m_id;
  }

  /** The WKT, or null for a spatial reference given by wkid. */
  public String getText()
  {
    return m_text;
  }

  /**
   * The current wkid: the Web Mercator ids 102100, 102113, 900913 and 3785 give 3857. For WKT it is
   * the EPSG code the text ends with, 3857 for a Web Mercator text, 4326 for WGS 1984 geographic
   * text, and -1 otherwise.
   */
  public int getLatestID()
  {
    int id = m_id;
    // Only WKT references, which carry id -1, are parsed, and an EPSG code found in the text wins
    // over the name checks.
    if (id < 0 && m_text != null)
    {
      Matcher authority = AUTHORITY.matcher(m_text);
      if (authority.find())
        id = Integer.parseInt(authority.group(1));
      else if (m_text.contains("Web_Mercator") || m_text.contains("Mercator_Auxiliary_Sphere"))
        id = WKID_WEB_MERCATOR;
      else if (m_text.startsWith("GEOGCS") && m_text.contains("WGS_1984"))
        id = WKID_WGS84;
    }
    // The aliases are mapped after parsing, so a WKT ending in code 102100 also reports 3857.
    switch (id)
    {
    case 102100:
    case 102113:
    case 900913:
    case 3785:
      return WKID_WEB_MERCATOR;
    default:
      return id;
    }
  }

  public boolean isWGS84()
  {
    return getLatestID() == WKID_WGS84;
  }

  public boolean isAnyWebMercator()
  {
    return getLatestID() == WKID_WEB_MERCATOR;
  }

  /** The extent across which the map wraps around: WGS84 and Web Mercator only, else null. */
  public Envelope getPannableExtent()
  {
    if (isWGS84())
      return new Envelope(-180, -90, 180, 90);
    if (isAnyWebMercator())
      return new Envelope(-WEB_MERCATOR_HALF_WIDTH, -WEB_MERCATOR_HALF_WIDTH,
          WEB_MERCATOR_HALF_WIDTH, WEB_MERCATOR_HALF_WIDTH);
    return null;
  }
}

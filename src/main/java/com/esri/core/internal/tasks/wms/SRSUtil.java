/*
 * Maps WMS spatial reference names to integer wkids and picks the service's own name for a spatial
 * reference. getWkid does the parsing; getWkids and findSRSName both call it, and -1 marks a name
 * it cannot read.
 */
package com.esri.core.internal.tasks.wms;

import com.esri.core.geometry.SpatialReference;

import java.util.LinkedHashSet;
import java.util.Locale;
import java.util.Set;

/**
 * Turns the SRS (1.1.x) or CRS (1.3.0) names of a WMS service into well-known IDs and back.
 */
public final class SRSUtil {

  private SRSUtil() {
  }

  /**
   * The wkid of a name such as "EPSG:3857" or "urn:ogc:def:crs:EPSG::4326"; "CRS:84" (and the
   * other lon/lat CRS: names) give their geographic wkid; -1 for a name that gives none.
   */
  public static int getWkid(String srsName) {
    if (srsName == null) {
      return -1;
    }
    // Trimmed and upper-cased with a fixed locale, so " crs:84" matches as well.
    String name = srsName.trim().toUpperCase(Locale.ENGLISH);
    if (name.startsWith("CRS:")) {
      return name.equals("CRS:84") ? 4326 : name.equals("CRS:83") ? 4269 : name.equals("CRS:27") ? 4267 : -1;
    }
    try {
      // Takes the text after the last colon, so "urn:ogc:def:crs:EPSG::4326" gives 4326 and
      // "EPSG:3857" gives 3857; text there that is not an integer gives -1.
      return Integer.parseInt(name.substring(name.lastIndexOf(':') + 1));
    } catch (NumberFormatException e) {
      return -1;
    }
  }

  /** The distinct wkids of the names, in their order; names that give none are left out. */
  public static int[] getWkids(Set<String> srsNames) {
    Set<Integer> wkids = new LinkedHashSet<Integer>();
    for (String name : srsNames) {
      int wkid = getWkid(name);
      // Drops -1 and any other number below 1; the LinkedHashSet keeps the first place of a
      // repeated wkid.
      if (wkid > 0) {
        wkids.add(wkid);
      }
    }
    int[] result = new int[wkids.size()];
    int i = 0;
    for (int wkid : wkids) {
      result[i++] = wkid;
    }
    return result;
  }

  /**
   * The service's name for the spatial reference (the Web Mercator IDs count as one), or
   * "EPSG:" and its wkid when the service lists none or the names are not given.
   */
  public static String findSRSName(SpatialReference sr, Set<String> srsNames) {
    // Comparing latest IDs lets a listed Web Mercator ID match a spatial reference that uses
    // another Web Mercator ID; the first matching name in the set's order wins.
    int wkid = sr.getLatestID();
    if (srsNames != null) {
      for (String name : srsNames) {
        int named = getWkid(name);
        // A SpatialReference is created for each readable name only to get its latest ID.
        if (named > 0 && SpatialReference.create(named).getLatestID() == wkid) {
          return name;
        }
      }
    }
    return "EPSG:" + wkid;
  }
}

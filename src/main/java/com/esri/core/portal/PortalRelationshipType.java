/*
 * Relationship kinds, each carrying a mixed-case label such as Map2Service.
 */
package com.esri.core.portal;

public enum PortalRelationshipType {
  FEATURED_ITEMS2ITEM("FeaturedItems2Item"),
  WMA2CODE("WMA2Code"),
  MAP2SERVICE("Map2Service"),
  SERVICE2DATA("Service2Data"),
  MOBILE_APP2CODE("MobileApp2Code"),
  MAP2FEATURECOLLECTION("Map2FeatureCollection");

  String label;

  private PortalRelationshipType(String s) {
    label = s;
  }

  /**
   * Final, so toString yields the label rather than the enum constant name.
   */
  @Override
  public final String toString() {
    return label;
  }
}

/*
 * Two relationship directions whose toString returns a lowercase label, not the constant name.
 */
package com.esri.core.portal;

public enum PortalRelationshipDirection {
  FORWARD("forward"),
  REVERSE("reverse");

  String label;

  private PortalRelationshipDirection(String s) {
    label = s;
  }

  @Override
  public final String toString() {
    return label;
  }
}

/*
 * User roles that PortalUser.fromJson matches against upper-cased role text.
 */
package com.esri.core.portal;

public enum PortalUserRole {
  ORG_ADMIN, ORG_PUBLISHER,ORG_USER
}

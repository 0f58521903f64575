package com.esri.core.portal;

import java.util.List;

/**
 * Pairs the items and folders returned for a user. Both lists are stored as given, and either may
 * be null.
 */
public class PortalUserContent {

  List<PortalItem>   items;
  List<PortalFolder> folders;

  /**
   * Construct a user content object containing information about the portal
   * items and folders retrieved from a request.
   * 
   * @param items
   *          list of portal items
   * @param folders
   *          list of user folders
   */
  public PortalUserContent(List<PortalItem> items, List<PortalFolder> folders) {
    this.items = items;
    this.folders = folders;
  }

  /**
   * Get a list of portal items contained in this user content object.
   * 
   * @return portal items returned in a request
   */
  public List<PortalItem> getItems() {
    return items;
  }

  /**
   * Get a list of folders returned during a query request.
   * 
   * @return list of folders
   */
  public List<PortalFolder> getFolders() {
    return folders;
  }

  @Override
  public int hashCode() {
    final int prime = 31;
    int result = 1;
    result = prime * result + ((folders == null) ? 0 : folders.hashCode());
    result = prime * result + ((items == null) ? 0 : items.hashCode());
    return result;
  }

  /**
   * List equality depends on order, so the same items or folders in another order make the objects
   * unequal.
   */
  @Override
  public boolean equals(Object obj) {
    if (this == obj)
      return true;
    if (obj == null)
      return false;
    if (!(obj instanceof PortalUserContent))
      return false;
    PortalUserContent other = (PortalUserContent) obj;
    if (folders == null) {
      if (other.folders != null)
        return false;
    } else if (!folders.equals(other.folders))
      return false;
    if (items == null) {
      if (other.items != null)
        return false;
    } else if (!items.equals(other.items))
      return false;
    return true;
  }

  @Override
  public String toString() {
    return "PortalUserContent [items=" + items + ", folders=" + folders + "]";
  }

}

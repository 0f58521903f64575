/*
 * Lets an implementing type hand back the Item that describes it.
 */
package com.esri.core.internal.catalog;

public interface ItemData
{
  public Item getInfo();
}

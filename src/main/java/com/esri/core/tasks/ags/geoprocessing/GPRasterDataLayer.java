/*
 * Sends the same value as GPRasterData under a different type name.
 */
package com.esri.core.tasks.ags.geoprocessing;

/**
 * Raster layer parameter; its value has the same form as GPRasterData's.
 */
public class GPRasterDataLayer extends GPRasterData {
  private static final long serialVersionUID = 1L;

  public GPRasterDataLayer(String paramName) {
    super(paramName);
    // Set after super, so it replaces the type name the parent constructor wrote.
    this.dataType = "GPRasterDataLayer";
  }

  public GPRasterDataLayer() {
    this("");
  }
}

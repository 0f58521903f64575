/*
 * Holds the tiling scheme of a tiled service layer: origin, per-level scales and resolutions,
 * level count, DPI and tile size, which the layer's initLayer passes to native initialization.
 */
package com.esri.android.map;

import com.esri.core.geometry.Point;

public class TiledServiceLayer$TileInfo {
  Point origin;
  double[] scales;
  double[] resolutions;
  int dpi;
  int levels;
  int tileWidth;
  int tileHeight;

  /**
   * The argument order puts levels before dpi; the arrays are stored as given, not copied, so
   * later changes by the caller show through the getters.
   */
  public TiledServiceLayer$TileInfo(Point origin, double scales[], double resolutions[],
      int levels, int dpi, int tileWidth, int tileHeight) {
    this.origin = origin;
    this.scales = scales;
    this.resolutions = resolutions;
    this.levels = levels;
    this.dpi = dpi;
    this.tileWidth = tileWidth;
    this.tileHeight = tileHeight;
  }

  public Point getOrigin() {
    return origin;
  }

  public double[] getScales(){
    return scales;
  }
  
  public double[] getResolutions() {
    return resolutions;
  }

  public int getDPI() {
    return this.dpi;
  }

  public int getLevels() {
    return levels;
  }

  public int getTileWidth() {
    return tileWidth;
  }

  public int getTileHeight() {
    return tileHeight;
  }
}

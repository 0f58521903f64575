package com.esri.core.map;

/**
 * Pixel types of an image.
 * 
 */
public enum ImageServiceParameters$PIXEL_TYPE {
  /**
   * Default toString applies, so each constant's text is its name, such as "F32".
   */
  C128,
  C64,
  F32,
  F64,
  S16,
  S32,
  S8,
  U1,
  U16,
  U2,
  U32,
  U4,
  U8,
  UNKNOWN;

}

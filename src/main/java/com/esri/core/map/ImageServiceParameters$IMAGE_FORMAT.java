/*
 * Ties each image format to its wire code: toString returns the code, and fromString looks a code
 * back up by scanning the constants in order.
 */
package com.esri.core.map;

/**
 * Formats in which an image can be returned.
 * 
 */
public enum ImageServiceParameters$IMAGE_FORMAT {
  JPG_PNG("jpgpng"),
  PNG("png"),
  PNG8("png8"),
  PNG24("png24"),
  JPG("jpg"),
  BMP("bmp"),
  GIF("gif"),
  TIFF("tiff");

  private final String code;

  private ImageServiceParameters$IMAGE_FORMAT(String code) {
    this.code = code;
  }

  @Override
  public final String toString() {
    return this.code;
  }

  /**
   * Matching is exact and case-sensitive, so "PNG", an unknown code or null returns null.
   */
  public static ImageServiceParameters$IMAGE_FORMAT fromString(String code) {
    if (code != null) {
      for (ImageServiceParameters$IMAGE_FORMAT c : ImageServiceParameters$IMAGE_FORMAT.values()) {
        if (code.equals(c.code)) {
          return c;
        }
      }
    }
    return null;
  }

}

/*
 * Ties each resampling method to its mixed-case code string, which toString returns in place of
 * the constant name.
 */
package com.esri.core.map;

public enum ImageServiceParameters$RSP {
  RSP_BILINEAR_INTERPOLATION("RSP_BilinearInterpolation"),
  RSP_CUBIC_CONVOLUTION("RSP_CubicConvolution"),
  RSP_MAJORITY("RSP_Majority");

  private final String code;

  private ImageServiceParameters$RSP(String code) {
    this.code = code;
  }

  @Override
  public final String toString() {
    return this.code;
  }

}

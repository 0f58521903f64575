/*
 * Holds the settings of one WMS GetMap image and turns them into ordered query parameters. The
 * version decides whether the SRS is sent as CRS or SRS and whether an EPSG:4326 box is written
 * latitude first; a null version sends no VERSION parameter. GetMapTask merges these parameters
 * with any query already in the service URL.
 */
package com.esri.core.internal.tasks.wms;

import com.esri.core.geometry.Envelope;
import com.esri.core.geometry.SpatialReference;

import java.math.BigDecimal;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * The parameters of a WMS GetMap request: the layers, the SRS and extent of the image, its size
 * and format.
 */
public class GetMapParameters {

  private final String version;
  private final String[] layers;
  private final String srsName;
  private final Envelope extent;
  private final int width;
  private final int height;
  private final String format;
  private final boolean transparent;

  public GetMapParameters(String version, String[] layers, String srsName, Envelope extent, int width,
      int height, String format, boolean transparent) {
    this.version = version;
    this.layers = layers;
    this.srsName = srsName;
    this.extent = extent;
    this.width = width;
    this.height = height;
    this.format = format;
    this.transparent = transparent;
  }

  /**
   * Version 1.3.0 names the SRS "CRS" and, for EPSG:4326, gives the box latitude first.
   */
  Map<String, String> toParams() {
    boolean v130 = version != null && version.startsWith("1.3");
    // The CRS: check is needed because getWkid maps CRS:84 to the same wkid as EPSG:4326, yet
    // CRS:84 stays longitude first.
    boolean latitudeFirst = v130 && SRSUtil.getWkid(srsName) == SpatialReference.WKID_WGS84 && !srsName.toUpperCase().startsWith("CRS:");
    StringBuilder names = new StringBuilder();
    // Null layers give an empty LAYERS value; names are joined with commas, so {"a","b"} gives
    // "a,b".
    for (int i = 0; layers != null && i < layers.length; i++) {
      names.append(i > 0 ? "," : "").append(layers[i]);
    }
    Map<String, String> params = new LinkedHashMap<String, String>();
    params.put("SERVICE", "WMS");
    params.put("REQUEST", "GetMap");
    if (version != null) {
      params.put("VERSION", version);
    }
    params.put("LAYERS", names.toString());
    // An empty STYLES asks for the default style of every layer.
    params.put("STYLES", "");
    params.put(v130 ? "CRS" : "SRS", srsName);
    // For 1.3.0 and EPSG:4326, xmin -10, ymin 40, xmax 5, ymax 50 gives "40,-10,50,5"; in every
    // other case it gives "-10,40,5,50".
    params.put("BBOX", latitudeFirst
        ? plain(extent.getYMin()) + "," + plain(extent.getXMin()) + "," + plain(extent.getYMax()) + "," + plain(extent.getXMax())
        : plain(extent.getXMin()) + "," + plain(extent.getYMin()) + "," + plain(extent.getXMax()) + "," + plain(extent.getYMax()));
    params.put("WIDTH", Integer.toString(width));
    params.put("HEIGHT", Integer.toString(height));
    // A null format asks for PNG.
    params.put("FORMAT", format == null ? "image/png" : format);
    params.put("TRANSPARENT", transparent ? "TRUE" : "FALSE");
    return params;
  }

  private static String plain(double value) {
    // BigDecimal.valueOf goes through Double.toString and toPlainString drops the exponent, so
    // 1.0E7 is written as 10000000 and 0.1 stays 0.1, not its full binary expansion.
    return BigDecimal.valueOf(value).toPlainString();
  }
}

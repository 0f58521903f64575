package com.esri.android.map.ogc;

import android.graphics.Bitmap;

import com.esri.core.geometry.Envelope;
import com.esri.core.geometry.SpatialReference;

import java.util.List;

/**
 * A single layer in WMS service and its relevant information. The information is
 * composed during the parsing of the WMS capability.
 * 
 */
public class WMSLayerInfo {

  /**
   * Null, not empty, for a layer without children.
   */
  private List<WMSLayerInfo> subLayers = null;

  private String name = null;

  private String title = null;

  private String legendURL = null;

  private Envelope extent = null;

  private SpatialReference spatialReference = null;

  /**
   * Package-private, like the setters, so instances are only built and filled inside this package.
   */
  WMSLayerInfo() {
  }

  /**
   * Gets sub-layers in a single WMS layers.
   * 
   * @return A list of sub-layers.
   */
  public List<WMSLayerInfo> getSubLayers() {
    return subLayers;
  }

  final void setSubLayers(List<WMSLayerInfo> subLayers) {
    this.subLayers = subLayers;
  }

  /**
   * Gets the extent of a WMS layer.
   * 
   * @return The extent of a WMS layer.
   */
  public Envelope getExtent() {
    return this.extent;
  }

  final void setExtent(Envelope ext) {
    this.extent = ext;
  }

  /**
   * Gets the spatial reference of a WMS layer.
   * 
   * @return The spatial reference of a WMS layer.
   */
  public SpatialReference getSpatialReference() {
    return this.spatialReference;
  }

  final void setSpatialReference(SpatialReference spatialReference) {
    this.spatialReference = spatialReference;
  }

  /**
   * Gets the name of a WMS layer.
   * 
   * @return The name of a WMS layer.
   */
  public String getName() {
    return name;
  }

  final void setName(String name) {
    this.name = name;
  }

  /**
   * Gets the title of a WMS layer.
   * 
   * @return The title of a WMS layer.
   */
  public String getTitle() {
    return title;
  }

  final void setTitle(String title) {
    this.title = title;
  }

  /**
   * Gets the hyper-link of the legend image representing a WMS layer.
   * 
   * @return The hyper-link of a layer.
   */
  public String getLegendURL() {
    return legendURL;
  }

  final void setLegendURL(String url) {
    this.legendURL = url;
  }

  /**
   * Retrieves the legend image representing a WMS layer.
   * 
   * @return The legend image.
   */
  @SuppressWarnings("nls")
  public Bitmap retrieveLegendImage() {

    Bitmap b = null;

    // A null or empty URL returns null without making any request.
    if (this.legendURL != null && this.legendURL.length() != 0) {
      try {
        byte[] imgBytes =
            com.esri.core.internal.io.handler.RetryingRequestExecutor
                .fetchBytes(this.legendURL, null);
        // decodeByteArray returns null for bytes it cannot decode, so a fetched but unreadable
        // image also yields null.
        b =
            android.graphics.BitmapFactory
                .decodeByteArray(imgBytes, 0, imgBytes.length);
      } catch (Exception e) {
        // Any failure, network or decoding, surfaces as this unchecked exception.
        throw new RuntimeException("Fails to retrive legend image");
      }
    }

    return b;
  }

  /**
   * Only subLayers, name and title take part, recursively through the sub-layers. Extent, spatial
   * reference and legend URL never affect hashCode or equals.
   */
  @Override
  public int hashCode() {
    final int prime = 31;
    int result = 1;
    result = prime * result + ((subLayers == null) ? 0 : subLayers.hashCode());
    result = prime * result + ((name == null) ? 0 : name.hashCode());
    result = prime * result + ((title == null) ? 0 : title.hashCode());
    return result;
  }

  /**
   * Must use the same fields as hashCode.
   */
  @Override
  public boolean equals(Object obj) {
    if (this == obj)
      return true;
    if (obj == null)
      return false;
    if (!(obj instanceof WMSLayerInfo))
      return false;
    WMSLayerInfo other = (WMSLayerInfo) obj;
    if (subLayers == null) {
      if (other.subLayers != null)
        return false;
    } else if (!subLayers.equals(other.subLayers))
      return false;
    if (name == null) {
      if (other.name != null)
        return false;
    } else if (!name.equals(other.name))
      return false;
    if (title == null) {
      if (other.title != null)
        return false;
    } else if (!title.equals(other.title))
      return false;
    return true;
  }

}

/*
 * Builds one node of the WMS layer tree from a DOM Layer element, recursing into its Layer
 * children. Each constructor call copies the parent's SRS names and bounding boxes before adding
 * its own, takes its geographic extent from its own element or else from the parent, and adds
 * every SRS name to the set shared by the whole parse. WMSServiceInfo reads srsNames and
 * boundingBoxes directly, which is why those two fields are package-private.
 */
package com.esri.core.internal.tasks.wms;

import com.esri.core.geometry.Envelope;
import com.esri.core.geometry.SpatialReference;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.w3c.dom.Element;

/**
 * One Layer element of WMS capabilities with its sub-layers. The SRS names, the bounding boxes and
 * the geographic extent are inherited from the parent, as WMS defines; the extent is the
 * geographic one (WGS84).
 */
public class WMSLayerNode {

  private final String name;
  private final String title;
  private final String legendURL;
  private final Envelope extent;
  /**
   * Insertion order is kept, so inherited names come before the layer's own, and the first name of
   * the root layer becomes the service default.
   */
  final Set<String> srsNames = new LinkedHashSet<String>();
  /** minx, miny, maxx, maxy as written, by the SRS name they are given in. */
  final Map<String, double[]> boundingBoxes = new LinkedHashMap<String, double[]>();
  private final List<WMSLayerNode> subLayers = new ArrayList<WMSLayerNode>();

  /** Reads the element and its sub-layers; every SRS name met is added to allSrsNames. */
  WMSLayerNode(Element layer, WMSLayerNode parent, Set<String> allSrsNames) {
    name = WMSServiceInfo.text(WMSServiceInfo.child(layer, "Name"));
    title = WMSServiceInfo.text(WMSServiceInfo.child(layer, "Title"));
    if (parent != null) {
      // Done before the own entries, so that a box given again in this layer replaces the
      // inherited one under the same SRS key.
      srsNames.addAll(parent.srsNames);
      boundingBoxes.putAll(parent.boundingBoxes);
    }
    // CRS (1.3.0) and SRS (1.1.x) elements may each hold several names separated by whitespace:
    // "EPSG:4326 EPSG:3857" adds two.
    for (Element srs : WMSServiceInfo.children(layer, "CRS", "SRS")) {
      for (String one : WMSServiceInfo.text(srs).split("\\s+")) {
        if (one.length() > 0) {
          srsNames.add(one);
        }
      }
    }
    // Inherited names are added too; the shared set already holds them from the parent, so nothing
    // is duplicated.
    allSrsNames.addAll(srsNames);
    for (Element box : WMSServiceInfo.children(layer, "BoundingBox")) {
      // The key is the name as written, so names in different case are separate keys;
      // computeExtent matches them by wkid.
      String srs = box.hasAttribute("CRS") ? box.getAttribute("CRS") : box.getAttribute("SRS");
      boundingBoxes.put(srs, new double[] { number(box, "minx"), number(box, "miny"), number(box, "maxx"),
          number(box, "maxy") });
    }
    Element geographic = WMSServiceInfo.child(layer, "EX_GeographicBoundingBox");
    Element latLon = WMSServiceInfo.child(layer, "LatLonBoundingBox");
    // EX_GeographicBoundingBox holds child elements while LatLonBoundingBox holds attributes,
    // hence value() for one and number() for the other.
    if (geographic != null) {
      extent = new Envelope(value(geographic, "westBoundLongitude"), value(geographic, "southBoundLatitude"),
          value(geographic, "eastBoundLongitude"), value(geographic, "northBoundLatitude"));
    } else if (latLon != null) {
      extent = new Envelope(number(latLon, "minx"), number(latLon, "miny"), number(latLon, "maxx"),
          number(latLon, "maxy"));
    } else {
      // A layer with neither box inherits the parent's extent; a top layer with neither has a null
      // extent.
      extent = parent == null ? null : parent.extent;
    }
    String legend = null;
    // Only the first style with a LegendURL holding an OnlineResource gives the legend; child()
    // returns null for a missing LegendURL, so such styles are passed over.
    for (Element style : WMSServiceInfo.children(layer, "Style")) {
      Element resource = WMSServiceInfo.child(WMSServiceInfo.child(style, "LegendURL"), "OnlineResource");
      if (legend == null && resource != null) {
        legend = WMSServiceInfo.href(resource);
      }
    }
    legendURL = legend;
    // Sub-layers are built last, once every field they inherit from this node has been set.
    for (Element child : WMSServiceInfo.children(layer, "Layer")) {
      subLayers.add(new WMSLayerNode(child, this, allSrsNames));
    }
  }

  private static double number(Element e, String attribute) {
    // A missing attribute reads as the empty string, which parseDouble rejects with
    // NumberFormatException.
    return Double.parseDouble(e.getAttribute(attribute).trim());
  }

  private static double value(Element e, String child) {
    return Double.parseDouble(WMSServiceInfo.text(WMSServiceInfo.child(e, child)));
  }

  /** The name GetMap asks for the layer by; null for a layer that only groups others. */
  public String getName() {
    return name;
  }

  public String getTitle() {
    return title;
  }

  public String getLegendURL() {
    return legendURL;
  }

  public Envelope getExtent() {
    return extent;
  }

  /** The spatial reference of {@link #getExtent()}, WGS84. */
  public SpatialReference getSpatialReference() {
    return SpatialReference.create(SpatialReference.WKID_WGS84);
  }

  public List<WMSLayerNode> getSubLayers() {
    return subLayers;
  }
}

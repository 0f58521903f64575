/*
 * Parses a WMS capabilities XML document into service metadata and a tree of WMSLayerNode objects,
 * and computes layer extents in a chosen spatial reference. parse() is the only way to get an
 * instance; it walks the DOM with the local-name helpers child(), children() and text(), which
 * WMSLayerNode also uses, so documents with or without namespace prefixes read alike. The layer
 * constructors fill the supported SRS set as they recurse, and the default SRS is taken from the
 * root layer afterwards.
 */
package com.esri.core.internal.tasks.wms;

import com.esri.core.geometry.Envelope;
import com.esri.core.geometry.GeometryEngine;
import com.esri.core.geometry.SpatialReference;

import java.io.IOException;
import java.io.InputStream;
import java.io.StringReader;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;

/**
 * The capabilities of a WMS service (1.1.x or 1.3.0): version, title, GetMap formats, the layer
 * tree and the SRS names it lists. The default SRS is the first one of the root layer.
 */
public class WMSServiceInfo {

  private static final String XLINK = "http://www.w3.org/1999/xlink";
  /** Web Mercator cannot show the poles: geographic extents are cut at this latitude. */
  private static final double MERCATOR_MAX_LATITUDE = 85.0511287798;

  /** The default SRS of a service. */
  public static class SRS {
    private final String name;

    SRS(String name) {
      this.name = name;
    }

    public String getName() {
      return name;
    }
  }

  private String version;
  private String serviceTitle;
  private final List<String> imageFormats = new ArrayList<String>();
  private final Set<String> supportedSRSNames = new LinkedHashSet<String>();
  private WMSLayerNode rootLayer;
  private List<WMSLayerNode> layers;
  private SRS defaultSRS;

  private WMSServiceInfo() {
  }

  /**
   * Reads a capabilities document; a service exception report is thrown as an IOException. DTDs
   * are not fetched.
   */
  static WMSServiceInfo parse(InputStream in) throws ParserConfigurationException, SAXException, IOException {
    DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
    // Namespace awareness gives each node a local name, which local() prefers to the prefixed node
    // name.
    factory.setNamespaceAware(true);
    DocumentBuilder builder = factory.newDocumentBuilder();
    // Every external entity, such as a DTD named in a 1.1.x DOCTYPE, resolves to empty input, so
    // parsing makes no further request.
    builder.setEntityResolver((publicId, systemId) -> new InputSource(new StringReader("")));
    Element root = builder.parse(in).getDocumentElement();
    // An exception report has a different root element; the text of its first ServiceException
    // becomes the message.
    if ("ServiceExceptionReport".equals(local(root))) {
      throw new IOException(text(child(root, "ServiceException")));
    }
    WMSServiceInfo info = new WMSServiceInfo();
    info.version = root.getAttribute("version");
    // child() and text() pass null through, so a missing Service or Title gives a null title
    // instead of an error.
    info.serviceTitle = text(child(child(root, "Service"), "Title"));
    Element capability = child(root, "Capability");
    // A document without Request or GetMap gives an empty format list, because children() returns
    // an empty list for a null parent.
    Element getMap = child(child(capability, "Request"), "GetMap");
    for (Element format : children(getMap, "Format")) {
      info.imageFormats.add(text(format));
    }
    List<WMSLayerNode> tops = new ArrayList<WMSLayerNode>();
    for (Element layer : children(capability, "Layer")) {
      tops.add(new WMSLayerNode(layer, null, info.supportedSRSNames));
    }
    // one root layer is a tree; several top-level layers are also given as a flat list
    info.rootLayer = tops.isEmpty() ? null : tops.get(0);
    info.layers = tops.size() > 1 ? tops : null;
    if (info.rootLayer != null && !info.rootLayer.srsNames.isEmpty()) {
      // The root layer has no parent, so this is the first SRS named in its own CRS or SRS
      // elements.
      info.defaultSRS = new SRS(info.rootLayer.srsNames.iterator().next());
    }
    return info;
  }

  public String getVersion() {
    return version;
  }

  public String getServiceTitle() {
    return serviceTitle;
  }

  public Set<String> getSupportedSRSNames() {
    return supportedSRSNames;
  }

  public Collection<String> getImageFormats() {
    return imageFormats;
  }

  public SRS getDefaultSRS() {
    return defaultSRS;
  }

  /** The spatial reference of the default SRS. */
  public SpatialReference getSpatialReference() {
    // Goes through the wkid of the name, so "CRS:84" gives the same spatial reference as
    // "EPSG:4326".
    return defaultSRS == null ? null : SpatialReference.create(SRSUtil.getWkid(defaultSRS.getName()));
  }

  /** The root layer's extent in the default SRS. */
  public Envelope getExtent() {
    // Passes the version read from the document, which decides the axis order of the boxes.
    return defaultSRS == null ? null
        : computeExtent(rootLayer, defaultSRS.getName(), getSpatialReference(), version);
  }

  public WMSLayerNode getRootLayer() {
    return rootLayer;
  }

  /** The top-level layers when there are several, else null (the root layer holds the tree). */
  public List<WMSLayerNode> getLayers() {
    return layers;
  }

  /**
   * The layer's extent in the SRS: its bounding box given in that SRS (in 1.3.0, EPSG:4326 boxes
   * are latitude first), else its geographic extent projected to sr.
   */
  public Envelope computeExtent(WMSLayerNode layer, String srsName, SpatialReference sr, String version) {
    // An unreadable SRS name gives -1, so no bounding box matches and the geographic extent is
    // used.
    int wkid = SRSUtil.getWkid(srsName);
    for (Map.Entry<String, double[]> box : layer.boundingBoxes.entrySet()) {
      if (wkid > 0 && SRSUtil.getWkid(box.getKey()) == wkid) {
        double[] b = box.getValue();
        // CRS: names are left out because CRS:84 reads as the same wkid but stays longitude first.
        boolean latitudeFirst = version != null && version.startsWith("1.3") && wkid == SpatialReference.WKID_WGS84
            && !box.getKey().toUpperCase().startsWith("CRS:");
        // In 1.3.0, a box written minx=40 miny=-10 maxx=50 maxy=5 for EPSG:4326 holds latitudes in
        // x, so the envelope becomes xmin -10, ymin 40, xmax 5, ymax 50.
        return latitudeFirst ? new Envelope(b[1], b[0], b[3], b[2]) : new Envelope(b[0], b[1], b[2], b[3]);
      }
    }
    Envelope geographic = layer.getExtent();
    // The stored extent is already in WGS84, so it is returned without projecting; a null sr also
    // returns it unchanged.
    if (geographic == null || sr == null || sr.isWGS84()) {
      return geographic;
    }
    // Latitudes beyond the limit are clamped before projecting, so a south bound of -90 becomes
    // -85.0511287798.
    if (sr.isAnyWebMercator()) {
      geographic = new Envelope(geographic.getXMin(), Math.max(geographic.getYMin(), -MERCATOR_MAX_LATITUDE),
          geographic.getXMax(), Math.min(geographic.getYMax(), MERCATOR_MAX_LATITUDE));
    }
    // Projects from WGS84, the spatial reference of every WMSLayerNode extent.
    return (Envelope) GeometryEngine.project(geographic, SpatialReference.create(SpatialReference.WKID_WGS84), sr);
  }

  static String local(Node node) {
    // getLocalName() is null for nodes built without namespace support, so the qualified name is
    // used then.
    String name = node.getLocalName() != null ? node.getLocalName() : node.getNodeName();
    // Drops any prefix, so "wms:Layer" gives "Layer"; a name without a colon is kept whole, since
    // indexOf gives -1.
    return name.substring(name.indexOf(':') + 1);
  }

  /** The first child element with the name, or null (also for a null parent). */
  static Element child(Element parent, String name) {
    List<Element> found = children(parent, name);
    return found.isEmpty() ? null : found.get(0);
  }

  static List<Element> children(Element parent, String... names) {
    List<Element> found = new ArrayList<Element>();
    // Only direct children are checked, in document order; a null parent gives an empty list.
    for (Node n = parent == null ? null : parent.getFirstChild(); n != null; n = n.getNextSibling()) {
      if (n.getNodeType() == Node.ELEMENT_NODE && Arrays.asList(names).contains(local(n))) {
        found.add((Element) n);
      }
    }
    return found;
  }

  /** The trimmed text of the element, null for none. */
  static String text(Element e) {
    return e == null ? null : e.getTextContent().trim();
  }

  static String href(Element e) {
    // getAttributeNS gives the empty string when the namespaced attribute is absent, so the
    // literal attribute name xlink:href is tried next.
    String href = e.getAttributeNS(XLINK, "href");
    return href.length() > 0 ? href : e.getAttribute("xlink:href");
  }
}

package com.esri.android.map.ogc;

import android.util.Log;

import com.esri.android.map.DynamicLayer;
import com.esri.android.map.event.OnStatusChangedListener;
import com.esri.android.map.event.OnStatusChangedListener.EsriStatusException;
import com.esri.core.geometry.Envelope;
import com.esri.core.geometry.SpatialReference;
import com.esri.core.internal.tasks.wms.GetCapabilitiesParameters;
import com.esri.core.internal.tasks.wms.GetCapabilitiesTask;
import com.esri.core.internal.tasks.wms.GetMapParameters;
import com.esri.core.internal.tasks.wms.GetMapTask;
import com.esri.core.internal.tasks.wms.SRSUtil;
import com.esri.core.internal.tasks.wms.WMSLayerNode;
import com.esri.core.internal.tasks.wms.WMSServiceInfo;
import com.esri.core.io.EsriSecurityException;
import com.esri.core.io.UserCredentials;

import java.io.IOException;
import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.LinkedList;
import java.util.List;
import java.util.Set;
import java.util.concurrent.RejectedExecutionException;

import unnamed.WMSLayerInitTask;

/**
 * WMS Layers.
 * 
 */
public class WMSLayer extends DynamicLayer {

  /**
   * Filled only by initLayer. Null or empty until then, and getLayers reports both cases as null.
   */
  private List<WMSLayerInfo> layerInfos;

  /**
   * Insertion-ordered, so the SRS matching in updateSpatialReferenceStatus tries names in the
   * order the capabilities listed them. Only ever added to, so a second initialization keeps the
   * union.
   */
  private Set<String> supportedSRSNames = new LinkedHashSet<String>();

  /**
   * SRS name sent in every GetMap request. It can differ from the layer's spatial reference
   * object, so it is chosen separately.
   */
  private String imageSRSName;

  private String[] visibleLayers = null;

  private boolean transparent = true;

  /**
   * Every named layer of the service. Used as the layer list whenever visibleLayers is null.
   */
  private String[] layerNames = null;

  private String imageFormat = "image/png";

  private String version = null;

  private boolean useSupportedSRs = true;

  /**
   * True only when the caller passed a spatial reference. It decides whether initLayer adopts the
   * service's spatial reference and extent or keeps the caller's.
   */
  private boolean hasDefaultSpatialReference = false;

  private String serviceTitle = null;

  private String[] supportedImageFormats = null;

  /**
   * Constructs a WMS layer based on the specified parameters in an
   * asynchronous way.
   * 
   * @param url The URL of the WMS service.
   * @param spatialReference The desired spatial reference of the layer, set
   *        to <code>null</code> if the default spatial reference of the WMS
   *        service should be used.
   * @param useSupportedSRs If <code>true</code> to use the spatial
   *        references that the WMS service supports for dynamically
   *        retrieving map images; The default spatial reference if
   *        <code>false</code>.
   * @param visibleLayer An array of WMS layer names that are visible. Only
   *        visible layers can be seen in retrieved map images.
   * @param credential The credentials of the WMS Service, or
   *        <code>null</code> for public access.
   * @param initLayerAsynch The flag indicating if initialize the layer
   *        asynchronously. The default value is <code>true</code>
   */
  public WMSLayer(String url, SpatialReference spatialReference,
      boolean useSupportedSRs, String[] visibleLayer,
      UserCredentials credential, boolean initLayerAsynch) {
    super(url);
    setCredentials(credential);
    // All fields are set before the init task is submitted, because that task may run on another
    // thread at once and reads them.
    visibleLayers = visibleLayer;
    this.useSupportedSRs = useSupportedSRs;
    // Null is passed through here. When it is null, initLayer later installs the service's own
    // spatial reference.
    setDefaultSpatialReference(spatialReference);
    if (spatialReference != null) {
      hasDefaultSpatialReference = true;
    }
    if (initLayerAsynch) {
      try {
        // If the executor rejects the task, the layer stays uninitialized and no status change is
        // raised.
        getPoolExecutor().submit(new WMSLayerInitTask(this));
      } catch (RejectedExecutionException ex) {
        // initialization of the layer was rejected
      }
    }
  }

  /**
   * Constructs a WMS layer with the specified url in an asynchronous way.
   * 
   * @param url The URL of the WMS service.
   */
  public WMSLayer(String url) {
    this(url, null, true, null, null, true);
  }

  /**
   * Constructs a WMS layer with a list of visible layers in an asynchronous
   * way.
   * 
   * @param url The URL of the WMS service.
   * @param visibleLayer An array of WMS layer names that are visible. Only
   *        visible layers can be seen in retrieved map images.
   */
  public WMSLayer(String url, String[] visibleLayer) {
    this(url, null, true, visibleLayer, null, true);
  }

  /**
   * Constructs a WMS layer in an asynchronous way.
   * 
   * @param url The URL of the WMS service.
   * @param spatialReference The desired spatial reference of the layer, set
   *        to <code>null</code> if the default spatial reference of the WMS
   *        service should be used.
   */

  public WMSLayer(String url, SpatialReference spatialReference) {
    this(url, spatialReference, true, null, null, true);
  }

  /**
   * Constructs a WMS layer based on the specified parameters.
   * 
   * @param url The URL of the WMS service.
   * @param useSupportedSRs If <code>true</code> to use the spatial
   *        references that the WMS service supports for dynamically
   *        retrieving map images; The default spatial reference if
   *        <code>false</code>.
   */
  public WMSLayer(String url, boolean useSupportedSRs) {
    this(url, null, useSupportedSRs, null, null, true);
  }

  /**
   * WMS layer information in hierarchical structure. With tree representation in
   * hierarchical structure, WMS layers can be easily mapped to a list or tree
   * view in GUI applications.
   * 
   * @return An array of single layers contained in this WMS layer.
   */
  @SuppressWarnings("nls")
  public WMSLayerInfo[] getLayers() {
    // Returns null, not an empty array, both before initialization and when the service has no
    // layers.
    if (layerInfos == null || layerInfos.size() == 0) {
      return null;
    } else {
      return layerInfos.toArray(new WMSLayerInfo[0]);
    }
  }

  /**
   * Gets layers that are visible. Only visible layers can be seen in
   * retrieved map images.
   * 
   * @return An array of visible layer names that will be used for retrieving
   *         map images.
   */
  public String[] getVisibleLayers() {
    return visibleLayers;
  }

  /**
   * Sets visible layers, which must be used when retrieving a map image.
   * 
   * @param visibleLayer A set of visible layer names, set to
   *        <code>null</code> if all layers must be visible.
   */
  public void setVisibleLayer(String[] visibleLayer) {
    visibleLayers = visibleLayer;
  }

  /**
   * Gets image formats supported by the WMS service.
   * 
   * @return The supported image formats, fetched from the server when the
   *         layer is loading.
   */
  public String[] getSupportedImageFormats() {
    return supportedImageFormats;
  }

  /**
   * Retrieves a list of spatial references that are supported by the WMS
   * service.
   * 
   * @return the supported spatial references, fetched from the server when
   *         the layer is loading.
   */
  public SpatialReference[] getSupportedSpatialReferences() {
    return supportedSRs;
  }

  @Override
  public byte[] getImage(int width, int height, Envelope extent)
      throws IOException {
    // A null visibleLayers means every named layer in layerNames is requested.
    GetMapParameters req =
        new GetMapParameters(getVersion(), visibleLayers == null ? layerNames
            : visibleLayers, imageSRSName, extent, width, height, imageFormat,
            transparent);
    return
        new GetMapTask(req, getUrl(), credentials)
            .execute();
  }

  /**
   * Set the image format used by the WMS.
   * 
   * @param format The image format requested from the WMS server. The
   *        formats supported by a WMS service are available from
   *        {@link #getSupportedImageFormats()}.
   */

  public void setImageFormat(String format) {
    imageFormat = format;
  }

  /**
   * @return If the layer is transparent. A transparent layer does not shut
   *         out the view from the underneath layers.
   */
  public boolean isTransparent() {
    return transparent;
  }

  /**
   * Sets the flag indicating if a WMS layer is transparent.
   * 
   * @param trans The flag indicating if the WMS layer is transparent.
   */
  public void setTransparent(boolean trans) {
    transparent = trans;
  }

  /**
   * Gets the current used image format of this WMS layer.
   * 
   * @return The current image format.
   */
  public String getImageFormat() {
    return imageFormat;
  }

  /**
   * Retrieves the version which the service supports.
   * 
   * @return The supported version of the service.
   */
  public String getVersion() {
    return version;
  }

  /* Overrides super's parsing-supported-spatial-reference behavior */
  @SuppressWarnings("nls")
  @Override
  public void updateSpatialReferenceStatus(int status) {

    // if the default spatial reference is the default spatial reference of
    // the WMS service
    if (!this.hasDefaultSpatialReference
        && status == 2
        && supportedSRSNames != null) {

      // ... perform complicated determination of imageSRSName
      // which is
      // use as the spatial reference for requesting images from the WMS
      // service

      // if the default spatial reference of the layer is supported by the
      // wms service return it.
      boolean sridSet = false;
      // First match in service order wins. The default spatial reference ID does not change inside
      // the loop.
      for (String srsName : supportedSRSNames) {
        // Check if one of the srs set is same as the default sr of the
        // layer.
        int srid = SRSUtil.getWkid(srsName);
        int defSrId = getSpatialReference().getLatestID();
        // For 3857, any of these four IDs counts as a match, so the service's own spelling of the
        // SRS is kept. Every other ID needs an exact match, and non-matching names are skipped.
        if(defSrId == 3857){
          if (srid == 3857
              || srid == 3785 || srid == 102100
              || srid == 102113) {
            sridSet = true;
            imageSRSName = srsName;
            break;
          } else {
            continue;
          }
        }
        
        
        if (srid == defSrId) {
          sridSet = true;
          imageSRSName = srsName;
          break;
        }
      }

      // if not matched with any of the supported srs, derive one from the
      // layer's spatial reference.
      if (!sridSet) {
        // No listed SRS matched, so the name is derived from the spatial reference alone, without
        // a list to choose from.
        imageSRSName =
            SRSUtil.findSRSName(getSpatialReference(),
                null);
      }
    }

    // Always runs, and only after imageSRSName is settled, whether or not the block above applied.
    super.updateSpatialReferenceStatus(status);
  }

  /**
   * Initializes the layer from the capabilities of the WMS service.
   */
  @Override
  public void initLayer() {
    // already initialized?
    if (this.nativeHandle == 0l) {
      // The native handle is created once. A second call reuses it.
      this.nativeHandle =
          create();
    }
    // Zero means native creation failed. The status change comes before logging, and nothing else
    // is initialized.
    if (this.nativeHandle == 0l) {
      // should do this first in any case
      changeStatus(OnStatusChangedListener.STATUS
          .fromInt(EsriStatusException.INIT_FAILED));
      Log.e("ArcGIS", "initialize fail : "
          + OnStatusChangedListener.STATUS
              .fromInt(EsriStatusException.INIT_FAILED));
      return;
    }
    try {
      // check if there is intersection between the layer's spatial
      // reference and output
      // spatial reference
      SpatialReference defaultSR = getDefaultSpatialReference();
      // Thrown inside the try, so it ends as status -1002 rather than escaping.
      if (defaultSR != null && defaultSR.getID() == -1)
        throw new RuntimeException(
            "The Spatial reference has to have a valid id");

      // get the layer info out of parser
      WMSServiceInfo sinfo =
          null;
      // A service info that is already present is reused, which avoids a GetCapabilities request.
      if (serviceInfo != null) {
        sinfo = (WMSServiceInfo) serviceInfo;
      } else {
        sinfo =
            new GetCapabilitiesTask(
                new GetCapabilitiesParameters(), getUrl(), credentials)
                .execute();
      }

      // start setting parameters from the parsed result.
      this.version = sinfo.getVersion();

      this.serviceTitle = sinfo.getServiceTitle();

      Set<String> srsNames = sinfo.getSupportedSRSNames();
      this.supportedSRSNames.addAll(srsNames);

      supportedImageFormats = sinfo.getImageFormats().toArray(new String[0]);

      // if get initialized by its default spatial reference
      if (!hasDefaultSpatialReference) {
        // No caller spatial reference: the service's spatial reference, extent and default SRS are
        // adopted together, so all three agree.
        setDefaultSpatialReference(sinfo.getSpatialReference());
        setFullExtent(sinfo.getExtent());
        setInitialExtent(sinfo.getExtent());
        imageSRSName = sinfo.getDefaultSRS().getName();
      } else {
        // With a caller spatial reference, the SRS name is picked from the service's list and the
        // extent is computed for the root layer in that SRS.
        imageSRSName = SRSUtil.findSRSName(getDefaultSpatialReference(),
                sinfo.getSupportedSRSNames());
        Envelope ext =
            sinfo.computeExtent(sinfo.getRootLayer(), imageSRSName,
                getDefaultSpatialReference(),
                this.version);
        setFullExtent(ext);
        setInitialExtent(ext);
      }

      if (useSupportedSRs) {
        int[] wkids = SRSUtil.getWkids(supportedSRSNames);
        // Only filled when the service lists a WKID. With none, supportedSRs keeps its previous
        // value.
        if (wkids != null && wkids.length > 0) {
          this.supportedSRs = new SpatialReference[wkids.length];
          for (int i = 0; i < wkids.length; i++) {
            supportedSRs[i] = SpatialReference.create(wkids[i]);
          }
        }
      }

      // there are both flat-structured layers info and layer-tree
      // structured layers info

      if (sinfo.getLayers() == null) {
        // if only tree-structured layerInfos are available
        if (sinfo.getRootLayer() != null) {

          // build a tree layerInfos by the parsed tree-structured
          // layerInfos
          layerInfos = buildLayerInfos(sinfo.getRootLayer());
        }
      } else {
        // if flat-structured layersInfo are available
        // build a flat list of layer infos
        if (sinfo.getLayers().size() > 0) {

          // create layer infos
          layerInfos = new ArrayList<WMSLayerInfo>();

          // The flat list is used whenever the service provides one, even when a root layer also
          // exists. Only a null flat list falls back to the tree. An empty flat list leaves
          // layerInfos unchanged.
          for (WMSLayerNode layer : sinfo.getLayers()) {
            WMSLayerInfo info = new WMSLayerInfo();
            info.setName(layer.getName());
            info.setTitle(layer.getTitle());
            info.setLegendURL(layer.getLegendURL());

            layerInfos.add(info);
          }
        }
      }

      // look for the names of the entire service
      if (layerInfos != null && layerInfos.size() > 0) {
        ArrayList<String> allLayerNames = new ArrayList<String>();
        for (WMSLayerInfo layerInfo : layerInfos) {
          // Layers without a name are skipped, since a GetMap request can only address a layer by
          // its name.
          if (layerInfo.getName() != null)
            allLayerNames.add(layerInfo.getName());
        }
        this.layerNames = allLayerNames.toArray(new String[0]);
      }

      // Inside the try, so a failure here is also reported through a status change.
      super.initLayer();
    } catch (Exception e) {
      Log.e("ArcGIS", "url =" + getUrl(), e);
      if (e instanceof EsriSecurityException) {
        // Security failures keep their own code as the status. Any other exception becomes -1002.
        int errorCode = ((EsriSecurityException) e).getCode();
        changeStatus(OnStatusChangedListener.STATUS.fromInt(errorCode));
      } else
        changeStatus(OnStatusChangedListener.STATUS
            .fromInt(EsriStatusException.INIT_FAILED_ARCGIS_DYNAMIC_LAYER));
    }
  }

  /**
   * Returns every node in breadth-first order, root first, each holding its direct children in
   * subLayers. Example: root R with children A and B, where A has child C, gives [R, A, B, C], and
   * R's subLayers is [A, B]. A null root returns null.
   */
  private static List<WMSLayerInfo> buildLayerInfos(WMSLayerNode layer) {
    if (layer == null)
      return null;

    List<WMSLayerInfo> layerInfos = new ArrayList<WMSLayerInfo>();

    // Breadth-First algorithm
    LinkedList<WMSLayerNode> nodeQueue =
        new LinkedList<WMSLayerNode>();

    nodeQueue.add(layer);

    // create layer infos
    LinkedList<WMSLayerInfo> layerInfoQueue = new LinkedList<WMSLayerInfo>();

    layerInfoQueue.add(new WMSLayerInfo());

    for (;;) {
      WMSLayerNode node = nodeQueue.poll();
      if (node == null)
        break;

      WMSLayerInfo info = layerInfoQueue.poll();
      info.setName(node.getName());
      info.setTitle(node.getTitle());
      info.setLegendURL(node.getLegendURL());
      info.setExtent(node.getExtent());
      info.setSpatialReference(node.getSpatialReference());

      // add subLayers to every node
      if (node.getSubLayers() != null
          && node.getSubLayers().size() > 0) {
        List<WMSLayerInfo> subLayerInfos = new ArrayList<WMSLayerInfo>();
        List<WMSLayerNode> subLayerNodes = node.getSubLayers();
        for (WMSLayerNode subLayerNode : subLayerNodes) {
          WMSLayerInfo subLayerInfo = new WMSLayerInfo();
          subLayerInfos.add(subLayerInfo);
          nodeQueue.add(subLayerNode);
          layerInfoQueue.add(subLayerInfo);
        }
        info.setSubLayers(subLayerInfos);
      }

      layerInfos.add(info);
    }

    return layerInfos;
  }

}

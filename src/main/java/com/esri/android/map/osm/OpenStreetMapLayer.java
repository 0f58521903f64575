package com.esri.android.map.osm;

import android.util.Log;

import com.esri.android.map.TiledServiceLayer;
import com.esri.android.map.TiledServiceLayer$TileInfo;
import com.esri.android.map.event.OnStatusChangedListener;
import com.esri.android.map.event.OnStatusChangedListener.EsriStatusException;
import com.esri.core.geometry.Envelope;
import com.esri.core.geometry.Point;
import com.esri.core.geometry.SpatialReference;

import java.util.ArrayList;
import java.util.concurrent.RejectedExecutionException;

import unnamed.OpenStreetMapLayerInitTask;

/**
 * An OpenStreetMapLayer provides access to OpenStreetMap tile service. It is
 * used to add an OSM service layer to the map.
 */
@SuppressWarnings("nls")
public class OpenStreetMapLayer extends TiledServiceLayer {

  private String[] tileServerURLs;

  private int minZoomLevel;

  private int maxZoomLevel;

  /**
   * Index of the server for the next tile. Requests rotate round-robin, for example a, b, c, a.
   */
  private int nextServerIndex = 0;

  private String attributionText;

  
  /**
   * The four bounds give a square extent. Its width, 40075016.68556, matches 256 pixels times the
   * level-0 resolution of 156543.0339.
   */
  public static final double XMIN = -20037508.34278;
  public static final double XMAX =  20037508.34278;
  public static final double YMIN = -20037508.34278;
  public static final double YMAX =  20037508.34278;

  // Resolutions and scales for each zoom level
  private static final double[] resolutions = {

      156543.0339279998, 78271.5169639999, 39135.7584820001, 19567.8792409999,
      9783.93962049996, 4891.96981024998, 2445.98490512499, 1222.99245256249,
      611.49622628138, 305.748113140558, 152.874056570411, 76.4370282850732,
      38.2185141425366, 19.1092570712683, 9.55462853563415, 4.77731426794937,
      2.38865713397468, 1.19432856685505, 0.597164283559817, 0.298582141647617,
      0.149291070823808, 0.074645535411904, 0.037322767705952, 0.018661383985268 };

  /**
   * Each scale is its resolution times about 3779.5, which is 96 dpi divided by 0.0254 m per inch
   * and matches the 96 dpi given to TileInfo.
   */
  private static final double[] scales = {

      5.91657527591555E8, 2.95828763795777E8, 1.47914381897889E8,
      7.39571909489440E7, 3.69785954744720E7, 1.84892977372360E7,
      9.24464886861800E6, 4.622324434309E6, 2.311162217155E6, 1.155581108577E6,
      577790.554289, 288895.277144, 144447.638572, 72223.819286, 36111.909643,
      18055.954822, 9027.977411, 4513.988705, 2256.994353, 1128.497176,
      564.248588, 282.124294, 141.062147, 70.531074 };

  private static String[] defaultTileServerURLs = {
      "http://a.tile.openstreetmap.org", "http://b.tile.openstreetmap.org",
      "http://c.tile.openstreetmap.org" };

  private static String defaultAttribution = "<a href=\"http://www.openstreetmap.org/\">Map tiles from OpenStreetMap</a>"; 
      

  /**
   * Constructs an OpenStreetMapLayer with customizable tile servers and zoom
   * levels.
   * 
   * @param tileServerURLs
   *          An array of URLs used for retrieving basemap. The URLs can be
   *          customized to point to your own local tile service.
   * @param minZoomLevel
   *          The minimum zoom level to support.
   * @param maxZoomLevel
   *          The maximum zoom level to support.
   * @param attributionText
   *          The attribution text of the layer, which is used for the
   *          copyright of the basemap or tiles.
   * 
   * @param initLayerAsynch
   *          The flag indicating if initialize the layer asynchronously. The
   *          default value is <code>true</code>
   */
  public OpenStreetMapLayer(String[] tileServerURLs, int minZoomLevel,
      int maxZoomLevel, String attributionText, boolean initLayerAsynch) {
    super(initLayerAsynch);
    if (tileServerURLs == null || tileServerURLs.length < 1) {
      throw new IllegalArgumentException(
          "Tile server URLs cannot be null or empty");
    }
    // maxZoomLevel may be at most 23, the last level of the table, so the copies in initLayer stay
    // within bounds.
    if (minZoomLevel < 0 || minZoomLevel > maxZoomLevel
        || maxZoomLevel >= resolutions.length) {
      throw new IllegalArgumentException(
          "minimum or maximum zoom levels are not set correctly");
    }

    // The caller's array is copied, so later changes to it do not reach the layer.
    this.tileServerURLs = new String[tileServerURLs.length];
    System.arraycopy(tileServerURLs, 0, this.tileServerURLs, 0,
        tileServerURLs.length);
    this.minZoomLevel = minZoomLevel;
    this.maxZoomLevel = maxZoomLevel;
    this.attributionText = attributionText;
    this.nextServerIndex = 0;
    if (initLayerAsynch) {
      try {
        // initializing the layer in a different thread
        getServiceExecutor().submit(new OpenStreetMapLayerInitTask(this));
      } catch (RejectedExecutionException e) {
        // initialization of the layer was rejected
        Log.e("ArcGIS",
            "initialization of the layer failed.", e);
      }
    }
  }

  /**
   * Constructs an OpenStreetMapLayer that is using OpenStreetMaps map styles for
   * the basemap.
   */
  public OpenStreetMapLayer() {
    this(true);
  }

  /**
   * Constructs an OpenStreetMapLayer that is using OpenStreetMaps map styles for
   * the basemap.
   * 
   * @param initLayerAsync
   *          The flag indicating if initialize the layer asynchronously.
   */
  public OpenStreetMapLayer(boolean initLayerAsync) {
    // With a maximum of 18, initLayer builds tile info from the first 19 table entries, which are
    // levels 0 to 18.
    this(defaultTileServerURLs, 0, 18, defaultAttribution, initLayerAsync);
  }

  /**
   * Gets the tile server URLs used as the source for this OpenStreetMapLayer.
   * 
   * @return The tile server URLs.
   */
  public String[] getTileServerURLs() {
    return this.tileServerURLs;
  }

  /**
   * Gets the minimum zoom level supported by the tile source.
   * 
   * @return The minimum zoom level supported by the tile source.
   */
  public int getMinZoomLevel() {
    return this.minZoomLevel;
  }

  /**
   * Gets the maximum zoom level supported by the tile source.
   * 
   * @return The maximum zoom level supported by the tile source.
   */
  public int getMaxZoomLevel() {
    return this.maxZoomLevel;
  }

  /**
   * Gets the attribution string used to show map attribution and copyright
   * information.
   * 
   * @return attribution text string if it was configured at constructor.
   */
  public String getAttributionText() {
    return this.attributionText;
  }

  /**
   * Set a key if the URL contains a {KEY} string.
   * 
   */
  @SuppressWarnings("nls")
  public void setKey(String key) {
    if (key != null && tileServerURLs != null) {
      ArrayList<String> newURLs = new ArrayList<String>(tileServerURLs.length);
      for (String url : tileServerURLs) {
        // Braces are escaped because replaceAll takes a regular expression. The array is then
        // replaced, so later calls find no placeholder left.
        newURLs.add(url.replaceAll("\\{KEY\\}", key));
      }
      tileServerURLs = newURLs.toArray(new String[0]);
    }
  }

  @Override
  public void initLayer() {
    if (getID() == 0l) {
      nativeHandle = create();
    }
    if (getID() == 0) {
      changeStatus(OnStatusChangedListener.STATUS
          .fromInt(EsriStatusException.INIT_FAILED));
      Log.e("ArcGIS", "name =" + getName());
      return;
    }
    try {
      // The first maxZoomLevel + 1 entries are copied, so the tile info has levels 0 to maxZoomLevel.
      double[] levelResolutions = new double[this.maxZoomLevel + 1];
      double[] levelScales = new double[this.maxZoomLevel + 1];
      System.arraycopy(resolutions, 0, levelResolutions, 0, this.maxZoomLevel + 1);
      System.arraycopy(scales, 0, levelScales, 0, this.maxZoomLevel + 1);

      setDefaultSpatialReference(SpatialReference.create(102100));
      setFullExtent(new Envelope(XMIN, YMIN, XMAX, YMAX));

      // The tile origin is the top-left corner, with tiles 256 by 256 pixels at 96 dpi.
      TiledServiceLayer$TileInfo info = new TiledServiceLayer$TileInfo(new Point(XMIN, YMAX), levelScales,
          levelResolutions, levelScales.length, 96, 256, 256);

      setTileInfo(info);
      super.initLayer();
    } catch (Exception e) {
      changeStatus(OnStatusChangedListener.STATUS
          .fromInt(EsriStatusException.INIT_FAILED_OSM_LAYER));
      Log.e("ArcGIS", "OSM map name =" + getName(), e);
    }
  }

  @Override
  public byte[] getTile(int level, int column, int row) throws Exception {
    byte[] data = new byte[0];
    // Levels outside the range return an empty array and make no request.
    if (level >= minZoomLevel && level <= maxZoomLevel) {
      String url = tileServerURLs[nextServerIndex++ % tileServerURLs.length];
      nextServerIndex = nextServerIndex < tileServerURLs.length ? nextServerIndex
          : 0;
      // go to url to obtain the tile
      data = 
          com.esri.core.internal.io.handler.RetryingRequestExecutor
              .fetchBytes(url + "/" + level + "/" + column + "/" + row
                  + ".png", null);

    }
    return data;
  }
}

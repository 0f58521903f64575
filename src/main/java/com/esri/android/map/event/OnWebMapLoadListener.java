package com.esri.android.map.event;

import com.esri.android.map.Layer;
import com.esri.android.map.MapView;
import com.esri.core.io.UserCredentials;
import com.esri.core.portal.WebMap;
import com.esri.core.portal.WebMapLayer;

/**
 * The parameter of the MapLoadAction returned from onWebMapLoadError is typed as UserCredentials.
 * That action decides whether opening the web map cancels, skips the current layer, or goes on
 * with the given parameter.
 */
public interface OnWebMapLoadListener extends OnMapEventListener {

  /**
   * Called when a layer of the web map is added into the map view.
   * 
   * @param mapview The map view instance where the webmapLayer is set up.
   * @param webmap The WebMap content.
   * @param webmapLayer The WebMap Layer set up into the map.
   * @param layer The opened layer.
   * @param key The credentials used for the layer.
   */
  public void onWebMapLayerAdd(MapView mapview, WebMap webmap, WebMapLayer webmapLayer, Layer layer,
      UserCredentials key);

  /**
   * Called when a layer of the web map fails to load.
   * 
   * @param mapview The map view instance.
   * @param webmap The web map instance.
   * @param webmapLayer The WebMap Layer that failed.
   * @param layer The layer that failed.
   * @param error The error.
   * @param credentials The credentials used for the layer.
   * @return The action telling how to go on with opening the web map.
   */
   public MapLoadAction<UserCredentials> onWebMapLoadError(MapView mapview, WebMap webmap,
      WebMapLayer webmapLayer, Layer layer, Throwable error, UserCredentials credentials);
 
}

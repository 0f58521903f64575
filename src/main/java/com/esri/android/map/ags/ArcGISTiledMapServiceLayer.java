package com.esri.android.map.ags;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.Log;

import com.esri.android.map.TiledServiceLayer;
import com.esri.android.map.TiledServiceLayer$TileInfo;
import com.esri.android.map.event.OnStatusChangedListener;
import com.esri.android.map.event.OnStatusChangedListener.EsriStatusException;
import com.esri.core.geometry.Envelope;
import com.esri.core.geometry.GeometryEngine;
import com.esri.core.geometry.SpatialReference;
import com.esri.core.internal.io.handler.ResponseListener;
import com.esri.core.internal.tasks.ags.ServiceInfoRequest;
import com.esri.core.internal.tasks.ags.TileIndex;
import com.esri.core.internal.tasks.ags.TileRequest;
import com.esri.core.internal.value.LayerInfo;
import com.esri.core.internal.value.LevelInfo;
import com.esri.core.internal.value.MapTileInfo;
import com.esri.core.internal.value.ServiceInfo;
import com.esri.core.io.EsriSecurityException;
import com.esri.core.io.EsriServiceException;
import com.esri.core.io.UserCredentials;
import com.esri.core.map.Field;
import com.esri.core.map.popup.PopupFieldInfo;
import com.esri.core.map.popup.PopupInfo;

import java.io.ByteArrayInputStream;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.concurrent.RejectedExecutionException;

import unnamed.InitializeTask;
import unnamed.NoDataTileETagListener;
import unnamed.TileResponseListener;

/**
 * <p>
 * A layer that is accessed as an ArcGIS Server tiled map service.
 * 
 */
public class ArcGISTiledMapServiceLayer extends TiledServiceLayer 
{
	private ArcGISLayerInfo[] layers = null;

	private boolean legendInfoLoaded;
	private ArcGISLayerInfo[] allLayers = null;
	
	/**
	 * Returns a list of REST capabilities supported by this service. 
	 */
	 private String capabilities = null;
	
	/**
	 * The ETag of the no-data tile of the map service. It is set to null when
	 * it couldn't be retrieved or when the no-data tile is blank.
	 */
	public String noDataTileETag = "";
	
	ResponseListener tileListener;

    /**
     * Create an AGS tiled map service layer.
     * 
     * @param url
     *            The URL to access the Arc GIS map service. Generally this will
     *            point to a REST endpoint and will have the following name
     *            format: http://host/<ServiceName>/MapServer
     * @param userCredentials
     *            The credentials to access the ArcGIS secured map service. Null for un-secured map service.
     * @param submitLoadTask
     *            Whether the Layer initialization task is submitted to the ServiceExecutor or not.
     */
	public ArcGISTiledMapServiceLayer(String url,
            UserCredentials userCredentials, boolean submitLoadTask) {
		// The listener is created before the initialization task is submitted, because getTile
		// relies on it.
		super(url);
        tileListener = new TileResponseListener(this);
		
        credentials = userCredentials;
		try {
	          // A rejected submit is ignored, so this constructor does not initialize the layer in
	          // that case.
	          if (submitLoadTask)
	            getServiceExecutor().submit(new InitializeTask(this));
        } catch (RejectedExecutionException e) {
        }
	}
	
	/**
     * Create an AGS tiled map service layer for a unsecure service.
     * 
     * @param url
     *            The URL to access the Arc GIS map service. Generally this will
     *            point to a REST endpoint and will have the following name
     *            format: http://host/<ServiceName>/MapServer
     */
	public ArcGISTiledMapServiceLayer(String url) {
		this(url, null, true);
	}
	
    /**
     * Create an AGS tiled map service layer for a secure service
     * using the provided credentials {@link UserCredentials}.
     * 
     * @param url
     *            The URL to access the Arc GIS map service. Generally this will
     *            point to a REST endpoint and will have the following name
     *            format: http://host/<ServiceName>/MapServer
     * @param userCredentials
     *            The credentials to access the ArcGIS secured map service.
     */
	public ArcGISTiledMapServiceLayer(String url, UserCredentials userCredentials) {
        this(url, userCredentials, true);
	}
	
	/**
	 * Any exception during loading is caught below and reported as a status change, so callers
	 * never see it thrown.
	 */
	@Override
	public void initLayer() {

		// A native handle is created only once; if it is still zero afterwards, the layer fails
		// with a fixed status code.
		if (getID() == 0)
			this.nativeHandle = create();

		if (getID() == 0) {
			changeStatus(OnStatusChangedListener.STATUS.fromInt(EsriStatusException.INIT_FAILED));
			Log.e("ArcGIS", "url =" + getUrl());
		} else {
			try {
				ServiceInfo serviceInfo;
				// Use the pre-loaded map info
				if (this.serviceInfo != null) {
					// Service info that was already loaded is reused, which avoids a second
					// request to the service.
					serviceInfo = (ServiceInfo)this.serviceInfo;
				} else {
    	            ServiceInfoRequest serviceInfoRequest = new ServiceInfoRequest(
        	                getUrl(), this.credentials);
            		this.serviceInfo = serviceInfo = serviceInfoRequest.execute();

				}
				
				// If the name of the layer is not set, use the name from the
				// retrieved layer info.
				if (getName() == null || getName().length() <= 0) {
					this.setName(serviceInfo.getName());
				}
				this.capabilities = serviceInfo.getCapabilities();
                setFullExtent(serviceInfo.getFullExtent());
				// This must come before the initial extent is handled below, because the
				// projection there targets the default spatial reference.
				setDefaultSpatialReference(serviceInfo.getSpatialReference());
				initializeMinMaxScale(serviceInfo.getMinScale(), serviceInfo.getMaxScale());
                LayerInfo[] allLayerInfos = serviceInfo.getLayers();

                if (allLayerInfos != null) {
                    ArrayList<ArcGISLayerInfo> topLevelLayerInfos = new ArrayList<ArcGISLayerInfo>();
                    this.allLayers = ArcGISDynamicMapServiceLayer.buildLayerInfos(allLayerInfos, topLevelLayerInfos, null, null);
                    // layers keeps only the top-level entries collected by buildLayerInfos, while
                    // allLayers keeps every entry; layers is never null after a successful load.
                    this.layers = topLevelLayerInfos.toArray(new ArcGISLayerInfo[0]);
                } else {
                    this.layers = new ArcGISLayerInfo[0];
                }

				MapTileInfo mapTileInfo = serviceInfo.getTileInfo();
				List<LevelInfo> mapLevels = mapTileInfo.levels;
				double[] scale = new double[mapLevels.size()];
				double[] cellSize = new double[mapLevels.size()];
				// scale[i] and cellSize[i] describe the same level, so both arrays keep the
				// service's level order and length.
				for (int i = 0; i < mapLevels.size(); i++) {
					scale[i] = mapLevels.get(i).getScale();
					cellSize[i] = mapLevels.get(i).getResolution();
				}
				TiledServiceLayer$TileInfo tileInfo = new TiledServiceLayer$TileInfo(mapTileInfo.origin,
						scale, cellSize, scale.length, mapTileInfo.dpi,
						mapTileInfo.tileWidth, mapTileInfo.tileHeight);
				setTileInfo(tileInfo);

				if (getInitialExtent() == null) {
					setInitialExtent(serviceInfo.getInitialExtent());
				} else {
					// An initial extent set in advance is taken to be in WKID 4326 and is
					// projected into the service's spatial reference.
					Envelope env = (Envelope) GeometryEngine
							.project(getInitialExtent(), SpatialReference
									.create(SpatialReference.WKID_WGS84),
									getDefaultSpatialReference());
					setInitialExtent(env);
				}

				// The base initialization runs only after the tile info and extents are set.
				super.initLayer();
				// Runs last, so a failed no-data tile lookup cannot prevent the layer from
				// loading.
				retrieveNoDataTileETag();
			} catch (Exception e) {
				Log.e("ArcGIS", "url =" + getUrl(), e);
				if (e instanceof EsriSecurityException) {
					// A security failure reports its own code as the status; any other failure
					// reports a fixed code.
					changeStatus(OnStatusChangedListener.STATUS.fromInt(((EsriSecurityException) e)
							.getCode()));
				} else
					changeStatus(OnStatusChangedListener.STATUS
							.fromInt(EsriStatusException.INIT_FAILED_ARCGIS_TILE_LAYER));
			}
		}
	}

	public ArcGISLayerInfo[] getLayers() {
		return layers;
	}

    public ArcGISLayerInfo[] getAllLayers() {
        return allLayers;
    }

	public String getCapabilities() {
		return capabilities;
	}

    @Override
    public ArcGISPopupInfo getPopupInfo(int layerId) {
        ArcGISPopupInfo arcgisPopupInfo = super.getPopupInfo(layerId);
        if (arcgisPopupInfo != null) {
            if (arcgisPopupInfo.layerInfo == null) {
                try {
                        // The metadata is fetched lazily, the first time it is needed; on failure
                        // the pop-up is still returned, with null metadata.
                        arcgisPopupInfo.fetchLayerInfo(arcgisPopupInfo.layerUrl, credentials);
                } catch (Exception e) {
                    Log.e("ArcGIS", "url =" + getUrl(), e);
                    // The LayerInfo isn't fetched, so the PopupInfo cannot be
                    // used.
                }
            }
        }
        return arcgisPopupInfo;
    }

    /**
	 * Returns the popup information for the existing layer ID.
	 * 
     * @param layerId
     *            ID for the layer as defined in the popup information of the
     *            MapServiceLayer.
	 * 
	 * @return An ArcGISPopupInfo initialized with the popup information for the
	 *         mapServiceLayer, not <code>null</code>.
	 */
    public ArcGISPopupInfo createPopupInfo(int layerId) {
        // Unlike getPopupInfo, this never returns null: a fresh pop-up is built when none is
        // defined.
        ArcGISPopupInfo arcgisPopupInfo = getPopupInfo(layerId);
        if (arcgisPopupInfo == null) {
            arcgisPopupInfo = new ArcGISPopupInfo(new PopupInfo());
            try {
                // The sublayer URL is the service URL plus the ID; for example ID 3 gives
                // ".../MapServer/3".
                arcgisPopupInfo.fetchLayerInfo(getUrl() + "/" + layerId, credentials);
                // LinkedHashMap keeps the service's field order; a repeated field name replaces
                // the earlier entry.
                LinkedHashMap<String, PopupFieldInfo> fieldsInPopupInfo = new LinkedHashMap<String, PopupFieldInfo>();
                for (Field field : arcgisPopupInfo.layerInfo.getFields()) {
                    PopupFieldInfo fi = new PopupFieldInfo();
                    fi.setFieldName(field.getName());
                    fi.setLabel(field.getAlias());
                    fieldsInPopupInfo.put(field.getName(), fi);
                }
                arcgisPopupInfo.setFieldInfos(fieldsInPopupInfo);
            } catch (Exception e) {
                // On failure the returned pop-up has no field infos, and its layerInfo may be
                // null.
                Log.e("ArcGIS", "url =" + getUrl(), e);
            }
        }
        return arcgisPopupInfo;
    }

    @Override
    public byte[] getTile(int level, int column, int row) {
        TileRequest tileRequest = new TileRequest(new TileIndex(level, column, row), getUrl(), credentials);
        tileRequest.setResponseListener(tileListener);
        return tileRequest.execute();
    }

    protected void retrieveNoDataTileETag() {
    	
        NoDataTileETagListener listener = new NoDataTileETagListener(this);
        
        // The listener sees only this first response; the same request is run again below without
        // it.
        TileRequest tileRequest = new TileRequest(new TileIndex(-1,0,0), getUrl(), credentials);
	    tileRequest.setResponseListener(listener);
        try {
            tileRequest.execute();
        } catch (EsriServiceException e) {
            // Either failure clears the ETag; a service exception is logged only at info level.
            this.noDataTileETag = null;
            Log.i("ArcGIS", "No data tile ETag couldn't be retrieved");
        } catch (Exception e) {
            this.noDataTileETag = null;
            Log.e("ArcGIS", "No data tile ETag couldn't be retrieved", e);
        }
        
        // Download the no-data tile and check whether all of its pixels are
        // fully transparent; a blank tile gets no ETag.
        try {
        	// Fetch the tile again, this time without a response listener
        	tileRequest.setResponseListener(null);
            // If the bytes cannot be decoded, decodeStream returns null, and the exception that
            // follows is caught below with the ETag left unchanged.
            byte[] bytes = tileRequest.execute();
            
            InputStream in = new ByteArrayInputStream(bytes);
            Bitmap bitmap = BitmapFactory.decodeStream(in);
            
            boolean blank = true;
            
            for(int i=0; i!= bitmap.getWidth();i++) {
                for(int j=0; j!= bitmap.getHeight();j++) {
                    int color  = bitmap.getPixel(i, j);
                    // Only the alpha byte is tested, so any pixel that is not fully transparent
                    // makes the tile count as non-blank.
                    if((color & 0xFF000000) != 0) {
                        blank = false; 
                        break;
                    }
                }
            }
            bitmap.recycle();
                    
            if(blank) {
                Log.d("ArcGIS", "Blank");
                this.noDataTileETag = null;
            }
            else
            {
                Log.d("ArcGIS", "Not blank");
            }
        }
        catch(Exception e) {
            Log.e("ArcGIS", "No data tile ETag couldn't be retrieved", e);
        }
    }
    
    public boolean retrieveLegendInfo()
    {
        // The legend is fetched at most once after success; while it returns false, later calls
        // try again, and nothing is fetched while the legend is hidden.
        if (!this.legendInfoLoaded && isShowLegend())
        {
            this.legendInfoLoaded = ArcGISDynamicMapServiceLayer.fetchLegendInfo((ServiceInfo)serviceInfo, allLayers, getCredentials());
        }

        return this.legendInfoLoaded;    
    }
}

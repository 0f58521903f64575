package com.esri.android.map.bing;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.Log;

import com.esri.android.map.TiledServiceLayer;
import com.esri.android.map.TiledServiceLayer$TileInfo;
import com.esri.android.map.event.OnStatusChangedListener;
import com.esri.android.map.event.OnStatusChangedListener.EsriStatusException;
import com.esri.core.geometry.Envelope;
import com.esri.core.geometry.Point;
import com.esri.core.geometry.SpatialReference;
import com.esri.core.internal.io.handler.Credentials;
import com.esri.core.internal.io.handler.JsonHandler;
import com.esri.core.internal.io.handler.ResponseListener;
import com.esri.core.internal.io.handler.RetryingRequestExecutor;
import com.esri.core.io.UserCredentials;
import com.esri.core.map.bing.Response;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.concurrent.RejectedExecutionException;

import org.codehaus.jackson.JsonParser;

import unnamed.BingInitializeTask;
import unnamed.BingTileResponseListener;
import unnamed.RefreshTask;

/**
 * This class defines a layer aimed at consuming Bing Maps REST Services.
 * 
 * To create such a layer, you need to configure it with a Bing Maps KEY.
 * 
 */
public class BingMapsLayer extends TiledServiceLayer
{
    /**
     * The minimal X coordinate of all Bing Maps tiles at level 0.
     **/
    public static final double BING_MAPS_XMIN = -20037508.34278;

    /**
     * The minimal Y coordinate of all Bing Maps tiles at level 0.
     **/
    public static final double BING_MAPS_YMIN = -20037508.34278;

    /**
     * The maximal X coordinate of all Bing Maps tiles at level 0.
     **/
    public static final double BING_MAPS_XMAX = 20037508.34278;

    /**
     * The maximal Y coordinate of all Bing Maps tiles at level 0.
     **/
    public static final double BING_MAPS_YMAX = 20037508.342787;

    /**
     * There are 23 levels, and each resolution is half the one before; for example 78271.517 / 2 =
     * 39135.758 metres per pixel.
     */
    private static final double[] resolutions = new double[] { 78271.5169639999,
            39135.7584820001, 19567.8792409999, 9783.93962049996,
            4891.96981024998, 2445.98490512499, 1222.99245256249,
            611.49622628138, 305.748113140558, 152.874056570411,
            76.4370282850732, 38.2185141425366, 19.1092570712683,
            9.55462853563415, 4.77731426794937, 2.38865713397468,
            1.19432856685505, 0.597164283559817, 0.298582141647617,
            0.149291070823808, 0.074645535411904, 0.037322767705952,
            0.018661383985268 };

    /**
     * Each scale divided by the resolution at the same index is about 3779.5 (96 dpi / 0.0254 m
     * per inch), which matches the dpi passed to TileInfo.
     */
    private static final double[] scales = new double[] { 2.95828763795777E08,
            1.47914381897889E08, 7.3957190948944E07, 3.6978595474472E07,
            1.8489297737236E07, 9.244648868618E06, 4.622324434309E06,
            2.311162217155E06, 1.155581108577E06, 577790.554289, 288895.277144,
            144447.638572, 72223.819286, 36111.909643, 18055.954822,
            9027.977411, 4513.988705, 2256.994353, 1128.497176, 564.248588,
            282.124294, 141.062147, 70.531074 };

    /**
     * Static, so the decoded logo and its buffered bytes are shared by every instance.
     */
    private static Bitmap bingLogo = null;

    private URL logoUrl;

    private static ByteArrayInputStream logoStream;

    private static String version = "V1";

    /**
     * The layer first points at the metadata service; createMainHandler then replaces the URL with
     * the image URL.
     */
    private static String baseUrl = "https://dev.virtualearth.net/REST/"
            + version + "/Imagery/Metadata/";

    private BingMapsResult bingResult;

    private BingMapsLayer$MapStyle mapStyle = BingMapsLayer$MapStyle.ROAD;

    private String mapVersion = "v1";

    private String culture = "en-US";

    private String appId = null;

    ResponseListener tileListener;

    /**
     * Creates a Bing Maps layer.
     * 
     * @param appId
     *            The Bing Maps KEY used to configure this layer.
     * @param style
     *            The map style to apply to this Bing Maps layer.
     * @param submitInitTask
     *            Whether the initialization task is submitted to
     *            the ServiceExecutor or not.
     */
    public BingMapsLayer(String appId, BingMapsLayer$MapStyle style, boolean submitInitTask)
    {
        // The listener is created before the init task is submitted, because getTile relies on it.
        super(baseUrl);
        tileListener   =  new BingTileResponseListener(this);

        this.appId = appId;
        this.mapStyle = style;
        isBingMap = true;
        try {
            if (submitInitTask)
                getServiceExecutor().submit(new BingInitializeTask(this));
        } catch (RejectedExecutionException e) {
            Log.e("ArcGIS", "initialization of the layer failed.", e);
        }
    }

    /**
     * This method returns the URL for the Bing logo to use with this layer.
     * @return a {@link URL} pointing to the Bing logo to display. The URL is
     *         provided by a call to a Bing Maps REST service.
     */
    public URL getLogoUrl()
    {
        return logoUrl;
    }


    /**
     * Creates a Bing Maps layer.
     * 
     * @param appId
     *            The Bing Maps KEY used to configure this layer.
     * @param style
     *            The map style to apply to this Bing Maps layer.
     */
    public BingMapsLayer(String appId, BingMapsLayer$MapStyle style)
     {
        this(appId, style, true); 
    }

    /**
     * bingResult comes from createMainHandler, so that call must come before the tile size is
     * read; any failure sets a fixed status code.
     */
    @Override
    public void initLayer()
     {
        if (getID() == 0)
            this.nativeHandle = create();

        if (getID() == 0) {
            changeStatus(OnStatusChangedListener.STATUS.fromInt(EsriStatusException.INIT_FAILED));
            Log.e("ArcGIS", "url =" + getUrl());
        } else {
            try {
                createMainHandler();

                // The spatial reference, full extent and tile origin (top-left corner, XMIN/YMAX)
                // must match the fixed scales and resolutions above.
                setDefaultSpatialReference(SpatialReference
                        .create(102100));

                setFullExtent(new Envelope(BING_MAPS_XMIN, BING_MAPS_YMIN,
                        BING_MAPS_XMAX, BING_MAPS_YMAX));

                TiledServiceLayer$TileInfo tileInfo = new TiledServiceLayer$TileInfo(new Point(BING_MAPS_XMIN,
                        BING_MAPS_YMAX), scales, resolutions, scales.length, 96,
                        bingResult.getImageWidth(), bingResult.getImageHeight());
                setTileInfo(tileInfo);

                super.initLayer();
            } catch (Exception e) {
                changeStatus(OnStatusChangedListener.STATUS.fromInt(EsriStatusException.INIT_FAILED_BING_LAYER));
                Log.e("ArcGIS", "Bing map url =" + getUrl(), e);
            }
        }
    }

    /**
     * Requests the imagery metadata for the current style; the key is checked before any request
     * is made.
     */
    public final void createMainHandler() throws Exception
    {
    	Log.d("ArcGIS.LifeCycle", "Bing Map layer initLayer");
        // Build the Bing Maps REST service URI to use
        String urlResource = baseUrl + mapStyle.toString();
    	
        // Check the KEY
        if ((appId == null) || (appId.trim().length() == 0)) {
            throw new Exception(
                    "No Bing Maps application ID defined, unable to create the layer.");
        }

        // Compose the HTTP query parameters map
        Map<String, String> query = new LinkedHashMap<String, String>();
        query.put("mv", mapVersion);
        query.put("key", appId);

        // Perform the request
        Credentials credentials = null;
        // No credentials are sent, because the key travels as the "key" query parameter.
        JsonParser response = JsonHandler.requestJson(urlResource, query, credentials);

        // Parse the results
        Response<BingMapsResult> res = new Response<BingMapsResult>(BingMapsResult.class);
        res.fromJson(response);

        // Build the result object and return
        if ((res.getResults() == null) || res.getResults().isEmpty()) {
            throw new Exception(
                    "No Bing Maps information retrieved, unable to create the layer.");
        }
        // Only the first result is used; an empty or missing result list fails initialization.
        this.bingResult = res.getResults().get(0);

        // Set the URL
        setUrl(bingResult.getImageUrl());
        logoUrl = res.getBrandLogoUri();
        // The logo is buffered here but decoded only when getBingLogo is called with a usable
        // size.
        loadLogo();
    }

    @Override
    public byte[] getTile(int level, int column, int row) throws Exception {
        // Build the REST service Uri for the tile
        String url = bingResult.getImageUrl();
        if (culture == null || culture.trim().length() == 0)
            culture = "en-US";
        // The culture is reset to "en-US" when it is blank, and that default is kept in the field
        // for later tiles.
        url = url.replaceFirst("\\{culture\\}", culture);

        if (bingResult.getImageUrlSubdomains() == null
                || bingResult.getImageUrlSubdomains().length == 0)
            throw new Exception(
                    "No subdomains have been retrieved: the tile URL cannot be constituted!");
        // Tiles are spread over subdomains by row; for example, with 4 subdomains, row 6 uses
        // index 2.
        String s = bingResult.getImageUrlSubdomains()[row
                % bingResult.getImageUrlSubdomains().length];
        url = url.replaceFirst("\\{subdomain\\}", s);

        // Build the quadkey: one digit per level, column bit adds 1, row bit adds 2
        s = "";
        // The quadkey has level + 1 digits, most significant bit first, each digit 0 to 3.
        // Example: level 2, column 3, row 1 gives "013".
        for (int i = level + 1; i > 0; i--) {
            char digit = '0';
            int mask = 1 << (i - 1);
            if ((column & mask) != 0) {
                digit++;
            }
            if ((row & mask) != 0) {
                digit++;
                digit++;
            }
            s += digit;
        }
        url = url.replaceFirst("\\{quadkey\\}", s);

        return RetryingRequestExecutor.fetchBytesWithListener(
                url, null, null, tileListener);
    }

    /**
     * Gets the MapStyle for the layer.
     * 
     * @return the MapStyle this layer was created with.
     */
    public BingMapsLayer$MapStyle getMapStyle()
    {
        return mapStyle;
    }

    /**
     * Sets the MapStyle for the layer.
     * 
     * @param style
     *            the MapStyle for the layer.
     */
    public void setMapStyle(BingMapsLayer$MapStyle style)
    {
        this.mapStyle = style;
    }

    /**
     * Gets the the Bing Map Version to use.
     * 
     * @return the version to use with this layer, e.g. "v1".
     */
    public String getMapVersion()
    {
        return mapVersion;
    }

    /**
     * Sets the Bing Map Version to use.
     * 
     * @param version
     *            The version to use with this layer, e.g."v1".
     */
    public void setMapVersion(String version)
    {
        this.mapVersion = version;
    }

    /**
     * Gets a culture string in the format of languagecode-country code, e.g.
     * "en-us".
     * 
     * @return a culture string to use with this layer.
     */
    public String getCulture()
    {
        return culture;
    }

    /**
     * Sets a culture string in the format of languagecode-country code, e.g.
     * "en-us".
     * 
     * @param culture
     *            a culture string to use with this layer.
     */
    public void setCulture(String culture)
    {
        this.culture = culture;
    }

    /**
     * Gets the Bing Maps KEY used by this layer.
     * 
     * @return a Bing Maps KEY.
     */
    public String getAppId()
    {
        return appId;
    }

    /**
     * Sets the Bing Maps KEY used by this layer.
     * 
     * @param appId
     *            a Bing Maps KEY.
     */
    public void setAppId(String appId)
    {
        this.appId = appId;
    }

    /**
     * Submits a refresh task for this layer to the ServiceExecutor.
     */
    public void refresh()
    {
        try {
            getServiceExecutor().submit(new RefreshTask(this));
        } catch (RejectedExecutionException e) {
            // Does nothing
        }
    }  
    
    /**
     * The logo is decoded only once, and only when both sizes exceed 1; the stream is then closed
     * and cleared, so later calls return the cached bitmap or null.
     */
    public Bitmap getBingLogo(int width, int height)
     {

        if (bingLogo == null && logoStream != null && width > 1 && height > 1) {
            BitmapFactory.Options options = new BitmapFactory.Options();
            options.outHeight = height;
            options.outWidth = width;
            options.inPurgeable = true;
            bingLogo = BitmapFactory.decodeStream(logoStream, null, options);
            try {
                logoStream.close();
            } catch (IOException e1) {
                Log.e("ArcGIS", "Error while trying to close.", e1);
            }
            logoStream = null;

        }
        return bingLogo;
    }

    /**
     * Does nothing: this layer is configured with its Bing Maps KEY, not with
     * user credentials.
     *
     * @param credentials
     *            Not used.
     */
    @Override
    public void reinitializeLayer(UserCredentials credentials)
    {
        // Do nothing.
    }

    /**
     * Calls the base reinitialization directly, bypassing the no-op override above, so the new key
     * takes effect.
     */
    public void reinitializeLayer(String newKey)
	{
    	this.appId = newKey;
        super.reinitializeLayer(null);
	}
 
    /**
     * The logo is copied fully into memory so the network stream can be closed at once; an IO
     * failure leaves any previously buffered stream in place.
     */
    private void loadLogo()
    {
    	InputStream is = null;
        try
        {
            if (null != getLogoUrl())
            {
            	is = getLogoUrl().openStream();
            	byte[] buffer = new byte[1024];
                int bytesRead = 0;
                
                ByteArrayOutputStream outstream = new ByteArrayOutputStream();
                
                while ((bytesRead = is.read(buffer)) != -1){
                	outstream.write(buffer, 0, bytesRead);  
                }
                byte[] logoBytes = outstream.toByteArray();
                
                logoStream =  new ByteArrayInputStream(logoBytes);
                Log.i("ArcGIS.LifeCycle", "bingLogo is created...");
            }
        }
        catch (IOException e)
        {
            Log.e("ArcGIS", "Error while trying to load the Bing logo.", e);
        }
        finally
        {
        	try {
				if(is != null)
					is.close();
			} catch (IOException e) {
				Log.e("ArcGIS", "Error while trying to load the Bing logo.", e);
			}
        }
    }
    
}

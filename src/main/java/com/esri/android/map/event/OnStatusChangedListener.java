/*
 * Defines the callback that reports status changes of layers and map views, together with the
 * STATUS values it passes and an exception type that carries numeric error codes. Negative codes
 * above -10000 map to EsriStatusException, whose message comes from a fixed table. Codes below
 * -10000 map to EsriSecurityException. STATUS.fromInt turns a raw code into a constant and
 * attaches the matching error to it, and getValue and getError then report that error.
 */
package com.esri.android.map.event;

import com.esri.core.io.EsriErrorCode;
import com.esri.core.io.EsriSecurityException;

import java.io.Serializable;

public interface OnStatusChangedListener extends Serializable {

  /**
   * Checked exception identified by a negative status code; the constructor looks up the message
   * for the code before storing the code itself.
   */
  public static class EsriStatusException extends Exception implements EsriErrorCode {

    private static final long serialVersionUID = 1L;

    /**
     * Codes are grouped by range: the -1000s cover general and per-layer start-up, the -2000s the
     * map view, the -3000s web maps and layer loading, and the -4000s URL and spatial-reference
     * problems.
     */
    public static final int INIT_FAILED = -1000;
    public static final int INIT_FAILED_ARCGIS_TILE_LAYER = -1001;
    public static final int INIT_FAILED_ARCGIS_DYNAMIC_LAYER = -1002;
    public static final int INIT_FAILED_ARCGIS_IMAGE_LAYER = -1003;
    public static final int INIT_FAILED_ARCGIS_FEATURE_LAYER = -1004;
    public static final int INIT_FAILED_BING_LAYER = -1005;
    public static final int INIT_FAILED_GRAPHICS_LAYER = -1006;
    public static final int INIT_FAILED_OSM_LAYER = -1007;
    public static final int INIT_FAILED_KML_LAYER = -1008;
    public static final int INIT_FAILED_MAPVIEW = -2000;

    /**
     * The base layer of the MapView can not be initialized.
     */
    public static final int INIT_FAILED_MAPVIEW_BASE_LAYER = -2001;

    public static final int INIT_FAILED_WEBMAP = -3000;

    public static final int INIT_FAILED_WEBMAP_UNSUPPORTED_LAYER = -3001;

    /**
     * A layer can not be loaded into the map due to being an unsupported type.
     */
    public static final int INIT_FAILED_UNSUPPORTED_LAYER = -3002;

    /**
     * The layer can not be loaded into map, e.g. because of a spatial reference conflict.
     */
    public static final int INIT_FAILED_LAYER_LOADING = -3010;

    public static final int SPATIAL_REFERENCE_INVALID = -4010;

    /**
     * Initialization failed because of a bad URL.
     */
    public static final int INIT_FAILED_BAD_URL = -4000;

    /**
     * Picks a fixed message for each listed code; a code with no case keeps the empty default
     * message.
     */
    private static String getMessageForCode(int code) {
      String msg = "";
      switch (code) {
      case INIT_FAILED:
        msg = "The layer or MapView can not be initialized.";
        break;
      case INIT_FAILED_ARCGIS_TILE_LAYER:
        msg = "The ArcGISTiledMapServiceLayer can not be initialized.";
        break;
      case INIT_FAILED_ARCGIS_DYNAMIC_LAYER:
        msg = "The ArcGISDynamicMapServicelayer can not be initialized.";
        break;
      case INIT_FAILED_ARCGIS_IMAGE_LAYER:
        msg = "The ArcGISImageServiceLayer can not be initialized.";
        break;
      case INIT_FAILED_ARCGIS_FEATURE_LAYER:
        msg = "The ArcGISFeaturelayer can not be initialized.";
        break;
      case INIT_FAILED_BING_LAYER:
        msg = "The BingMapslayer can not be initialized.";
        break;
      case INIT_FAILED_GRAPHICS_LAYER:
        msg = "The GraphicsLayer can not be initialized.";
        break;
      case INIT_FAILED_MAPVIEW:
        msg = "The MapView can not initialized.";
        break;
      case INIT_FAILED_MAPVIEW_BASE_LAYER:
        msg = "The base layer of the MapView can not be initialized.";
        break;
      case INIT_FAILED_WEBMAP:
        msg = "The MapView can not be initialized with given WebMap URL.";
        break;
      case INIT_FAILED_WEBMAP_UNSUPPORTED_LAYER:
        msg = "The MapView can not be initialized with given WebMap URL, one of the WebMap Layer is unsupported.";
        break;
      case INIT_FAILED_UNSUPPORTED_LAYER:
        msg = "A layer can not be loaded into the map due to being an unsupported type.";
        break;
      case INIT_FAILED_LAYER_LOADING:
        msg = "The layer can not be loaded into map due to the spatial reference conflict etc.";
        break;

      }
      return msg;
    }

    /**
     * Package-visible so STATUS.getValue can read it directly.
     */
    int code;

    public EsriStatusException(int code) {
      super(getMessageForCode(code));
      this.code = code;
    }

    @Override
    public int getCode() {

      return code;
    }

    @Override
    public String toString() {
      // For example, code -1001 prints as EsriStatusException [code:-1001, Message:The
      // ArcGISTiledMapServiceLayer can not be initialized.]
      return "EsriStatusException [code:" + code + ", Message:" + getMessage() + "]";
    }

    /**
     * Gives the same table message that the constructor passed to the superclass.
     */
    @Override
    public String getDescription() {
      return this.getMessage();
    }

  }

  /**
   * Three fixed non-negative states, plus INITIALIZATION_FAILED, whose value -1000 makes its
   * constructor attach an EsriStatusException.
   */
  enum STATUS {
    INITIALIZED(0), LAYER_LOADED(1),
    LAYER_LOADING_FAILED(2),
    INITIALIZATION_FAILED(EsriStatusException.INIT_FAILED);

    final int value;

    /**
     * Set by the constructor for negative values and replaced by fromInt whenever fromInt is given
     * a negative code.
     */
    EsriErrorCode error = null;

    /**
     * Splits negative values at -10000: -1000 gets EsriStatusException(-1000) and -10001 gets
     * EsriSecurityException(-10001). Exactly -10000, or any non-negative value, leaves error null.
     */
    STATUS(int value) {
      this.value = value;
      if (value < 0) {
        if (value > -10000) {
          this.error = new EsriStatusException(value);
        } else if (value < -10000) {
          this.error = new EsriSecurityException(value);
        } else
          this.error = null;
      }
    }

    /**
     * Prefers the attached error's code over the constant's own value, so after fromInt(-1004)
     * INITIALIZATION_FAILED reports -1004 rather than -1000.
     */
    public final int getValue() {
      if (error == null)
        return value;
      if (error instanceof EsriSecurityException) {
        return ((EsriSecurityException) error).getCode();
      }
      return ((EsriStatusException) error).code;
    }

    /**
     * @deprecated this method returns no value when the statusCode is not defined
     */
    @Deprecated
    public static STATUS fromInt(int statusCode, STATUS defaultValue) {
      // Unlike the other overload, 2 has no case here and yields null, as does any positive code
      // above 1. Negative codes return defaultValue with the matching error attached to it.
      STATUS status;
      switch (statusCode) {
      case 0:
        status = STATUS.INITIALIZED;
        break;
      case 1:
        status = STATUS.LAYER_LOADED;
        break;
      default:
        if (statusCode < 0) {
          status = defaultValue;
          if (statusCode > -10000) {
            status.error = new EsriStatusException(statusCode);
          } else if (statusCode < -10000) {
            status.error = new EsriSecurityException(statusCode);
          } else
            status.error = null;
        } else
          status = null;
      }
      return status;
    }

    /**
     * Maps 0, 1 and 2 to their constants. Every negative code maps to INITIALIZATION_FAILED with
     * an error built from that code; for example, -1008 attaches an EsriStatusException with the
     * KML layer code. Positive codes above 2 return null.
     */
    public static STATUS fromInt(int statusCode) {
      STATUS status;
      switch (statusCode) {
      case 0:
        status = STATUS.INITIALIZED;
        break;
      case 1:
        status = STATUS.LAYER_LOADED;
        break;
      case 2:
        status = STATUS.LAYER_LOADING_FAILED;
        break;
      default:
        if (statusCode < 0) {
          status = STATUS.INITIALIZATION_FAILED;
          if (statusCode > -10000) {
            status.error = new EsriStatusException(statusCode);
          } else if (statusCode < -10000) {
            status.error = new EsriSecurityException(statusCode);
          } else
            status.error = null;
        } else
          status = null;
      }
      return status;
    }

    /**
     * Returns the error set by the constructor or by the latest fromInt call that picked this
     * constant.
     */
    public final EsriErrorCode getError() {
      return error;
    }
  }

  /**
   * Called when the status of the given source, e.g. a layer, changes.
   * 
   * @param layer the object whose status changed.
   * @param status the new status.
   */
  public void onStatusChanged(Object layer, STATUS status);

}

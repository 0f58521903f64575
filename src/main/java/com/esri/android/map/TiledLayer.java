package com.esri.android.map;

import com.esri.android.map.popup.PopupLayer;
import com.esri.core.map.Graphic;

/**
 * A layer displays tiled raster data.
 * 
 */
public abstract class TiledLayer extends Layer implements PopupLayer{
  /**
   * Maximum display DPI used when the layer is not rendered at its native resolution.
   */
	static float maxNativeDpi = 192.0f;
	/**
	 * Off by default, so display DPI is capped at maxNativeDpi.
	 */
	private boolean renderNativeResolution = false;
	
	public TiledLayer(String url, boolean create) {
		super(create);
		setUrl(url);
	}
	public TiledLayer(boolean create) {
	  super(create);
	}
	
	native void clearTiles(long nativeHandle);

	native int nativeComputeLOD(long nativeHandle, double scale);
	native void nativeSetDisplayDPI(long nativeHandle, float dpi);
	native float nativeGetGamma(long nativeHandle);
	native void nativeSetGamma(long nativeHandle, float value);
	native float nativeGetBrightness(long nativeHandle);
	native void nativeSetBrightness(long nativeHandle, float value);
	native float nativeGetContrast(long nativeHandle);
	native void nativeSetContrast(long nativeHandle, float value);

	@Override
	/**
	 * Editing is not allowed on a TiledLayer.
	 * 
	 * @param graphic
	 * 	   selected graphic by the end user
	 * @return
	 * 	   false always
	 */
	public boolean isPopupEditable(Graphic graphic) {
		return false;
	}
	
	@Override
	/**
	 * Deletion is not allowed on a TiledLayer.
	 * 
	 * @param graphic
	 * 	   selected graphic by the end user
	 * @return
	 * 	   false always
	 */
	public boolean isPopupDeletable(Graphic graphic) {
		return false;
	}

	@Override
	/**
	 * Geometry editing is not allowed on a TiledLayer.
	 * 
	 * @param graphic
	 * 	   selected graphic by the end user
	 * @return
	 * 	   false always
	 */
	public boolean isPopupAllowGeometryUpdate(Graphic graphic) {
		return false;
	}

	public float getBrightness() {
		// A nativeHandle of 0 means no native layer yet. Getters then return NaN, and setters do
		// nothing, so values set before creation are dropped.
		if (nativeHandle != 0)
			return nativeGetBrightness(nativeHandle);

		return Float.NaN;
	}

	public void setBrightness(float value) {
		if (nativeHandle != 0) {
			nativeSetBrightness(nativeHandle, value);
		}
	}

	public float getContrast() {
		if (nativeHandle != 0)
			return nativeGetContrast(nativeHandle);

		return Float.NaN;
	}

	public void setContrast(float value) {
		if (nativeHandle != 0) {
			nativeSetContrast(nativeHandle, value);
		}
	}

	public float getGamma() {
		if (nativeHandle != 0)
			return nativeGetGamma(nativeHandle);

		return Float.NaN;
	}

	public void setGamma(float value) {
		if (nativeHandle != 0) {
			nativeSetGamma(nativeHandle, value);
		}
	}

	/**
	 * Clears current tiles.
	 */
	public void clearTiles() {
		if (nativeHandle != 0) {
			clearTiles(nativeHandle);
		}		
	}


	/**
	 * Returns the current level of the map.
	 * 
	 * @return If unsuccessful, -1 is returned.
	 */
	public int getCurrentLevel() {
		// Needs both a native layer and a map surface, and returns -1 if either is missing.
		if (nativeHandle != 0 && mapSurface != null) {
			return nativeComputeLOD(nativeHandle, mapSurface.getScale());
		}
		
		return -1;
	}


	/**
	 * set whether this layer should be rendered at the resolution of device.
	 * 
	 * By default, the value is set as false.
	 * 
	 * @param renderNativeResolution
	 * the boolean value to set for renderNativeResolution
	 * 
	 */
	public void setRenderNativeResolution(boolean renderNativeResolution) {
		this.renderNativeResolution = renderNativeResolution;
		  // A DPI of 0 means unknown; only the flag is stored. Otherwise, with the flag off, 320
		  // dpi displays at 192 and 160 stays 160. With the flag on, 320 stays 320.
		  if(getDpi() != 0){
		     /*if native resolution rendering is off, the displayed DPI is capped at the maximum
		      * native DPI, otherwise the device DPI is used*/
		    float dpi = getDpi();
		    if(!renderNativeResolution && dpi >= TiledLayer.maxNativeDpi){
		      setDisplayDpi(TiledLayer.maxNativeDpi);
		    }else{
		      setDisplayDpi(dpi);
		    }
		}
	}
	
	/**
	 * get whether this layer should be rendered at the resolution of device.
	 * 
	 * @return renderNativeResolution
	 * true if this layer is set to render at native resolution
	 * 
	 */
	public boolean isRenderNativeResolution() {
		return this.renderNativeResolution;
	}
	   
	/**
	 * Set the display DPI used by the native layer.
	 * 
	 * @param dpi
	 * the display dpi
	 */
	final void setDisplayDpi(float dpi) {
		if (nativeHandle != 0) {
			nativeSetDisplayDPI(nativeHandle, dpi);
		}
	}
}

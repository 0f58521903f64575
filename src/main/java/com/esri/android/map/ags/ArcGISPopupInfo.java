package com.esri.android.map.ags;

import android.util.Log;

import com.esri.core.geometry.Geometry;
import com.esri.core.internal.tasks.ags.LayerInfoRequest;
import com.esri.core.internal.value.LayerInfo;
import com.esri.core.io.UserCredentials;
import com.esri.core.map.EditFieldsInfo;
import com.esri.core.map.FeatureTemplate;
import com.esri.core.map.FeatureType;
import com.esri.core.map.Field;
import com.esri.core.map.Graphic;
import com.esri.core.map.popup.PopupInfo;
import com.esri.core.portal.WebMapPopupInfo;
import com.esri.core.renderer.Renderer;
import com.esri.core.symbol.Symbol;

import java.io.IOException;
import java.lang.reflect.InvocationTargetException;

/**
 * 
 * This class is used to represent the pop-up information for an AGS layer. The
 * information stored in this class include the definitions about the fields and
 * the feature type.
 * 
 * 
 */
public class ArcGISPopupInfo extends PopupInfo {

	/**
	 * It contains the metadata information for the AGS layer on which the
	 * pop-up information is based on.
	 */
	LayerInfo layerInfo;

	/**
	 * Whether the pop-up information belongs to a feature collection of a
	 * Web Map.
	 */
	boolean webMapFeatureCollection = false;

	/**
	 * It stores the URL of the AGS layer on which the pop-up information is
	 * based on.
	 */
	String layerUrl;

	/**
	 * Wraps an existing pop-up definition; layerInfo stays null until fetchLayerInfo succeeds, so
	 * every getter below falls back to its default.
	 */
	public ArcGISPopupInfo(PopupInfo info) {
		super(info);
	}

	/**
	 * Keeps the layer URL from the web map so the layer metadata can be fetched later with
	 * fetchLayerInfo.
	 */
	public ArcGISPopupInfo(WebMapPopupInfo webMapPopupInfo) {
		super(webMapPopupInfo.getPopupInfo());
		layerUrl = webMapPopupInfo.getLayerUrl();
	}

	/**
	 * The key is lower-cased before the lookup, so callers may pass any case; a null key throws
	 * NullPointerException even before the metadata is loaded.
	 */
	public Field getField(String key) {
		return layerInfo == null ? null : layerInfo.getField(key.toLowerCase());
	}

	/**
	 * Unlike getField, the key is passed through unchanged.
	 */
	public FeatureType getType(String key) {
		return layerInfo == null ? null : layerInfo.getType(key);
	}

	public String getTypeIdField() {
		return layerInfo == null ? null : layerInfo.getTypeIdField();
	}

	public String getLayerName() {
		return layerInfo == null ? null : layerInfo.getName();
	}

	/**
	 * Returns -1 until the layer metadata has been loaded.
	 */
	public int getLayerId() {
		return layerInfo == null ? -1 : layerInfo.getId();
	}

	public String getLayerUrl() {
		return layerInfo == null ? null : layerInfo.getUrl();
	}

	public String getObjectIdField() {
		return layerInfo == null ? null : layerInfo.getObjectIdField();
	}

	public EditFieldsInfo getEditFieldsInfo() {
		return layerInfo == null ? null : layerInfo.getEditFieldsInfo();
	}

	/**
	 * Reports attachments as present until the layer metadata has been loaded.
	 */
	public boolean isHasAttachments() {
		return layerInfo == null ? true : layerInfo.hasAttachments();
	}

	public boolean isWebMapFeatureCollection() {
		return webMapFeatureCollection;
	}

	public void setWebMapFeatureCollection(boolean webMapFeatureCollection) {
		this.webMapFeatureCollection = webMapFeatureCollection;
	}

	/**
	 * Returns a copy of the feature types of the layer, or {@code null}.
	 */
	public FeatureType[] getTypes() {
		FeatureType[] types = null;
		if (layerInfo != null && null != layerInfo.getTypes()) {
			// A new array is made on each call, so reordering it leaves the stored types
			// untouched; the FeatureType objects themselves are shared.
			types = new FeatureType[layerInfo.getTypes().length];
			System.arraycopy(layerInfo.getTypes(), 0, types, 0, layerInfo.getTypes().length);
		}

		return types;
	}

	public String getDisplayField() {
		return layerInfo == null ? null : layerInfo.getDisplayField();
	}

	public Geometry.Type getGeometryType() {
		return layerInfo == null ? null : layerInfo.getGeometryType();
	}

	/**
	 * This method returns the renderer for the feature layer from the layer
	 * information. It can be {@code null}.
	 * 
	 * @return The renderer for this layer.
	 */
	public Renderer<Graphic> getRenderer() {
		// Any missing link in the layer info, drawing info or renderer chain yields null rather
		// than an exception.
		Renderer<Graphic> renderer = null;
		try {
			
			if (layerInfo != null && layerInfo.getDrawingInfo() != null && layerInfo.getDrawingInfo().getRenderer() != null) {
				renderer = (Renderer<Graphic>)layerInfo.getDrawingInfo().getRenderer();
			}
		} catch (ClassCastException ce) {
			Log.e("ArcGIS", "The symbol cannot be created.", ce);
		}
		return renderer;
	}

	/**
	 * The graphic carries only the template's prototype attributes, so the renderer chooses the
	 * symbol from those attributes alone; template must not be null.
	 */
	public Symbol createSymbolFromTemplate(FeatureTemplate template) {
		Graphic graphic = new Graphic(null, null, template.getPrototype(), null);
		return createSymbolFromGraphic(graphic);
	}

	public Symbol createSymbolFromGraphic(Graphic graphic) {
		Renderer<Graphic> renderer = getRenderer();
		if ((renderer == null) || (graphic == null)) {
			return null;
		}
		return renderer.getSymbol(graphic);
	}

	/**
	 * Fetches the metadata of the layer at the given URL and applies its
	 * scale range to this pop-up information.
	 */
	public void fetchLayerInfo(String layerUrl, UserCredentials credentials)
			throws IOException, ClassNotFoundException,
			IllegalAccessException, InstantiationException,
			NoSuchMethodException, InvocationTargetException {
		LayerInfoRequest layerInfoRequest = new LayerInfoRequest(layerUrl,
				credentials);
		// If execute throws, layerInfo keeps its previous value and the scale range is left
		// unchanged.
		layerInfo = layerInfoRequest.execute();
		// The layer's scale range overwrites whatever range the pop-up definition carried.
		setMinScale(layerInfo.getMinScale());
		setMaxScale(layerInfo.getMaxScale());
	}
}

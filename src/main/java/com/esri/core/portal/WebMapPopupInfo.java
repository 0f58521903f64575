package com.esri.core.portal;

import com.esri.core.map.popup.PopupInfo;

import org.codehaus.jackson.JsonParser;
import org.codehaus.jackson.JsonToken;

/**
 * Contains popup information
 */
public class WebMapPopupInfo {

	PopupInfo popupInfo;
	/**
	 * Set by WebMapLayer while it parses sub-layers, never by fromJson.
	 */
	String layerUrl;

	WebMapPopupInfo() {
	}

	/**
	 * Returns the popup information
	 *
	 * @return Popup information.
	 */
	public PopupInfo getPopupInfo() {
		return popupInfo;
	}

	/**
	 * Set the popup information.
	 *
	 * @param popupInfo as the popup information to set
	 */
	public void setPopupInfo(PopupInfo popupInfo) {
		this.popupInfo = popupInfo;
	}

	/**
	 * Get the associated layer's url.
	 *
	 * @return the associated layer's URL.
	 */
	public String getLayerUrl() {
		return layerUrl;
	}

	/**
	 * Set the associated layer's url.
	 *
	 * @param layerUrl the layer url to set
	 */
	public void setLayerUrl(String layerUrl) {
		this.layerUrl = layerUrl;
	}

	/**
	 * Returns null without reading when the parser is not on START_OBJECT. Otherwise PopupInfo
	 * parses the object, and any failure is wrapped in PortalException.
	 */
	protected static WebMapPopupInfo fromJson(JsonParser jr) throws PortalException {
		try {
			if (jr.getCurrentToken() != JsonToken.START_OBJECT) {
				return null;
			}

			WebMapPopupInfo info = new WebMapPopupInfo();
			info.popupInfo = PopupInfo.fromJson(jr);
			return info;
		} catch (Exception e) {
			throw new PortalException("Unable to construct a WebMapPopupInfo.", e);
		}
	}
}

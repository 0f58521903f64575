package com.esri.android.map.popup;

import android.view.View;

/***
 * Lays out the popup.
 * */
public interface PopupLayout {
	/***
	 * view containing attachments.
	 */
	public View getAttachmentsView();
	
	/***
	 * view containing attributes.
	 */
	public View getAttributesView();
	
	/***
	 * view containing media.
	 */
	public View getMediaView();
	
	/***
	 * view containing the popup's title.
	 */
	public View getTitleView();
	
	/***
	 * view containing the attachement view.
	 */
	public void setAttachmentsView(View v);
	
	/***
	 * view containing the attribute view.
	 */
	public void setAttributesView(View v);
	
	/***
	 * view containing the media view.
	 */
	public void setMediaView(View v);
	
	/***
	 * view containing the title view.
	 */
	public void setTitleView(View v);
	
	/***
	 * style related to the popup.
	 */
	public PopupStyle getStyle();
}

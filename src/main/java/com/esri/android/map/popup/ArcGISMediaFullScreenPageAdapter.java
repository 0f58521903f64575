package com.esri.android.map.popup;

import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;

import com.esri.android.map.ags.ArcGISPopupInfo;
import com.esri.core.map.popup.PopupMediaInfo;

import unnamed.MediaPageView;

/**
 * Pages through popup media full screen. The page count follows the media adapter.
 */
public class ArcGISMediaFullScreenPageAdapter extends PagerAdapter {

	public ArcGISMediaAdapter mediaAdapter;
	Context context;
	public ArcGISMediaFullScreenPageAdapter(Context context,ArcGISMediaAdapter mediaAdapter) {
		this.mediaAdapter = mediaAdapter;
		this.context = context;
	}
	
	/*
	 * Creates the page view for the given position and adds it to the
	 * container.
	 */
	@Override
	public Object instantiateItem(ViewGroup container, int position) {
		MediaPageView pageView =null;
		// A page is built only when the popup info is an ArcGISPopupInfo with at least one media
		// info. Otherwise null is returned and nothing is added.
		if (mediaAdapter.popup.popupInfo instanceof ArcGISPopupInfo) {
			PopupMediaInfo[] mediaInfos = mediaAdapter.popup.popupInfo == null ? null
					: ((ArcGISPopupInfo) mediaAdapter.popup.popupInfo)
					.getMediaInfos();
			if(mediaInfos != null && mediaInfos.length > 0){
				pageView = new MediaPageView(this,
				context, position);
				container.addView(pageView);
			}
		}
		return pageView;
	}
	
	
	@Override
	public int getCount() {
		// This is the adapter's filtered count, not the raw media info length.
		return mediaAdapter.getCount();
	}

	/*
	 * The method should check to see that the View and Object are associated
	 * with each other. Here, the object is that which was added to the
	 * ViewGroup container in the instantiateItem( ) method. The container view
	 * is the View.
	 */
	@Override
	public boolean isViewFromObject(View view, Object object) {
		// instantiateItem returns only a MediaPageView or null.
		return ((MediaPageView) object) == view;
	}

	/*
	 * Removes the page's view from the container.
	 */
	@Override
	public void destroyItem(ViewGroup container, int position, Object object) {
		container.removeView((View) object);
	}

}

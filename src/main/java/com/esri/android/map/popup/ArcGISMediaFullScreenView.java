/*
 * Pages through the media adapter's entries with ArcGISMediaFullScreenPageAdapter over the popup
 * style's background color, opening at initialPosition.
 */
package com.esri.android.map.popup;

import android.content.Context;
import android.support.v4.view.ViewPager;

public class ArcGISMediaFullScreenView extends ViewPager {

	

	public ArcGISMediaFullScreenView(Context context,
			ArcGISMediaAdapter mediaAdapter, int initialPosition) {
		super(context);
		setBackgroundColor(mediaAdapter.popup.getLayout().getStyle()
				.getPopupBackgroundColor());
		setAdapter(new ArcGISMediaFullScreenPageAdapter(context, mediaAdapter));
		setCurrentItem(initialPosition);
	}

}

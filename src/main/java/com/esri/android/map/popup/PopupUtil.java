package com.esri.android.map.popup;

import android.content.Context;

/**
 * Provides the utility methods for popup
 */
public class PopupUtil {
	/**
	 * Convert canonical dp value to real pixel value for the current device.
	 *
	 * @param ctx the current app context
	 * @param dp the dp value to be converted
	 *
	 * @return the real pixel value for the current device
	 */
	public static int convertDpInPixels(Context ctx, int dp) {
		// Get the screen's density scale
		final float scale = ctx.getResources().getDisplayMetrics().density;
		// Convert the dps to pixels, based on density scale
		return (int) (dp * scale + 0.5f);
	}
}

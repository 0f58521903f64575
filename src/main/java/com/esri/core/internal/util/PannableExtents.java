/*
 * Checks whether an x range leaves a spatial reference's pannable extent, and shifts an envelope
 * sideways by whole wrap periods so its center lands between given left and right bounds, keeping
 * its width, height and y center.
 */
package com.esri.core.internal.util;

import com.esri.core.geometry.Envelope;
import com.esri.core.geometry.SpatialReference;

public class PannableExtents {

	public static SpatialReference wgs84Reference = SpatialReference.create(SpatialReference.WKID_WGS84);
	
	public static double halfWorldWidth = 180;
	public static double webMercatorHalfWidth = 20037508.34;
	
	public static boolean isOutsidePannableExtent(double lx, double rx, SpatialReference sref) {
		boolean outside = false;
		if (sref != null) {
			Envelope pannableExtent = sref.getPannableExtent();
			// A null reference or pannable extent imposes no limit.
			if ((pannableExtent != null) && ((lx < pannableExtent.getXMin()) || (rx > pannableExtent.getXMax()))) {
				outside = true;
			}
		}
		return outside;
	}
	
	public static void wrapEnvelope(Envelope envelope, double leftSide, double rightSide, SpatialReference sref) {
		double width = 0;
		if (sref.isAnyWebMercator())
			width = 2.0 * webMercatorHalfWidth;
		else if (sref.isWGS84())
	    	width = 2.0 * halfWorldWidth;
	    else {
			Envelope pannableExtent = sref.getPannableExtent();
			if (pannableExtent != null)
				width = pannableExtent.getWidth();
	    }
		// width only decides whether to wrap at all; when no width is known the envelope is left
		// as is.
		if (width != 0) {
			// The period is twice rightSide, a full world only when leftSide is -rightSide; e.g.
			// rightSide 180 and center 200 give ceil(20/360) = 1 period, moving the center to
			// -160.
			double wrapWidth = rightSide * 2;
			double centerX = envelope.getCenterX();
		    double centerY = envelope.getCenterY();
		    double newCenterX = centerX;
		    if (newCenterX > rightSide) {
		    	double xDelta = Math.abs(newCenterX - rightSide) / wrapWidth;
		    	xDelta = Math.ceil(xDelta);
		    	xDelta *= wrapWidth;
		    	newCenterX -= xDelta;
		    }
		    else {
		      if (newCenterX < leftSide) {
		        double xDelta = Math.abs(newCenterX - leftSide) / wrapWidth;
		        xDelta = Math.ceil(xDelta);
		        xDelta *= wrapWidth;
		        newCenterX += xDelta;
		      }
		    }
		    double halfWidth = envelope.getWidth() / 2;
		    double halfHeight = envelope.getHeight() / 2;
		    double xMin = newCenterX - halfWidth;
		    double yMin = centerY - halfHeight;
		    double xMax = newCenterX + halfWidth;
		    double yMax = centerY + halfHeight;
			envelope.setCoords(xMin, yMin, xMax, yMax);
		}
	}
}

/*
 * Stands in for the chart class of the chart library the popup media draws with, which is not
 * served: a chart draws itself into a region of a canvas.
 */
package org.achartengine.internal.chart;

import android.graphics.Canvas;
import android.graphics.Paint;

public abstract class a {

	public abstract void a(Canvas canvas, int x, int y, int width, int height, Paint paint);
}

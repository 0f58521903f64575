/*
 * Stands in for the pie chart of the chart library the popup media draws with, which is not served:
 * one slice per value, its angle the value's share of the total, with its label and value written in it.
 */
package org.achartengine.internal.chart;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.Typeface;

public class PieChart extends ValueChart {

	public PieChart(double[] values, String[] labels, int[] colors, float textSize, Typeface typeface, int textColor) {
		super(values, labels, colors, textSize, typeface, textColor);
	}

	@Override
	void draw(Canvas canvas, float left, float top, float width, float height, Paint paint) {
		double total = 0;
		for (double v : values) {
			total += Math.max(0, v);
		}
		if (total <= 0) {
			return;
		}
		float radius = Math.min(width, height) / 2;
		float cx = left + width / 2;
		float cy = top + height / 2;
		RectF oval = new RectF(cx - radius, cy - radius, cx + radius, cy + radius);
		Paint fill = new Paint(paint);
		fill.setAntiAlias(true);
		fill.setStyle(Paint.Style.FILL);
		Paint text = textPaint(paint);
		float start = -90;
		for (int i = 0; i < values.length; i++) {
			float sweep = (float) (360 * Math.max(0, values[i]) / total);
			fill.setColor(color(i));
			canvas.drawArc(oval, start, sweep, true, fill);
			double middle = Math.toRadians(start + sweep / 2);
			canvas.drawText(caption(i), cx + (float) (Math.cos(middle) * radius * 0.6),
					cy + (float) (Math.sin(middle) * radius * 0.6), text);
			start += sweep;
		}
	}
}

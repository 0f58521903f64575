/*
 * Stands in for the line chart of the chart library the popup media draws with, which is not served:
 * the values as points from left to right, their height the value's share of the largest, joined by
 * a line, with each label and value written over its point.
 */
package org.achartengine.internal.chart;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Typeface;

public class LineChart extends ValueChart {

	public LineChart(double[] values, String[] labels, int[] colors, float textSize, Typeface typeface,
			int textColor) {
		super(values, labels, colors, textSize, typeface, textColor);
	}

	@Override
	void draw(Canvas canvas, float left, float top, float width, float height, Paint paint) {
		double max = max();
		Paint line = new Paint(paint);
		line.setAntiAlias(true);
		line.setStyle(Paint.Style.STROKE);
		line.setStrokeWidth(3);
		line.setColor(color(0));
		Paint point = new Paint(line);
		point.setStyle(Paint.Style.FILL);
		Paint text = textPaint(paint);
		float step = values.length > 1 ? width / (values.length - 1) : 0;
		float lastX = 0;
		float lastY = 0;
		for (int i = 0; i < values.length; i++) {
			float px = values.length > 1 ? left + i * step : left + width / 2;
			float share = max <= 0 ? 0 : (float) (Math.max(0, values[i]) / max);
			float py = top + height - share * height * 0.9f;
			if (i > 0) {
				canvas.drawLine(lastX, lastY, px, py, line);
			}
			canvas.drawCircle(px, py, 5, point);
			canvas.drawText(caption(i), px, py - 8, text);
			lastX = px;
			lastY = py;
		}
	}
}

/*
 * Stands in for the bar and column charts of the chart library the popup media draws with, which is
 * not served: one bar per value, its length the value's share of the largest, laid out left to right
 * as columns or top to bottom as horizontal bars, with its label and value written at its end.
 */
package org.achartengine.internal.chart;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Typeface;

public class BarChart extends ValueChart {

	private final boolean horizontal;

	/**
	 * @param horizontal true for bars along the x axis, false for columns along the y axis
	 */
	public BarChart(boolean horizontal, double[] values, String[] labels, int[] colors, float textSize,
			Typeface typeface, int textColor) {
		super(values, labels, colors, textSize, typeface, textColor);
		this.horizontal = horizontal;
	}

	@Override
	void draw(Canvas canvas, float left, float top, float width, float height, Paint paint) {
		double max = max();
		Paint fill = new Paint(paint);
		fill.setStyle(Paint.Style.FILL);
		Paint text = textPaint(paint);
		float slot = (horizontal ? height : width) / values.length;
		float gap = slot / 5;
		for (int i = 0; i < values.length; i++) {
			float share = max <= 0 ? 0 : (float) (Math.max(0, values[i]) / max);
			fill.setColor(color(i));
			float from = i * slot + gap / 2;
			if (horizontal) {
				float length = share * width * 0.9f;
				canvas.drawRect(left, top + from, left + length, top + from + slot - gap, fill);
				text.setTextAlign(Paint.Align.LEFT);
				canvas.drawText(caption(i), left + length + 2, top + from + (slot - gap) / 2, text);
			} else {
				float length = share * height * 0.9f;
				canvas.drawRect(left + from, top + height - length, left + from + slot - gap, top + height, fill);
				canvas.drawText(caption(i), left + from + (slot - gap) / 2, top + height - length - 2, text);
			}
		}
	}
}

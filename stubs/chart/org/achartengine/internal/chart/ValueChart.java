/*
 * Stands in for the charts of the chart library the popup media draws with, which is not served: the
 * part the pie, bar, column and line charts share. A chart holds one series of values with their
 * labels and colours, and the font of the value texts.
 */
package org.achartengine.internal.chart;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Typeface;

public abstract class ValueChart extends a {

	/** Space kept free around the drawing, as a share of the smaller side. */
	static final float MARGIN = 0.08f;

	final double[] values;
	final String[] labels;
	final int[] colors;
	private final float textSize;
	private final Typeface typeface;
	private final int textColor;

	/**
	 * @param values the values, one per label
	 * @param labels the labels
	 * @param colors the colours, used in turn
	 * @param textSize the size of the value texts in pixels
	 * @param typeface the typeface of the value texts
	 * @param textColor the colour of the value texts
	 */
	ValueChart(double[] values, String[] labels, int[] colors, float textSize, Typeface typeface, int textColor) {
		this.values = values;
		this.labels = labels;
		this.colors = colors;
		this.textSize = textSize;
		this.typeface = typeface;
		this.textColor = textColor;
	}

	int color(int index) {
		return colors[index % colors.length];
	}

	/** The largest value, at least 0, so that a chart of negative or no values still has a scale. */
	double max() {
		double max = 0;
		for (double v : values) {
			max = Math.max(max, v);
		}
		return max;
	}

	/** The paint of the value texts. */
	Paint textPaint(Paint paint) {
		Paint text = new Paint(paint);
		text.setAntiAlias(true);
		text.setStyle(Paint.Style.FILL);
		text.setTextSize(textSize);
		text.setTypeface(typeface);
		text.setColor(textColor);
		text.setTextAlign(Paint.Align.CENTER);
		return text;
	}

	/** The value as a short text: whole numbers without decimals, others with up to two. */
	static String text(double value) {
		if (value == Math.rint(value) && Math.abs(value) < 1e15) {
			return Long.toString((long) value);
		}
		return String.format(java.util.Locale.getDefault(), "%.2f", value);
	}

	/** The text written at a value: its label and the value, or the value alone without a label. */
	String caption(int index) {
		String value = text(values[index]);
		return labels == null || index >= labels.length || labels[index] == null ? value : labels[index] + ": " + value;
	}

	@Override
	public void a(Canvas canvas, int x, int y, int width, int height, Paint paint) {
		if (values.length == 0) {
			return;
		}
		float margin = Math.min(width, height) * MARGIN;
		draw(canvas, x + margin, y + margin, width - 2 * margin, height - 2 * margin, paint);
	}

	/** Draws the values into the region left inside the margin. */
	abstract void draw(Canvas canvas, float left, float top, float width, float height, Paint paint);
}

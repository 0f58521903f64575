/*
 * Draws the background of a field editor: a fill in the popup background color, then an open
 * bracket along the bottom edge in the field value color. When the public invalid flag is set, the
 * bracket turns red and a red "!" is drawn near the right end. The style is read from the popup
 * layout on each draw, so a changed style shows on the next redraw.
 */
package com.esri.android.map.popup;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.Typeface;
import android.graphics.drawable.ShapeDrawable;
import android.graphics.drawable.shapes.RectShape;

public class ArcGISEditAttributesAdapter$EditTextBackgroundDrawable extends ShapeDrawable {
	
	public boolean invalid = false;
	//width of strokes for the rectangle
	public static final int STROKE_WIDTH = 2;
	final ArcGISEditAttributesAdapter adapter;

	public ArcGISEditAttributesAdapter$EditTextBackgroundDrawable(ArcGISEditAttributesAdapter adapter) {
		super(new RectShape());
		this.adapter = adapter;
	}

	@Override
	public void draw(Canvas canvas) {
		ArcGISPopupStyle style = (ArcGISPopupStyle) adapter.mPopup.getLayout()
				.getStyle();
		// use Paint to render graphics with styling information
		Paint paint = new Paint();
		Rect rect = getBounds();
		RectF rectf = new RectF(rect.left, rect.top, rect.right, rect.bottom);

		// fill the rectangle with color
		paint.setAntiAlias(true);
		paint.setColor(style.getPopupBackgroundColor());
		paint.setStyle(Paint.Style.FILL);
		canvas.drawRect(rectf, paint);

		/*
		 * Draw an open bracket along the bottom edge. If invalid, draw it
		 * in red and add an !.
		 */
		paint.setStrokeWidth(STROKE_WIDTH);
		paint.setAntiAlias(true);
		if (invalid)
			paint.setColor(Color.RED);
		else
			paint.setColor(style.getFieldValueColor());
		paint.setStyle(Paint.Style.STROKE);
		// delta is a third of the height and sets both the bracket's side ticks and the "!" text
		// size. For a 60 px tall rect, the ticks rise 20 px and the "!" is 40 px tall, with its
		// baseline 20 px above the bottom and its left edge 20 px inside the right edge.
		int delta = (rect.bottom - rect.top) / 3;
		canvas.drawLine(rect.left, rect.bottom - delta, rect.left,
				rect.bottom, paint);
		canvas.drawLine(rect.left, rect.bottom, rect.right, rect.bottom,
				paint);
		canvas.drawLine(rect.right, rect.bottom, rect.right, rect.bottom
				- delta, paint);
		if (invalid) {
			Paint exclamp = new Paint();
			exclamp.setColor(Color.RED);
			exclamp.setAntiAlias(true);
			exclamp.setStyle(Paint.Style.STROKE);
			exclamp.setTextAlign(Paint.Align.LEFT);
			exclamp.setTextSize(delta * 2);
			exclamp.setTypeface(Typeface
					.create(Typeface.SERIF, Typeface.BOLD));
			canvas.drawText("!", rect.right - 20, rect.bottom - delta,
					exclamp);
		}
	}

}

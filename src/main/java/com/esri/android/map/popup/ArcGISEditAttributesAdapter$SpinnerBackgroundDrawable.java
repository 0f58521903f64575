package com.esri.android.map.popup;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Rect;

public class ArcGISEditAttributesAdapter$SpinnerBackgroundDrawable extends ArcGISEditAttributesAdapter$EditTextBackgroundDrawable {
	// Background to be supplied for Spinners.
	// It's the same as EditTextBackgroundDrawable except a small
	// triangle is put on the lower right for a dropdown list.

	final ArcGISEditAttributesAdapter parentAdapter;
	protected ArcGISEditAttributesAdapter$SpinnerBackgroundDrawable(ArcGISEditAttributesAdapter adapter) {
		super(adapter);
		this.parentAdapter = adapter;
	}

	@Override
	public void draw(Canvas canvas) {
		ArcGISPopupStyle style = (ArcGISPopupStyle) parentAdapter.mPopup.getLayout()
				.getStyle();
		Paint paint = new Paint();
		// The base fill and bracket are drawn first so the triangle sits on top of them.
		Rect rect = getBounds();
		// draw the shape you have so far.
		super.draw(canvas);

		// add dropdown widget
		Path triangle = new Path();
		paint.setStyle(Paint.Style.FILL);
		if (invalid)
			paint.setColor(Color.RED);
		else
			paint.setColor(style.getFieldValueColor());
		// The triangle is inset 2 pixels from the bottom right corner. A 60-pixel view gives delta
		// 18, so its legs reach 18 pixels in from that corner.
		int delta = (rect.bottom - rect.top) / 3 - 2;
		triangle.moveTo(rect.right - 2, rect.bottom - 2);
		triangle.lineTo(rect.right - 2, rect.bottom - delta);
		triangle.lineTo(rect.right - delta, rect.bottom - 2);
		triangle.close();

		canvas.drawPath(triangle, paint);

	}
}

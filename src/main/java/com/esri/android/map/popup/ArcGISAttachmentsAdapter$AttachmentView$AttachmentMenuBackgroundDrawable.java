/*
 * Paints the translucent grey strip behind an attachment tile's menu and, while edit mode is on, a
 * light-grey triangle in its bottom-right corner. setEditMode only stores the flag, so the caller
 * must trigger a redraw for a change to show.
 */
package com.esri.android.map.popup;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.drawable.ShapeDrawable;
import android.graphics.drawable.shapes.RectShape;

public class ArcGISAttachmentsAdapter$AttachmentView$AttachmentMenuBackgroundDrawable extends ShapeDrawable implements PopupEditable {

	boolean editMode = false;
	final ArcGISAttachmentsAdapter$AttachmentView view;
	
    
    public ArcGISAttachmentsAdapter$AttachmentView$AttachmentMenuBackgroundDrawable(ArcGISAttachmentsAdapter$AttachmentView view) {
        super(new RectShape());
        this.view = view;
    }

    @Override
    public void draw(Canvas canvas) {
        Paint paint = new Paint();
        Rect rect = getBounds();
        RectF rectf = new RectF(rect.left, rect.top, rect.right, rect.bottom);
        paint.setAntiAlias(true);
        paint.setColor(Color.argb(180, 100, 100, 100));
        paint.setStyle(Paint.Style.FILL);
        canvas.drawRect(rectf, paint);
        paint.setStrokeWidth(2f);
        paint.setAntiAlias(true);
        paint.setStyle(Paint.Style.FILL);
        paint.setColor(Color.LTGRAY);
        if (editMode) {
            Path path = new Path();
            // Worked example: for bounds 60 px tall, side = 60/3 - 2 = 18, so the vertices sit at
            // (right-2, bottom-2), (right-2, bottom-18) and (right-18, bottom-2), a right triangle
            // with 16 px legs.
            int side = (rect.bottom - rect.top) / 3 - 2;
            path.moveTo(rect.right - 2, rect.bottom - 2);
            path.lineTo(rect.right - 2, rect.bottom - side);
            path.lineTo(rect.right - side, rect.bottom - 2);
            path.close();
            canvas.drawPath(path, paint);
        }
    }

    @Override
    public void setEditMode(boolean isInEditMode) {
        this.editMode = isInEditMode;
    }
}

/*
 * Draws the callout's outline path twice on a canvas that is shifted by the frame bounds.
 */
package unnamed;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.drawable.ShapeDrawable;
import android.graphics.drawable.shapes.PathShape;
import android.graphics.drawable.shapes.Shape;

import com.esri.android.map.Callout$CalloutInner;

/**
 * The callout's outline: filled with the paint, then stroked with the callout's border width in
 * the frame color. The outline may reach left of or above its origin (a tail on the left or top
 * side), so it is drawn shifted to start at the drawable's corner.
 */
public class CalloutFrameDrawable extends ShapeDrawable {

	private final int borderWidth;
	private final RectF frameBounds = new RectF();
	private int frameColor;

	public CalloutFrameDrawable(Callout$CalloutInner inner, PathShape shape) {
		super(shape);
		this.borderWidth = inner.borderWidth;
		// The bounds are grown by the border width on each side so the stroke fits. For example,
		// an outline starting at -10 with border 2 gives a left of -12, and drawing shifts right
		// by 12.
		inner.frame.computeBounds(frameBounds, true);
		frameBounds.inset(-borderWidth, -borderWidth);
	}

	public void setFrameColor(int color) {
		this.frameColor = color;
	}

	@Override
	protected void onDraw(Shape shape, Canvas canvas, Paint paint) {
		canvas.save();
		canvas.translate(-frameBounds.left, -frameBounds.top);
		paint.setStyle(Paint.Style.FILL);
		shape.draw(canvas, paint);
		// A copy is stroked, so the shared paint keeps its fill style for the next draw.
		Paint stroke = new Paint(paint);
		stroke.setStyle(Paint.Style.STROKE);
		stroke.setStrokeWidth(borderWidth);
		stroke.setColor(frameColor);
		shape.draw(canvas, stroke);
		canvas.restore();
	}
}

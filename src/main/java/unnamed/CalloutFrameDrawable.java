package unnamed;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.drawable.ShapeDrawable;
import android.graphics.drawable.shapes.PathShape;
import android.graphics.drawable.shapes.Shape;

import com.esri.android.map.Callout$CalloutInner;

/**
 * The outline of a callout: filled with the paint's colour, then stroked with the callout's border
 * width in the frame colour.
 */
public class CalloutFrameDrawable extends ShapeDrawable {

	private final Callout$CalloutInner inner;
	private int frameColor;

	public CalloutFrameDrawable(Callout$CalloutInner inner, PathShape shape) {
		super(shape);
		this.inner = inner;
	}

	public void setFrameColor(int frameColor) {
		this.frameColor = frameColor;
	}

	@Override
	protected void onDraw(Shape shape, Canvas canvas, Paint paint) {
		paint.setStyle(Paint.Style.FILL);
		shape.draw(canvas, paint);
		Paint stroke = new Paint(paint);
		stroke.setStyle(Paint.Style.STROKE);
		stroke.setStrokeWidth(inner.borderWidth);
		stroke.setColor(frameColor);
		shape.draw(canvas, stroke);
	}
}

package unnamed;

import android.content.Context;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.esri.android.map.Callout$CalloutInner;

/**
 * The frame of a callout: its background draws the outline with the tail, and its content frame
 * holds the content, moved past the tail (tailLeft, tailTop) and sized by the callout.
 */
public class CalloutContainer extends FrameLayout {

	public int tailTop;
	public int tailLeft;
	public int tailHeight;
	public int tailWidth;
	public final ViewGroup contentFrame;
	private int frameWidth;
	private int frameHeight;

	public CalloutContainer(Callout$CalloutInner inner, Context context) {
		super(context);
		contentFrame = new FrameLayout(context);
		addView(contentFrame, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
				ViewGroup.LayoutParams.WRAP_CONTENT));
	}

	/** The size of the outline, which the container takes with room for the tail. */
	public void setFrameSize(int width, int height) {
		if (width != frameWidth || height != frameHeight) {
			frameWidth = width;
			frameHeight = height;
			requestLayout();
		}
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
		if (frameWidth > 0 && frameHeight > 0) {
			setMeasuredDimension(frameWidth + tailWidth, frameHeight + tailHeight);
		}
	}

	@Override
	protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
		contentFrame.layout(tailLeft, tailTop, tailLeft + contentFrame.getMeasuredWidth(),
				tailTop + contentFrame.getMeasuredHeight());
	}
}

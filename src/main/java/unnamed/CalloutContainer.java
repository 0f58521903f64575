/*
 * Measures and places the callout's title text and content frame inside the body that the tail and
 * border leave free. onMeasure refreshes the title from the callout's text and style and measures
 * both children against the style's maximum size. It then sizes itself from them plus the tail, or
 * keeps the frame size once setFrameSize has run. onLayout places the children using the tail
 * offsets and the callout's border width, so the tail fields must be set before layout.
 */
package unnamed;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.esri.android.map.Callout$CalloutInner;
import com.esri.android.map.CalloutStyle;

/**
 * The callout's body and tail: the frame drawable is its background, the title (in the style's
 * title text settings) sits at the top of the body and the content frame below it. The tail
 * values say how far the tail pushes the body in from the left and top (tailLeft, tailTop), and
 * how much it adds to the whole width and height (tailWidth, tailHeight).
 */
public class CalloutContainer extends FrameLayout {

	public int tailTop;
	public int tailLeft;
	public int tailHeight;
	public int tailWidth;
	public final FrameLayout contentFrame;
	private final TextView titleView;
	private final Callout$CalloutInner inner;
	/**
	 * -1 means no frame size has been set yet, and onMeasure then computes its own size.
	 */
	private int frameWidth = -1;
	private int frameHeight = -1;

	public CalloutContainer(Callout$CalloutInner inner, Context context) {
		super(context);
		this.inner = inner;
		titleView = new TextView(context);
		titleView.setVisibility(View.GONE);
		contentFrame = new FrameLayout(context);
		addView(titleView);
		addView(contentFrame);
	}

	/** The whole size of the outline, tail and border included. */
	public void setFrameSize(int width, int height) {
		frameWidth = width;
		frameHeight = height;
		// The size is set here as well, so it holds before the next measure pass.
		setMeasuredDimension(width, height);
	}

	public int getTitleWidth() {
		return titleView.getVisibility() == View.GONE ? 0 : titleView.getMeasuredWidth();
	}

	public int getTitleHeight() {
		return titleView.getVisibility() == View.GONE ? 0 : titleView.getMeasuredHeight();
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		CalloutStyle style = inner.getStyle();
		String title = inner.title;
		// The text is reset only when it differs; a null title is compared as an empty one.
		if (!TextUtils.equals(titleView.getText(), title == null ? "" : title)) {
			titleView.setText(title);
		}
		titleView.setVisibility(title == null || title.length() == 0 ? View.GONE : View.VISIBLE);
		titleView.setTextColor(style.getTitleTextColor());
		titleView.setTextSize(style.getTitleTextSize());
		titleView.setTypeface(style.getTitleTextTypeFace(), style.getTitleTextStyle());

		// Leaves room for the corner curve at both ends of a side.
		int corners = 2 * style.getCornerCurve();
		titleView.measure(MeasureSpec.makeMeasureSpec(style.getMaxWidth(), MeasureSpec.AT_MOST),
				MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));
		// The content may be wider and taller than the title by the two corner curves: with
		// maxWidth 200 and cornerCurve 5, the title may be 200 wide and the content 210.
		contentFrame.measure(MeasureSpec.makeMeasureSpec(style.getMaxWidth() + corners, MeasureSpec.AT_MOST),
				MeasureSpec.makeMeasureSpec(style.getMaxHeight() + corners, MeasureSpec.AT_MOST));
		if (frameWidth < 0) {
			// Example: a title 100 wide, content 80 wide, corners 10 and tailWidth 0 give a width
			// of 110; the height is title plus content plus tail.
			setMeasuredDimension(Math.max(getTitleWidth() + corners, contentFrame.getMeasuredWidth()) + tailWidth,
					getTitleHeight() + contentFrame.getMeasuredHeight() + tailHeight);
		} else {
			setMeasuredDimension(frameWidth, frameHeight);
		}
	}

	@Override
	protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
		int border = inner.borderWidth;
		int cornerCurve = inner.getStyle().getCornerCurve();
		int bodyLeft = tailLeft + border;
		int bodyTop = tailTop + border;
		// The body is what remains after the tail and a border on each side: a measured width of
		// 120, tailWidth 20 and border 2 give 96.
		int bodyWidth = getMeasuredWidth() - tailWidth - 2 * border;
		int bodyHeight = getMeasuredHeight() - tailHeight - 2 * border;
		int titleHeight = getTitleHeight();
		if (titleHeight > 0) {
			// The title is inset by the corner curve and cut to the body width less both curves.
			titleView.layout(bodyLeft + cornerCurve, bodyTop + cornerCurve,
					bodyLeft + cornerCurve + Math.min(titleView.getMeasuredWidth(), bodyWidth - 2 * cornerCurve),
					bodyTop + cornerCurve + titleHeight);
		}
		// The content fills the body from just below the title height to the bottom.
		contentFrame.layout(bodyLeft, bodyTop + titleHeight, bodyLeft + bodyWidth, bodyTop + bodyHeight);
	}
}

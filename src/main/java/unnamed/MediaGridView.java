/*
 * Before each measure, works out how many 150 px columns with 5 px gaps fit the padded width and
 * how wide each may grow, writing both into the parent media view.
 */
package unnamed;

import android.content.Context;
import android.widget.GridView;

import com.esri.android.map.popup.ArcGISAbstractMediaView;

/**
 * The grid of a popup's media tiles: columns of 150 px with 5 px spacing, as many as fit, measured to
 * its full height since it sits in a scroll view.
 */
public class MediaGridView extends GridView {

	private static final int COLUMN_WIDTH = 150;
	private static final int SPACING = 5;

	private final ArcGISAbstractMediaView parent;

	public MediaGridView(ArcGISAbstractMediaView parent, Context context) {
		super(context);
		this.parent = parent;
		setColumnWidth(COLUMN_WIDTH);
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		int width = MeasureSpec.getSize(widthMeasureSpec) - getPaddingLeft() - getPaddingRight();
		if (width > 0) {
			// Adding one gap to the width counts n columns with n-1 gaps; e.g. 470 px gives
			// 475/155 = 3 columns of (470-10)/3 = 153 px, and never fewer than one column.
			parent.mNumberOfColumns = Math.max(1, (width + SPACING) / (COLUMN_WIDTH + SPACING));
			parent.mAdjustedColumnWidth = (width - (parent.mNumberOfColumns - 1) * SPACING) / parent.mNumberOfColumns;
		}
		// A very large AT_MOST height lets the grid measure all its rows, so the enclosing scroll
		// view scrolls it instead.
		super.onMeasure(widthMeasureSpec, MeasureSpec.makeMeasureSpec(Integer.MAX_VALUE >> 2, MeasureSpec.AT_MOST));
	}
}

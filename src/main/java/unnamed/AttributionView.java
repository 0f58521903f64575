/*
 * A full-size overlay frame holding two logo image views, each placed by gravity in a bottom
 * corner with an 8-pixel margin. The constructor builds both through corner and gives the SDK logo
 * its bitmap at once. The provider's logo gets its bitmap only when setLogoVisible shows it.
 * Hidden logos use GONE, so they take no layout space.
 */
package unnamed;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;

/**
 * The logos over the map, kept on top of the MapView's other children: the SDK logo in the lower
 * left corner and the logo of a layer's data provider in the lower right corner. Both start hidden.
 */
public class AttributionView extends FrameLayout {

	private static final int MARGIN = 8;

	private final ImageView esriLogo;
	private final ImageView logo;

	public AttributionView(Context context) {
		super(context);
		// Filling the parent lets the bottom gravities reach the parent's bottom corners.
		setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.MATCH_PARENT));
		esriLogo = corner(context, Gravity.BOTTOM | Gravity.LEFT);
		esriLogo.setImageBitmap(placeholderLogo());
		logo = corner(context, Gravity.BOTTOM | Gravity.RIGHT);
	}

	private ImageView corner(Context context, int gravity) {
		ImageView view = new ImageView(context);
		FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
				ViewGroup.LayoutParams.WRAP_CONTENT, gravity);
		// The margins are in pixels, not in density-independent units.
		params.setMargins(MARGIN, MARGIN, MARGIN, MARGIN);
		view.setVisibility(View.GONE);
		addView(view, params);
		return view;
	}

	/** A plain placeholder for the SDK logo (logo.png beside this class), which the project does not ship. */
	private static Bitmap placeholderLogo() {
		return BitmapFactory.decodeStream(AttributionView.class.getResourceAsStream("logo.png"));
	}

	/** Shows the data provider's logo, or hides it (the logo may then be null). */
	public void setLogoVisible(boolean visible, Bitmap logoImage) {
		// A null bitmap hides the logo even when visible is true; hiding keeps the last bitmap
		// that was set.
		if (visible && logoImage != null) {
			logo.setImageBitmap(logoImage);
			logo.setVisibility(View.VISIBLE);
		} else {
			logo.setVisibility(View.GONE);
		}
	}

	/** Shows or hides the SDK logo. */
	public void setEsriLogoVisible(boolean visible) {
		esriLogo.setVisibility(visible ? View.VISIBLE : View.GONE);
	}
}

package unnamed;

import android.content.Context;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.esri.android.map.popup.ArcGISMediaAdapter$MediaView;
import com.esri.android.map.popup.ArcGISMediaFullScreenPageAdapter;
import com.esri.core.map.popup.PopupMediaInfo;

/**
 * A full-screen page of a popup's media: its title, its image once loaded, and its caption.
 */
public class MediaPageView extends LinearLayout {

	public MediaPageView(ArcGISMediaFullScreenPageAdapter adapter, Context context, int position) {
		super(context);
		setOrientation(VERTICAL);
		PopupMediaInfo info = adapter.mediaAdapter.getItem(position);
		TextView title = new TextView(context);
		title.setText(info == null ? null : info.getTitle());
		addView(title);
		ImageView image = new ImageView(context);
		if (adapter.mediaAdapter.mMediaViewCache != null && position < adapter.mediaAdapter.mMediaViewCache.size()) {
			ArcGISMediaAdapter$MediaView tile = adapter.mediaAdapter.mMediaViewCache.get(position);
			if (tile != null) {
				image.setImageBitmap(tile.getBitmap());
			}
		}
		addView(image, new LayoutParams(LayoutParams.MATCH_PARENT, 0, 1));
		TextView caption = new TextView(context);
		caption.setText(info == null ? null : info.getCaption());
		addView(caption);
	}
}

/*
 * Builds one vertical page: the formatted title, an image view taking the height that is left, and
 * the formatted caption. The text styles are applied now, and the page registers with the style so
 * later changes call applyStyle again. The picture comes from the adapter's cached grid tile at
 * this position, or from a new tile that starts loading. A loaded tile's bitmap is shown at once;
 * otherwise a load status listener shows it when loading ends.
 */
package unnamed;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.esri.android.map.popup.ArcGISMediaAdapter;
import com.esri.android.map.popup.ArcGISMediaAdapter$MediaView;
import com.esri.android.map.popup.ArcGISMediaAdapter$MediaView$LoadStatusListener;
import com.esri.android.map.popup.ArcGISMediaAdapter$MediaView$STATUS;
import com.esri.android.map.popup.ArcGISMediaFullScreenPageAdapter;
import com.esri.android.map.popup.ArcGISPopupStyle;
import com.esri.core.map.popup.PopupImageMediaValue;
import com.esri.core.map.popup.PopupMediaInfo;

import java.util.EnumSet;
import java.util.Set;

/**
 * A full-screen page of a popup's media: its title, its image or chart, and its caption, in the
 * style's full-screen fonts. The picture is the one its grid tile loaded, shown once that tile has
 * loaded it, or loaded anew when no tile holds it. A tap on an image with a link opens the link.
 */
public class MediaPageView extends LinearLayout implements PopupStylable {

	private final TextView title;
	private final TextView caption;
	public final ImageView image;

	public MediaPageView(ArcGISMediaFullScreenPageAdapter adapter, Context context, int position) {
		super(context);
		setOrientation(VERTICAL);
		setGravity(Gravity.CENTER_HORIZONTAL);
		final ArcGISMediaAdapter mediaAdapter = adapter.mediaAdapter;
		ArcGISPopupStyle style = (ArcGISPopupStyle) mediaAdapter.popup.getLayout().getStyle();
		PopupMediaInfo info = mediaAdapter.getItem(position);
		title = new TextView(context);
		// Title and caption go through the adapter's value format, the same one used for media
		// URLs.
		title.setText(mediaAdapter.valueFormat.formatValue(mediaAdapter.popup.mFeatureType, info.getTitle(), null));
		addView(title);
		image = new ImageView(context);
		image.setScaleType(ImageView.ScaleType.FIT_CENTER);
		// Height 0 with weight 1 gives the image all the space the title and caption leave.
		addView(image, new LayoutParams(LayoutParams.MATCH_PARENT, 0, 1));
		caption = new TextView(context);
		caption.setText(mediaAdapter.valueFormat.formatValue(mediaAdapter.popup.mFeatureType, info.getCaption(), null));
		addView(caption);
		// Styled once here with the current values; the registration below lets later style
		// changes restyle the page.
		applyStyle(style, ArcGISPopupStyle.STYLE_ELEMENT.MEDIA_FULLSCREEN_TITLE);
		applyStyle(style, ArcGISPopupStyle.STYLE_ELEMENT.MEDIA_FULLSCREEN_CAPTION);
		style.registerStylable(this);

		// A cache shorter than the position, or a null slot, means no grid tile; a private tile is
		// then made and started, and it is not put into the cache.
		ArcGISMediaAdapter$MediaView tile = mediaAdapter.mMediaViewCache != null
				&& position < mediaAdapter.mMediaViewCache.size() ? mediaAdapter.mMediaViewCache.get(position) : null;
		if (tile == null) {
			tile = new ArcGISMediaAdapter$MediaView(context, mediaAdapter.popup, info);
			tile.startLoading();
		}
		if (tile.status == ArcGISMediaAdapter$MediaView$STATUS.LOADED) {
			image.setImageBitmap(tile.getBitmap());
		} else {
			// The final copy lets the listener read the tile that is loading.
			final ArcGISMediaAdapter$MediaView loading = tile;
			// Assigning replaces any load status listener already on a cached tile, so only the
			// page built for it last is updated.
			tile.loadStatusListener = new ArcGISMediaAdapter$MediaView$LoadStatusListener() {
				@Override
				public void onLoadStatusChanged(ArcGISMediaAdapter$MediaView$STATUS status) {
					// Only LOADED shows a bitmap; after an error the image stays empty, since
					// MediaHandlerCallback does not call the listener then.
					if (status == ArcGISMediaAdapter$MediaView$STATUS.LOADED) {
						image.setImageBitmap(loading.getBitmap());
					}
				}
			};
		}
		// Only image values with a link get a click handler, and the link is formatted once, when
		// the page is built.
		if (info.getValue() instanceof PopupImageMediaValue
				&& ((PopupImageMediaValue) info.getValue()).getLinkURL() != null) {
			final String link = mediaAdapter.valueFormat.formatValue(mediaAdapter.popup.mFeatureType,
					((PopupImageMediaValue) info.getValue()).getLinkURL(), null);
			image.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(link));
					// NEW_TASK lets the view start an activity from a context that need not be an
					// activity.
					intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
					getContext().startActivity(intent);
				}
			});
		}
	}

	@Override
	public Set<ArcGISPopupStyle.STYLE_ELEMENT> getRegisteredStyle() {
		// Exactly the two elements that applyStyle handles.
		return EnumSet.of(ArcGISPopupStyle.STYLE_ELEMENT.MEDIA_FULLSCREEN_TITLE,
				ArcGISPopupStyle.STYLE_ELEMENT.MEDIA_FULLSCREEN_CAPTION);
	}

	@Override
	public void applyStyle(ArcGISPopupStyle style, ArcGISPopupStyle.STYLE_ELEMENT element) {
		if (element == ArcGISPopupStyle.STYLE_ELEMENT.MEDIA_FULLSCREEN_TITLE) {
			// Font sizes are taken as dp, so they scale with the screen density.
			title.setTextSize(TypedValue.COMPLEX_UNIT_DIP, style.getMediaFullScreenTitleFontSize());
			title.setTypeface(style.getMediaFullScreenTitleFontType(), style.getMediaFullScreenTitleFontStyle());
			title.setTextColor(style.getMediaFullScreenTitleColor());
		} else if (element == ArcGISPopupStyle.STYLE_ELEMENT.MEDIA_FULLSCREEN_CAPTION) {
			caption.setTextSize(TypedValue.COMPLEX_UNIT_DIP, style.getMediaFullScreenCaptionFontSize());
			caption.setTypeface(style.getMediaFullScreenCaptionFontType(), style.getMediaFullScreenCaptionFontStyle());
			caption.setTextColor(style.getMediaFullScreenCaptionColor());
		}
	}
}

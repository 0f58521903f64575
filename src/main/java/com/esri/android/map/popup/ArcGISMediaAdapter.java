/*
 * Feeds a grid with one square tile per media entry of a popup. The constructor reads the media
 * infos of an ArcGISPopupInfo and keeps image entries only when their source URL formats to a
 * non-empty string; it keeps every other entry. getView builds a fresh tile on each call: a
 * MediaView that starts loading at once, with the title in a strip at the bottom. The first view
 * made for each position is recorded in mMediaViewCache. columnWidth sets the tile size, and
 * observers are ignored, so the item list is fixed once built.
 */
package com.esri.android.map.popup;

import android.content.Context;
import android.database.DataSetObserver;
import android.graphics.Color;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.ListAdapter;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.esri.android.map.ags.ArcGISPopupInfo;
import com.esri.core.map.popup.PopupImageMediaValue;
import com.esri.core.map.popup.PopupMediaInfo;

import java.util.ArrayList;

/**
 * Adapter for Grids.
 */
public class ArcGISMediaAdapter implements ListAdapter {

	

	public Popup popup;
	public ArcGISValueFormat valueFormat;
	private Context context;
	/**
	 * Starts empty rather than null, so getCount is 0 when the popup has no ArcGISPopupInfo or no
	 * media infos.
	 */
	protected ArrayList<PopupMediaInfo> mMediaInfos = new ArrayList<PopupMediaInfo>();

	
	/**
	 * Default tile side in pixels. ArcGISMediaView's onMeasure replaces it through setColumnWidth.
	 */
	private int columnWidth =300;
	/**
	 * Given in dp and converted to pixels at the end of the constructor.
	 */
	private int padding = 1;

	/**
	 * Created only when the popup supplies a media info array; otherwise it stays null, and
	 * getView needs it to be set.
	 */
	public ArrayList<ArcGISMediaAdapter$MediaView> mMediaViewCache;



	/**
	 * Constructs an adapter for the media of the specified popup.
	 * 
	 * @param context
	 *            the parent context
	 * @param popup
	 *            the associated popup
	 */
	public ArcGISMediaAdapter(Context context, Popup popup) {
		this.popup = popup;
		valueFormat = new ArcGISValueFormat(popup);

		if (this.popup.popupInfo != null
				&& popup.popupInfo instanceof ArcGISPopupInfo) {
			PopupMediaInfo[] mediaInfos = ((ArcGISPopupInfo) this.popup.popupInfo)
					.getMediaInfos();
			if (mediaInfos != null) {
				for (PopupMediaInfo mediaInfo : mediaInfos){
					// For example, an image entry whose URL formats to an empty string for the
					// popup's feature type is dropped.
					if (mediaInfo.getValue() instanceof PopupImageMediaValue){
						PopupImageMediaValue value = (PopupImageMediaValue)mediaInfo.getValue(); 
						String sourceURL = valueFormat.formatValue(this.popup.mFeatureType, value.getSourceURL(), null);
						if (sourceURL != null && sourceURL.length()>0){
							mMediaInfos.add(mediaInfo);
						}
					} else {
						mMediaInfos.add(mediaInfo);
					}
				}
				mMediaViewCache = new ArrayList<ArcGISMediaAdapter$MediaView>(
						mMediaInfos.size());
			}
		}
		this.context = context;

		// Convert to pixels
		padding = PopupUtil.convertDpInPixels(context, padding);
	}

	// Views
	// ////////////////////////////////////////

	@Override
	public long getItemId(int position) {
		// Ids are positions, which fits hasStableIds as long as mMediaInfos does not change after
		// construction.
		return position;
	}

	@Override
	public PopupMediaInfo getItem(int position) {
		return mMediaInfos == null ? null : mMediaInfos	.get(position);
	}

	@SuppressWarnings("deprecation")
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// A position at or beyond getCount throws IndexOutOfBoundsException, and a null entry
		// yields a null view.
		PopupMediaInfo mediaInfo = mMediaInfos.get(position);

		if (mediaInfo == null) {
			return null;
		}

		// convertView is ignored

		// Container view
		RelativeLayout.LayoutParams layoutParams;
		RelativeLayout container = new RelativeLayout(context);
		// Media view
		ArcGISMediaAdapter$MediaView mediaView = new ArcGISMediaAdapter$MediaView(context, popup,mediaInfo);
		mediaView.setId(1);
		// Each call builds a new MediaView and starts its load, so asking again for a position
		// fetches the media again.
		mediaView.startLoading();
		
		// Only the first view made for a position is cached. Example: for an empty cache and
		// position 2, the loop adds nulls at 0, 1 and 2, and the set at 2 gives [null, null,
		// view].
		if(position < mMediaViewCache.size() && mMediaViewCache.get(position) != null){
			
			//do nothing
		}else{
			for(int i=mMediaViewCache.size();i<=position;i++){
				mMediaViewCache.add(null);
			}

			mMediaViewCache.set(position, mediaView);
		}

		// The media view and the whole tile use the same columnWidth square, so setColumnWidth
		// affects only tiles built after the call.
		layoutParams = new RelativeLayout.LayoutParams(columnWidth,columnWidth);
		layoutParams.addRule(RelativeLayout.CENTER_IN_PARENT,RelativeLayout.TRUE);
		mediaView.setLayoutParams(layoutParams);
		container.addView(mediaView);

		// Add text
		String text = valueFormat.formatValue(popup.mFeatureType, mediaInfo.getTitle(), null);
		TextView textView = new TextView(context);
		textView.setId(2);
		textView.setSingleLine();
		textView.setText(text);
		textView.setEllipsize(TextUtils.TruncateAt.END);
		textView.setTextColor(Color.WHITE);
		textView.setGravity(Gravity.CENTER);
		textView.setBackgroundColor(Color.argb(180, 100, 100, 100));

		// The title strip is a fifth of the tile: with the default of 300 px it is 60 px tall and
		// pinned to the bottom over the media.
		final int textHeight = columnWidth / 5;
		layoutParams = new RelativeLayout.LayoutParams(
				RelativeLayout.LayoutParams.MATCH_PARENT, textHeight);
		layoutParams.addRule(RelativeLayout.CENTER_HORIZONTAL,
				RelativeLayout.TRUE);
		layoutParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);

		textView.setLayoutParams(layoutParams);
		container.addView(textView);

        // AbsListView params are what the hosting grid reads to size each cell.
        container.setLayoutParams(new AbsListView.LayoutParams(
                columnWidth, columnWidth));

		return container;
	}

	@Override
	public boolean areAllItemsEnabled() {
		return true;
	}

	@Override
	public boolean isEnabled(int position) {
		return true;
	}

	@Override
	public boolean hasStableIds() {
		return true;
	}

	@Override
	public int getCount() {
		return mMediaInfos == null ? 0 : mMediaInfos.size();
	}

	@Override
	public boolean isEmpty() {
		return getCount() == 0;
	}

	@Override
	public int getItemViewType(int position) {
		return 0;
	}

	@Override
	public int getViewTypeCount() {
		return 1;
	}

	/**
	 * Observers are not stored, so the grid is never told about changes to the media list.
	 */
	@Override
	public void registerDataSetObserver(DataSetObserver observer) { /* Nothing */
	}

	@Override
	public void unregisterDataSetObserver(DataSetObserver observer) { /* Nothing */
	}
	// /////////////////////////////////////////////////////////

	/**
	 * Returns the column width in pixels.
	 */
	public int getColumnWidth() {
		return columnWidth;
	}

	/**
	 * Sets the desired column width in pixels.
	 * @param columnWidth the column width in pixels
	 */
	public void setColumnWidth(int columnWidth) {
		this.columnWidth = columnWidth;
	}
}

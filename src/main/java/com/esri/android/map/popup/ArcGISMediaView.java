package com.esri.android.map.popup;

import android.content.Context;

import unnamed.MediaItemClickListener;

/**
 * Displays media info in a grid view.
 */
public class ArcGISMediaView extends ArcGISAbstractMediaView implements PopupEditable, PopupRefreshable {
    public ArcGISMediaAdapter mediaAdapter;

    /**
     * Constructs a media view with the parent's context and popup.
     *
     * @param context the parent context
     * @param popup   the popup
     */
    public ArcGISMediaView(Context context, Popup popup) {
        super(context, popup, "Media");
        mediaAdapter = new ArcGISMediaAdapter(context, this.popup);
        mGrid.setAdapter(mediaAdapter);
        mGrid.setOnItemClickListener(new MediaItemClickListener(this));
        // Hides the view at once when the adapter has no media.
        refresh();
    }


    // Refresh
    // /////////////////////////////////////////////////////////////

    /**
     * Refreshes this popup view.
     */
    @Override
    public void refresh() {
        // Hidden when empty. Only the grid is redrawn otherwise.
        if (mediaAdapter == null || mediaAdapter.getCount() <= 0) {
            setVisibility(GONE);
        }else{
            mGrid.postInvalidate();
        }
    }


    /**
     * Sets the edit mode for the view.
     *
     * @param editing true to be editing; false otherwise
     */
    @Override
    public void setEditMode(boolean editing) {
        // In edit mode the media is hidden. This only applies when there is media.
        if (mediaAdapter != null && mediaAdapter.getCount() > 0)
            this.setVisibility(editing ? GONE : VISIBLE);
    }
    
    public ArcGISMediaAdapter getMediaAdapter() {
        return mediaAdapter;
    }

    /**
     * The grid keeps its own adapter. Only the visibility checks use this one.
     */
    public void setMediaAdapter(ArcGISMediaAdapter mediaAdapter) {
        this.mediaAdapter = mediaAdapter;
        refresh();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Let the super class measure, then pass the adjusted column width
        // on to the adapter
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        if (mediaAdapter != null) {
            // Runs after measuring, so tiles built later get the grid's adjusted width.
            mediaAdapter.setColumnWidth(mAdjustedColumnWidth);
        }
    }

	@Override
	public void setVisibility(int visibility) {
		// VISIBLE is ignored while there is no media, so an empty grid is never shown.
		if(visibility == VISIBLE && (mediaAdapter == null || 
				mediaAdapter.getCount() <= 0)){
			//cannot set
		}else{
			super.setVisibility(visibility);
		}
	}
}

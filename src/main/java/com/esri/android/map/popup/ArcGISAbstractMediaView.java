/*
 * Builds a vertical block of three children: a field-style header label showing the given title, a
 * separator, and a media grid that fills the remaining space. The grid fits as many columns as the
 * width allows and stretches them to share any leftover width. The grid receives this view when it
 * is created. The attachments subclass reads mAdjustedColumnWidth after each measure pass to size
 * its adapter's tiles.
 */
package com.esri.android.map.popup;

import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.TextView;

import unnamed.MediaGridView;

public class ArcGISAbstractMediaView extends LinearLayout {

    protected static final int COLUMN_WIDTH = 150;
	protected static final int VERTICAL_SPACING = 5;

    protected TextView mHeader;
    protected View mSeparator;
    public MediaGridView mGrid;
    public int mNumberOfColumns;
    /**
     * Column width that the attachments subclass hands to its adapter after measuring; nothing in
     * this class assigns it.
     */
    public int mAdjustedColumnWidth;
    
    public Popup popup;
    
    public ArcGISAbstractMediaView(Context context, Popup popup, String title) {
        super(context);
        
        this.setOrientation(VERTICAL);
        this.popup = popup;
        
        // The popup's layout must be an ArcGISLayout, or this cast throws ClassCastException; the
        // style it returns colours both the header and the separator.
        ArcGISPopupStyle style = ((ArcGISLayout) this.popup.getLayout()).getStyle();
        
        this.mHeader = new ArcGISAttributesAdapter$FieldLabelView(this.getContext(), title, style);
        this.addView(this.mHeader);
        
        // A separator view supplied by the style takes the place of the default separator, unless
        // it already has its place elsewhere (it is one view).
        if (style.getCustomFieldSeparator() != null && style.getCustomFieldSeparator().getParent() == null) {
        	this.mSeparator = style.getCustomFieldSeparator();
        } else {
        	this.mSeparator = new ArcGISAttributesAdapter$SeparatorView(this.getContext(), style);
        }
        
        this.addView(this.mSeparator);
                
        this.mGrid = new MediaGridView(this, this.getContext());
        // The 30-pixel top padding leaves a gap under the separator, and turning off clipToPadding
        // below lets grid content draw into that gap.
        this.mGrid.setPadding(0, 30, 0, 0);
        this.mGrid.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT,
                LinearLayout.LayoutParams.FILL_PARENT));
        this.mGrid.setGravity(Gravity.LEFT);
        this.mGrid.setVerticalSpacing(VERTICAL_SPACING);
        this.mGrid.setHorizontalSpacing(VERTICAL_SPACING);
        this.mGrid.setStretchMode(GridView.STRETCH_COLUMN_WIDTH);
        this.mGrid.setNumColumns(GridView.AUTO_FIT);
        this.mGrid.setClipToPadding(false);
        // These params are the ones passed to addView, so they replace those set on the grid above
        // and add centre gravity within this layout.
        LinearLayout.LayoutParams gridViewLayout = new LinearLayout.LayoutParams(android.view.ViewGroup.LayoutParams.FILL_PARENT, android.view.ViewGroup.LayoutParams.FILL_PARENT);
        gridViewLayout.gravity=Gravity.CENTER;
        addView(mGrid,gridViewLayout);
        
    }
    
			
}

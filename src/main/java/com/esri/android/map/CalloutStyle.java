package com.esri.android.map;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.util.AttributeSet;

/**
 * Style for the callout.
 * 
 *  **/
public class CalloutStyle {
	
	/**
	 * The no-argument default is 5, while the XML constructor defaults to 10.
	 */
	private int cornerCurve = 5;

    private int titleTextColor = android.graphics.Color.BLACK;

    private int titleTextSize = 10;

    private int titleTextStyle = Typeface.NORMAL;

    private Typeface titleTextTypeface = Typeface.DEFAULT;

    private int backgroundColor = Color.WHITE;

    /**
     * Applied to the paint after backgroundColor, so it overrides the colour's own alpha.
     */
    private int backgroundAlpha = 255;

    private int frameColor = Color.BLACK;

    /**
     * Holds index 0–7 of the drawn position. Floating is kept in a separate flag, so the last
     * index stays the starting point for re-anchoring.
     */
    private int anchor = Callout.ANCHOR_POSITION_LOWER_MIDDLE;

    /**
     * Limits the content area; the drawn frame may be up to 2 × cornerCurve wider, plus the tail.
     */
    private int maxWidth = 300;

    private int maxHeight = 150;

    private boolean floating = false;
    
    /** 
     * Constructs a new CalloutStyle with default values.
     * **/    
    public CalloutStyle() {

	}

	/**
	 * Constructs a new CalloutStyle with given attributes.
	 */
	public CalloutStyle(Context context, AttributeSet attributeSet) {
		// Each attribute falls back to its default value when missing
		this.maxWidth = attributeSet.getAttributeIntValue(null, "maxWidth", 300);
		// Like maxWidth above, every attribute is read with a null namespace, so it must be
		// written without a namespace prefix.
		this.maxHeight = attributeSet.getAttributeIntValue(null, "maxHeight", 150);
		this.backgroundColor = readColor(context, attributeSet, "backgroundColor", Color.WHITE);
		this.backgroundAlpha = attributeSet.getAttributeIntValue(null, "backgroundAlpha", 255);
		this.frameColor = readColor(context, attributeSet, "frameColor", Color.BLACK);
		this.titleTextColor = readColor(context, attributeSet, "titleTextColor", Color.BLACK);
		this.titleTextSize = attributeSet.getAttributeIntValue(null, "titleTextSize", 10);
		this.titleTextStyle = attributeSet.getAttributeIntValue(null, "titleTextStyle", Typeface.NORMAL);
		this.titleTextTypeface = Typeface.create(attributeSet.getAttributeValue(null, "titleTextTypeface"),Typeface.NORMAL);
		// Clamped to 40 only here; setCornerCurve accepts any value.
		this.cornerCurve = attributeSet.getAttributeIntValue(null, "cornerCurve", 10);
		this.cornerCurve = this.cornerCurve > 40 ? 40 : this.cornerCurve; 
		// This goes through setAnchor, so a value of 8 turns on floating while the index stays at
		// the default 5.
		this.setAnchor(attributeSet.getAttributeIntValue(null, "anchor",
				Callout.ANCHOR_POSITION_LOWER_MIDDLE));
	}
	
	// If we have a resource id, return resource's color; otherwise, return
	// the int value of the attribute.
	private static int readColor(Context context, AttributeSet set,
			String attribute, int defValue) {
		// -1 comes back when the attribute is absent or is not a resource reference; then the
		// literal value, or defValue, is used.
		int id = set.getAttributeResourceValue(null, attribute, -1);
		if (id >= 0) {
			return context.getResources().getColor(id);
		}
		return set.getAttributeIntValue(null, attribute, defValue);
	}

	/**
     * Gets a callout style's corner curve for the callout border's radius in pixels. Default value is 5.
     * @return the callout's corner curve radius in pixels 
     * **/
    public int getCornerCurve() {
		return this.cornerCurve;
	}
    
    /**
     * Sets a callout style's corner curve for the callout border's radius in pixels.
     * @param cornerCurve the corner curve radius in pixels
     * **/
    public void setCornerCurve(int cornerCurve) {
		// Not clamped, unlike the value read by the XML constructor.
		this.cornerCurve = cornerCurve;
	}
    
    /**
     * Gets a callout style's title text color as an int.
     * @return the callout style's title text color as an int
     * **/
    public int getTitleTextColor() {
        return titleTextColor;
    }
    
    /**
     * Sets a callout style's title text color as an int.
     * 
     * The following are valid hex colors as int examples:<br> 
     *  -65536 is red<br> 
     *  -16777216 is black<br> 
     *  -16776961 is blue<br> 
     *  -1 is white<br> 
     * 
     * @param color the title text color as an int
     * **/
    public void setTitleTextColor(int color) {
        this.titleTextColor = color;
    }

    /**
     * Gets a callout style's text size in pixels.
     * @return the callout style's text size in pixels
     * **/
    public int getTitleTextSize() {
        return titleTextSize;
    }
    
    /**
     * Sets a callout style's text size in pixels.
     * @param size the text size in pixels
     * **/
    public void setTitleTextSize(int size) { 
        this.titleTextSize = size;
    }

    /**
     * 
     * Gets a callout style's title text style.
     * 
     * @return the callout style's title text style, such as {@link Typeface#NORMAL}
     * or {@link Typeface#BOLD}
     * @see Typeface
     **/
    public int getTitleTextStyle() {
        return titleTextStyle;
    }

    /**
     * Sets a callout style's title text style.
     * 
     * @param style the title text style
     * @see Typeface
     * **/
    public void setTitleTextStyle(int style) {
        this.titleTextStyle = style;
    }

    /**
     * Gets a callout style's {@link Typeface}.
     * @return the callout style's {@link Typeface}
     * @see Typeface
     * **/
    public Typeface getTitleTextTypeFace() {
        return this.titleTextTypeface;
    }
    
    /**
     * Sets a callout style's {@link Typeface}.
     * @param typeFace the {@link Typeface}
     * @see Typeface
     * **/
    public void setTitleTextTypeFace(Typeface typeFace) {
        this.titleTextTypeface = typeFace;
    }

    /**
     * Gets the hex value as an int of a callout style's background color. 
     * @return the hex value as an int of the callout style's background color
     * **/
    public int getBackgroundColor() {
        return backgroundColor;
    }

    /**
     * Sets the hex value as an int of a callout style's background color.
     * 
     * The following are examples of valid hex colors as int:<br> 
     * -65536 is red<br> 
     * -16777216 is black<br> 
     * -16776961 is blue<br> 
     * -1 is white<br>
     * 
     * @param color the hex value of the callout style's background color as an int
     * **/
    public void setBackgroundColor(int color) {
        backgroundColor = color;
    }

    /**
     * Gets a callout style's background transparency.
     * @return the callout style's background transparency
     * **/
    public int getBackgroundAlpha() {
        return backgroundAlpha;
    }

    /**
     * Sets a callout style's background alpha where fully opque is 255 and fully transparent is 0.
     * 
     * @param alpha 0-255. For example, 255 is fully opaque and 0 is fully transparent.
     * **/
    public void setBackgroundAlpha(int alpha) {
        backgroundAlpha = alpha;
    }

    /**
     * Gets a callout style's frame color.
     * 
     * @return A callout style's frame color as an int. For example, -65536 is red, -16777216 is black, 
     * -16776961 is blue, and -1 is white.
     * **/
    public int getFrameColor() {
        return frameColor;
    }

    /**
     * Sets a callout style's frame color.
     * 
     * @param color the frame color as an int
     * **/
    public void setFrameColor(int color) {
        this.frameColor = color;
    }

    /**
     * Returns the position of callout style's callout's anchor point on the map.
     * 
     * @return Callout.ANCHOR_POSITION_UPPER_LEFT_CORNER, Callout.ANCHOR_POSITION_UPPER_MIDDLE, 
     * Callout.ANCHOR_POSITION_UPPER_RIGHT_CORNER, Callout.ANCHOR_POSITION_RIGHT_MIDDLE, 
     * Callout.ANCHOR_POSITION_LOWER_RIGHT_CORNER, Callout.ANCHOR_POSITION_LOWER_MIDDLE,
     * Callout.ANCHOR_POSITION_LOWER_LEFT_CORNER, Callout.ANCHOR_POSITION_LEFT_MIDDLE, 
     * or Callout.ANCHOR_POSITION_FLOATING 
     * **/
    public int getAnchor() {
        // While floating this reports 8, never the index actually drawn; getAnchorIndex returns
        // that.
        if (this.floating) {
            return Callout.ANCHOR_POSITION_FLOATING;
        } else {
            return anchor;
        }
    }

    final int getAnchorIndex() {
        return anchor;
    }

    /**
     * Sets the position of the callout's anchor point on the map. Default anchor position is Callout.ANCHOR_POSITION_LOWER_MIDDLE.
     * @param anchor Callout.ANCHOR_POSITION_UPPER_LEFT_CORNER, Callout.ANCHOR_POSITION_UPPER_MIDDLE, 
     * Callout.ANCHOR_POSITION_UPPER_RIGHT_CORNER, Callout.ANCHOR_POSITION_RIGHT_MIDDLE, 
     * Callout.ANCHOR_POSITION_LOWER_RIGHT_CORNER, Callout.ANCHOR_POSITION_LOWER_MIDDLE,
     * Callout.ANCHOR_POSITION_LOWER_LEFT_CORNER, Callout.ANCHOR_POSITION_LEFT_MIDDLE, 
     * or Callout.ANCHOR_POSITION_FLOATING 
     * **/
    public void setAnchor(int anchor) {
        // Returns early only when nothing would change. Setting the current index again while
        // floating falls through and clears floating.
        if ((this.anchor == anchor) && ((anchor == Callout.ANCHOR_POSITION_FLOATING) || (!this.floating))) {
            return;
        }
        // 8 only sets the flag and keeps the current index as the starting position for floating.
        if (anchor == Callout.ANCHOR_POSITION_FLOATING) {
            this.floating = true;
        } else {
            this.floating = false;
            this.anchor = anchor;
        }
    }

    final void setAnchorIndex(int anchor) {
        // Changes the drawn position but not the floating flag, so a re-anchored floating callout
        // stays floating.
        this.anchor = anchor;
    }

    /**
     * Gets a callout style's maximum width in pixels. By default the maximum width is 300 pixels.
     * @return the callout style's maximum width
     * **/
    public int getMaxWidth() {
        return maxWidth;
    }
    
    /**
     * Sets a callout style's maximum width in pixels.
     * @param maxWidth the maximum width in pixels
     * **/
    public void setMaxWidth(int maxWidth) {
        this.maxWidth = maxWidth;
    }

    /**
     * Gets a callout style's maximum height in pixels. By default the maximum height is 150 pixels.
     * @return the callout style's maximum height
     * **/
    public int getMaxHeight() {
        return maxHeight;
    }

    /**
     * Sets a callout style's maximum height in pixels.
     * @param maxHeight the maximum height in pixels
     * **/
    public void setMaxHeight(int maxHeight) {
        this.maxHeight = maxHeight;
    }
	
}

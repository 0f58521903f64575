package com.esri.android.map;

import android.view.View;

import com.esri.core.geometry.Point;

/**
 * A callout that can be positioned on a {@link MapView} and filled with any
 * custom View. The look of the Callout can be customized by changing its
 * {@link CalloutStyle}.
 * 
 * */
public class Callout {

	/**
	 * The upper left corner anchor positions the callout relative to its
	 * upper-left corner.
	 */
	public static final int ANCHOR_POSITION_UPPER_LEFT_CORNER = 0;
	/**
	 * The upper middle anchor positions the callout relative to the middle of
	 * its top.
	 */
	public static final int ANCHOR_POSITION_UPPER_MIDDLE = 1;
	/**
	 * The upper right corner anchor positions the callout relative to its
	 * upper-right corner.
	 */
	public static final int ANCHOR_POSITION_UPPER_RIGHT_CORNER = 2;
	/**
	 * The right middle anchor positions the callout relative to the middle of
	 * its right side.
	 */
	public static final int ANCHOR_POSITION_RIGHT_MIDDLE = 3;
	/**
	 * The lower right corner anchor positions the callout relative to its
	 * lower-right corner.
	 */
	public static final int ANCHOR_POSITION_LOWER_RIGHT_CORNER = 4;
	/**
	 * The lower middle anchor positions the callout relative to the middle of
	 * its bottom.
	 */
	public static final int ANCHOR_POSITION_LOWER_MIDDLE = 5;
	/**
	 * The lower left corner anchor positions the callout relative to its
	 * lower-left corner.
	 */
	public static final int ANCHOR_POSITION_LOWER_LEFT_CORNER = 6;
	/**
	 * The left middle anchor positions the callout relative to the middle of
	 * its left side.
	 */
	public static final int ANCHOR_POSITION_LEFT_MIDDLE = 7;
	/**
	 * The floating anchor lets the callout change its anchor position so that
	 * it stays within the screen.
	 */
	public static final int ANCHOR_POSITION_FLOATING = 8;

    /**
     * Every call below is forwarded to this view, which holds the position, content, offset and
     * style.
     */
    public Callout$CalloutInner inner;
    
    /**
     * Constructs a new callout.
     * 
     * **/
    public Callout(MapView mapView) {
        // The callout starts hidden; nothing appears until a show method is given a position.
        this.inner = new Callout$CalloutInner(this, mapView);
    }

    /**
     * 
     * Gets a callout's Point coordinates.
     * 
     * @return Point coordinates corresponding to the tail of the callout.
     */
    public Point getCoordinates() {
        // Call only after a position has been set by show, move or setCoordinates; before that
        // there is no position to return.
        return this.inner.getCoordinates();
    }

    /**
     * Gets a callout's maximum width.
     * 
     * @return The callout's maximum width.
     * **/
    public int getMaxWidth() {
        return this.inner.style.getMaxWidth();
    }

    /**
     * Gets a callout's maximum height.
     * 
     * @return The callout's maximum height.
     * **/
    public int getMaxHeight() {
        return this.inner.style.getMaxHeight();
    }

    /**
     * Gets a callout's offset. Offsets by default are set to (0,0).
     * 
     * @return The callout's offset.
     * **/
    public int[] getOffset() {
        // A new array is built on each call, so changing it does not move the callout.
        return this.inner.getOffset();
    }

    /**
     * Gets the callout's style.
     * 
     * @return The callout's style.
     * **/
    public CalloutStyle getStyle() {
        // The live style object is returned, so edits to it apply to this callout, but they appear
        // only after refresh() or another layout.
        return this.inner.getStyle();
    }

    /**
     * Sets the callout's offset. The x and y offsets are in pixels.
     * 
     * @param x the horizontal offset in pixels
     * @param y the vertical offset in pixels
     * **/
    public void setOffset(int x, int y) {
        // The offset is subtracted from the anchored position, so positive values move the callout
        // left and up. For example, offset (10, 5) puts the tail 10 px left of and 5 px above the
        // map point.
        this.inner.setOffset(x, y);
    }

    /**
     * Sets the callout's maximum width. By default maximum width is set to 300
     * pixels.
     * 
     * @param width the maximum width in pixels
     * **/
    public void setMaxWidth(int width) {
        // This writes into the current style object, so a later setStyle replaces it and the width
        // reverts to that style's value. It takes effect at the next layout; no refresh is
        // requested.
        this.inner.style.setMaxWidth(width);
    }

    /**
     * Sets the callout's maximum height. By default maximum height is set to
     * 150 pixels.
     * 
     * @param height the maximum height in pixels
     * **/
    public void setMaxHeight(int height) {
        this.inner.style.setMaxHeight(height);
    }

    /**
     * Displays the Callout at its current geographic position.
     * 
     * If no content is specified, an empty callout is displayed. To move the
     * Callout to a new geographic position use {@link #show(Point, View)} or
     * {@link #animatedShow(Point, View)}.
     */
    public void show() {
        // Uses the position from the last call that set one. If none has been set, nothing
        // happens.
        this.inner.show();
    }

    /**
     * Displays the Callout at a given geographic position.
     * 
     * The content of the callout does not change.
     * 
     * @param geoPos
     *            the new geographic position of the Callout.
     */
    public void show(Point geoPos) {
        // A null position is ignored and the callout stays as it was.
        this.inner.show(geoPos);
    }

    /**
     * Displays the Callout at a given geographic position with some custom
     * content.
     * 
     * @param geoPos
     *            the new geographic position of the Callout.
     * @param content
     *            the new content for the Callout.
     */
    public void show(Point geoPos, View content) {
        this.inner.show(geoPos, content);
    }

    /**
     * Displays the Callout at a given geographic position with some custom
     * content and some animation.
     * 
     * @param geoPos
     *            the new geographic position of the Callout.
     * @param content
     *            the new content for the Callout.
     * @see #show(Point, View)
     */
    public void animatedShow(Point geoPos, View content) {
        // Shows nothing at all, not even without animation, while the map is not loaded or the
        // point has no usable screen position.
        this.inner.animatedShow(geoPos, content);
    }

    /**
     * Hides the Callout on the map view. If the callout is not currently
     * showing, it will not be affected.
     */
    public void hide() {
        this.inner.hide();
    }

    /**
     * Hides the Callout on the map view providing some animation. If the
     * callout is not currently showing, it will not be affected.
     * 
     * @see #hide()
     */
    public void animatedHide() {
        // Unlike hide(), this does nothing while the map is not loaded.
        this.inner.animatedHide();
    }

    /**
     * Moves the Callout to a new geographic position.
     * 
     * The content of the Callout does not change.
     * 
     * @param geoPos
     *            The new geographic position of the callout.
     *            
     * @see #show(Point)
     */
    public void move(Point geoPos) {
        // The current visibility is kept, so a hidden callout stays hidden at the new position.
        this.inner.moveTo(geoPos);
    }

    /**
     * Sets a Callout's style from an XML resource containing a
     * calloutViewStyle element. Passing -1 restores the default style.
     * 
     * @param layoutResID
     *            the resource ID of the XML resource.
     *            
     */
    public void setStyle(int layoutResID) {
        this.inner.setStyle(layoutResID);
    }

    /**
     * Sets a callout's style from a CalloutStyle instance.
     * 
     * @param style
     *            the CalloutStyle object that specifies the callout's style.
     * @see #getStyle()
     * @see CalloutStyle
     */
    public void setStyle(CalloutStyle style) {
        this.inner.setStyle(style);
    }

    /**
     * Sets a callout's geographic position. The callout will move to the new
     * geographic position.
     * 
     * @param geoPos
     *            The callout's new geographic position.
     **/
    public void setCoordinates(Point geoPos) {
        // Stores the position and its screen projection but requests no redraw; move(Point) does
        // both.
        this.inner.setCoordinates(geoPos);
    }

    /**
     * Sets the content view of the callout.
     * 
     * @param content
     *            to place in the callout.
     **/
    public void setContent(View content) {
        // The view is passed on in a posted message rather than added here, so it appears only
        // after that message is handled.
        this.inner.setContent(content);
    }

    /**
     * Verifies if the Callout is currently showing.
     * 
     * @return a boolean indicating if the callout is showing.
     * **/
    public boolean isShowing() {
        // True only while this view and all its ancestors are visible and attached, as
        // View.isShown() defines it.
        return this.inner.isShowing();
    }

    /**
        Refreshes the Callout's contents and position.
     */
    public void refresh() {
        // Posts a message instead of redrawing directly, so the update happens later.
        this.inner.refresh();
    }
}

/*
 * A map callout drawn as a FrameLayout. It builds a rounded outline with a tail at the chosen
 * anchor and positions itself so the tail tip lands on the screen point of a geographic
 * coordinate. setCoordinates converts that coordinate through MapView. onMeasure calls buildFrame,
 * which sets tailPoint, frameBounds and the container's tail fields; onLayout then shifts the view
 * by screenPoint minus tailPoint minus offset. For a floating style, keepInScreen tests the
 * frame's rectangle around the anchor against the map size and flips the anchor index. Content
 * changes and refreshes are posted as messages to two handlers, and Callout reads and writes the
 * shared style directly.
 */
package com.esri.android.map;

import static com.esri.android.map.Callout.*;

import android.content.res.XmlResourceParser;
import android.graphics.Canvas;
import android.graphics.Path;
import android.graphics.PointF;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.drawable.shapes.PathShape;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.util.Xml;
import android.view.View;
import android.view.animation.ScaleAnimation;
import android.widget.FrameLayout;

import com.esri.core.geometry.Point;

import java.io.IOException;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

import unnamed.CalloutContainer;
import unnamed.CalloutContentHandler;
import unnamed.CalloutFrameDrawable;
import unnamed.CalloutHideAnimationListener;
import unnamed.CalloutRefreshCallback;

public class Callout$CalloutInner extends FrameLayout
{
  /**
   * Holds the title and content frame; buildFrame stores the tail's size for the current anchor in
   * its tail fields.
   */
  private CalloutContainer container;
  /**
   * Pixel shift subtracted from the anchor position in onLayout; (0,0) until setOffset is called.
   */
  private Point offset;
  /**
   * Tail tip in frame coordinates, recomputed by every buildFrame; onLayout lines this point up
   * with screenPoint.
   */
  PointF tailPoint;
  /**
   * Stroke width of the outline; buildFrame also grows frameBounds outward by this amount on every
   * side.
   */
  public int borderWidth;
  /**
   * Null until the first buildFrame, then reset and reused on each rebuild.
   */
  public Path frame;
  RectF frameBounds;
  public String title;
  View content;
  CalloutStyle style;
  /**
   * Geographic position, stored as a copy by setCoordinates; null until a position is given.
   */
  Point coordinates;
  /**
   * Screen position of coordinates; onLayout and draw retry the conversion while this is null and
   * the map is loaded.
   */
  Point screenPoint;
  MapView mapView;
  final Handler contentHandler;
  Handler refreshHandler;
  final Callout owner;

  Callout$CalloutInner(Callout callout, MapView mapView)
  {
    super(mapView.getContext());

    this.offset = new Point(0.0D, 0.0D);
    this.tailPoint = new PointF(0.0F, 0.0F);
    this.borderWidth = 1;
    this.frameBounds = new RectF();
    this.title = null;
    this.content = null;
    this.style = new CalloutStyle();
    this.contentHandler = new CalloutContentHandler(this);
    this.refreshHandler = new Handler(new CalloutRefreshCallback(this));

    this.owner = callout;
    this.mapView = mapView;
    // ViewGroups skip their own draw by default; clearing that flag lets the overridden draw run.
    setWillNotDraw(false);

    this.container = new CalloutContainer(this, mapView.getContext());
    // Twice the corner curve leaves room for both rounded corners; with the default curve of 5
    // this is 10 px. It uses the style present at construction.
    this.container.setMinimumHeight(2 * this.style.getCornerCurve());
    this.container.setMinimumWidth(2 * this.style.getCornerCurve());

    addView(this.container);
    // Starts hidden; only the show methods make it visible.
    setVisibility(GONE);
  }

  // Builds the outline of the callout with its tail at the anchor position.
  private void buildFrame()
  {
    // How far a corner tail reaches beyond both edges; middle tails are a fixed 20 px long
    // instead.
    final float cornerSize = 10.0F;

    if (this.frame == null)
      this.frame = new Path();
    else {
      this.frame.reset();
    }
    // One corner curve on each side matches the padding onMeasure puts around the content frame.
    int width = 2 * this.style.getCornerCurve();
    int height = 2 * this.style.getCornerCurve();

    if (this.content != null)
    {
      // An unmeasured content view counts as 20 px so the frame never collapses. With cornerCurve
      // 5 and maxWidth 300, content 200 px wide gives width 210, and content 400 px wide gives
      // 310. A shown title sits above the content: it adds its height and may widen the frame.
      int contentWidth = Math.max(this.container.getTitleWidth(), this.content.getMeasuredWidth() == 0 ? 20 : this.content.getMeasuredWidth());
      width += contentWidth;
      // The cap adds the corners back, so a capped frame is maxWidth plus two corner curves wide,
      // e.g. 310 with the defaults.
      if (width > this.style.getMaxWidth()) {
        width = this.style.getMaxWidth() + 2 * this.style.getCornerCurve();
      }

      int contentHeight = this.container.getTitleHeight() + (this.content.getMeasuredHeight() == 0 ? 20 : this.content.getMeasuredHeight());
      height += contentHeight;
      // With maxHeight 150 and cornerCurve 5, content 200 px tall and no title gives 210, which is
      // capped to 160.
      if (height > this.style.getMaxHeight())
        height = this.style.getMaxHeight() + 2 * this.style.getCornerCurve();
    }
    else {
      // With no content, a 20 px placeholder keeps the frame from collapsing, widened to the title
      // if that is larger.
      width += Math.max(20, this.container.getTitleWidth());
      height += 20 + this.container.getTitleHeight();
    }

    // Start and end points of the rounded corners, clockwise from the left edge.
    PointF[] points = { new PointF(0.0F, this.style.getCornerCurve()), new PointF(this.style.getCornerCurve(), 0.0F), new PointF(width - this.style.getCornerCurve(), 0.0F), 
      new PointF(width, this.style.getCornerCurve()), new PointF(width, height - this.style.getCornerCurve()), new PointF(width - this.style.getCornerCurve(), height), 
      new PointF(this.style.getCornerCurve(), height), new PointF(0.0F, height - this.style.getCornerCurve()) };
    // The path starts at the lower end of the upper-left corner, (0, cornerCurve).
    this.frame.moveTo(points[0].x, points[0].y);
    // Each index draws the segment from point i to point i+1. When i equals the anchor index, a
    // tail replaces that segment: a diagonal spike in place of a corner arc for even anchors, or a
    // 20 px wide triangle in the middle of a straight edge for odd ones. Index 7 draws nothing
    // unless it is the anchor, because close() supplies the left edge. An anchor index of 8
    // matches no index, so no tail is drawn.
    for (int index = 0; index < points.length; index++) {
      if (index == this.style.getAnchorIndex()) {
        float halfHeight = height / 2.0F;
        float halfWidth = width / 2.0F;
        switch (this.style.getAnchorIndex()) {
        // Each case sets tailPoint, the tip offset by the border so the stroked tip sits on the
        // anchor, and records the tail size on the container.
        case ANCHOR_POSITION_UPPER_LEFT_CORNER:
          this.frame.lineTo(-cornerSize, -cornerSize);
          this.frame.lineTo(points[1].x, points[1].y);
          this.tailPoint = new PointF(0.0F, 0.0F);
          this.container.tailTop = 10;
          this.container.tailLeft = 10;
          this.container.tailHeight = 10;
          this.container.tailWidth = 10;
          break;
        case ANCHOR_POSITION_UPPER_MIDDLE:
          this.frame.lineTo(halfWidth - 10.0F, 0.0F);
          this.frame.lineTo(halfWidth, -20.0F);
          this.frame.lineTo(halfWidth + 10.0F, 0.0F);
          this.frame.lineTo(points[2].x, points[2].y);
          this.tailPoint = new PointF(halfWidth + this.borderWidth, 0.0F);
          this.container.tailTop = 20;
          this.container.tailLeft = 0;
          this.container.tailHeight = 20;
          this.container.tailWidth = 0;
          break;
        case ANCHOR_POSITION_UPPER_RIGHT_CORNER:
          this.frame.lineTo(width + cornerSize, -cornerSize);
          this.frame.lineTo(points[3].x, points[3].y);
          this.tailPoint = new PointF(width + cornerSize + (this.borderWidth * 2), 0.0F);
          this.container.tailLeft = 0;
          this.container.tailTop = 10;
          this.container.tailHeight = 10;
          this.container.tailWidth = 10;
          break;
        case ANCHOR_POSITION_RIGHT_MIDDLE:
          this.frame.lineTo(width, halfHeight - cornerSize);
          this.frame.lineTo(width + 20, halfHeight);
          this.frame.lineTo(width, halfHeight + cornerSize);
          this.frame.lineTo(points[4].x, points[4].y);
          this.tailPoint = new PointF(width + 20 + (this.borderWidth * 2), halfHeight + this.borderWidth);
          this.container.tailTop = 0;
          this.container.tailLeft = 0;
          this.container.tailHeight = 0;
          this.container.tailWidth = 20;
          break;
        case ANCHOR_POSITION_LOWER_RIGHT_CORNER:
          this.frame.lineTo(width + cornerSize, height + cornerSize);
          this.frame.lineTo(points[5].x, points[5].y);
          this.tailPoint = new PointF(width + cornerSize + (this.borderWidth * 2), height + cornerSize + (this.borderWidth * 2));
          this.container.tailTop = 0;
          this.container.tailLeft = 0;
          this.container.tailHeight = 10;
          this.container.tailWidth = 10;
          break;
        case ANCHOR_POSITION_LOWER_MIDDLE:
          this.frame.lineTo(halfWidth + cornerSize, height);
          this.frame.lineTo(halfWidth, height + 20);
          this.frame.lineTo(halfWidth - cornerSize, height);
          this.frame.lineTo(points[6].x, points[6].y);
          this.tailPoint = new PointF(halfWidth + this.borderWidth, height + 20 + (this.borderWidth * 2));
          this.container.tailTop = 0;
          this.container.tailLeft = 0;
          this.container.tailHeight = 20;
          this.container.tailWidth = 0;
          break;
        case ANCHOR_POSITION_LOWER_LEFT_CORNER:
          this.frame.lineTo(-cornerSize, height + cornerSize);
          this.frame.lineTo(points[7].x, points[7].y);
          this.tailPoint = new PointF(0.0F, height + cornerSize + (this.borderWidth * 2));
          this.container.tailTop = 0;
          this.container.tailLeft = 10;
          this.container.tailHeight = 10;
          this.container.tailWidth = 10;
          break;
        case ANCHOR_POSITION_LEFT_MIDDLE:
          this.frame.lineTo(0.0F, halfHeight + cornerSize);
          this.frame.lineTo(-20.0F, halfHeight);
          this.frame.lineTo(0.0F, halfHeight - cornerSize);
          this.frame.lineTo(points[0].x, points[0].y);
          this.tailPoint = new PointF(0.0F, halfHeight + this.borderWidth);
          this.container.tailTop = 0;
          this.container.tailLeft = 20;
          this.container.tailHeight = 0;
          this.container.tailWidth = 20;
          break;
        default:
          break;
        }
      }
      else if (index < points.length - 1)
      {
        // Odd indices are followed by a straight edge, even ones by a rounded corner.
        if (index % 2 != 0) {
          this.frame.lineTo(points[(index + 1)].x, points[(index + 1)].y);
        } else {
          // The two corner points bound one quadrant of a circle of radius cornerCurve. Each case
          // doubles that box away from the corner to get the full circle's box, and the 90 degree
          // sweep draws the quarter between the points. For index 0 with curve 5, the points (0,5)
          // and (5,0) give the oval (0,0,10,10), swept from -180 (left) to -90 (top).
          float minY = Math.min(points[index].y, points[(index + 1)].y);
          float maxY = Math.max(points[index].y, points[(index + 1)].y);
          float minX = Math.min(points[index].x, points[(index + 1)].x);
          float maxX = Math.max(points[index].x, points[(index + 1)].x);
          float startAngle = 0.0F;
          switch (index) {
          case 0:
            startAngle = -180.0F;
            maxX += maxX - minX;
            maxY += maxY - minY; break;
          case 2:
            startAngle = -90.0F;
            minX -= maxX - minX;
            maxY += maxY - minY; break;
          case 4:
            startAngle = 0.0F;
            minX -= maxX - minX;
            minY -= maxY - minY; break;
          case 6:
            startAngle = 90.0F;
            maxX += maxX - minX;
            minY -= maxY - minY; break;
          default:
            break;
          }
          this.frame.arcTo(new RectF(minX, minY, maxX, maxY), startAngle, 90.0F);
        }
      }
    }
    // Closing joins the last point back to (0, cornerCurve), which draws the left edge whenever
    // the left-middle tail is not present.
    this.frame.close();
    // The exact bounds are taken and then grown by borderWidth, so half the stroke on each side is
    // not clipped.
    this.frame.computeBounds(this.frameBounds, true);
    this.frameBounds.inset(-this.borderWidth, -this.borderWidth);

    // The shape's standard size is the grown bounds, so the drawable scales the path against the
    // stroked size.
    PathShape shape = new PathShape(this.frame, this.frameBounds.width(), this.frameBounds.height());
    CalloutFrameDrawable backgroundDrawable = new CalloutFrameDrawable(this, shape);
    backgroundDrawable.getPaint().setColor(this.style.getBackgroundColor());
    // Alpha is set after the color because setColor also sets alpha from the color value; the
    // style's alpha wins.
    backgroundDrawable.getPaint().setAlpha(this.style.getBackgroundAlpha());
    backgroundDrawable.getPaint().setStrokeWidth(this.borderWidth);
    backgroundDrawable.setFrameColor(this.style.getFrameColor());
    this.container.setBackgroundDrawable(backgroundDrawable);
  }

  @Override
  protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec)
  {
    // super.onMeasure measures the children first, so buildFrame reads fresh measured content
    // sizes.
    super.onMeasure(widthMeasureSpec, heightMeasureSpec);

    int cornerCurve = this.style.getCornerCurve();
    this.container.contentFrame.setPadding(cornerCurve, cornerCurve, cornerCurve, cornerCurve);

    buildFrame();
    // A zero-size frame falls back to the style's maximum sizes.
    int height = (int)(this.frameBounds.height() == 0.0F ? this.style.getMaxHeight() : this.frameBounds.height());
    int width = (int)(this.frameBounds.width() == 0.0F ? this.style.getMaxWidth() : this.frameBounds.width());
    this.container.setFrameSize(width, height);
  }

  // For a floating callout, moves the anchor so the callout stays on the screen.
  // Returns whether the anchor was changed.
  final boolean keepInScreen()
  {
    boolean changed = false;
    // Runs only for a floating style with a known screen point on a loaded map; any other case
    // returns false.
    if ((this.mapView.isLoaded()) && (this.screenPoint != null) && (this.style.getAnchor() == ANCHOR_POSITION_FLOATING)) {
      // Builds the frame when no measure pass has run yet, so frameBounds has a size.
      if (this.frame == null) {
        buildFrame();
      }

      // The rectangle the frame covers relative to the anchor point. For lower middle with 212 x
      // 182 bounds it is (-106, -182, 106, 0); at x = 10 its left edge is -96, so the anchor flips
      // to the left.
      Rect r = new Rect();
      switch (this.style.getAnchorIndex()) {
      case ANCHOR_POSITION_UPPER_LEFT_CORNER:
        r = new Rect(0, 0, (int)this.frameBounds.width(), (int)this.frameBounds.height()); break;
      case ANCHOR_POSITION_UPPER_MIDDLE:
        r = new Rect(-((int)this.frameBounds.width()) / 2, 0, (int)this.frameBounds.width() / 2, (int)this.frameBounds.height()); break;
      case ANCHOR_POSITION_UPPER_RIGHT_CORNER:
        r = new Rect(-((int)this.frameBounds.width()), 0, 0, (int)this.frameBounds.height()); break;
      case ANCHOR_POSITION_RIGHT_MIDDLE:
        r = new Rect(-((int)this.frameBounds.width()), -((int)this.frameBounds.height()) / 2, 0, (int)(this.frameBounds.height() / 2.0F)); break;
      case ANCHOR_POSITION_LOWER_RIGHT_CORNER:
        r = new Rect(-((int)this.frameBounds.width()), (int)-this.frameBounds.height(), 0, 0); break;
      case ANCHOR_POSITION_LOWER_MIDDLE:
        r = new Rect(-((int)this.frameBounds.width()) / 2, (int)-this.frameBounds.height(), (int)this.frameBounds.width() / 2, 0); break;
      case ANCHOR_POSITION_LOWER_LEFT_CORNER:
        r = new Rect(0, (int)-this.frameBounds.height(), (int)this.frameBounds.width(), 0); break;
      case ANCHOR_POSITION_LEFT_MIDDLE:
        r = new Rect(0, -((int)this.frameBounds.height()) / 2, (int)this.frameBounds.width(), (int)(this.frameBounds.height() / 2.0F)); break;
      default:
        break;
      }
      // Horizontal overflow is checked first and vertical second, both using the rectangle for the
      // anchor as it was on entry. Each flip moves the anchor one step only.
      if (this.screenPoint.getX() + r.right > this.mapView.width) {
        changed = flipAnchor(3);
      } else if (this.screenPoint.getX() + r.left < 0.0D) {
        changed = flipAnchor(2);
      }
      if (this.screenPoint.getY() + r.bottom > this.mapView.height) {
        changed = flipAnchor(0);
      } else if (this.screenPoint.getY() + r.top < 0.0D) {
        changed = flipAnchor(1);
      }
      // show() relies on this: it refreshes only when no flip took place, so each path posts a
      // single refresh.
      if (changed) {
        refresh();
      }
    }
    return changed;
  }

  // side: 0 = past the bottom, 1 = past the top, 2 = past the left, 3 = past the right edge
  private boolean flipAnchor(int side) {
    // The inner defaults clear the flag for anchors that already face away from the crossed edge.
    // For example, past the bottom leaves lower anchors unchanged.
    boolean changed = true;
    switch (side)
    {
    case 0:
      switch (this.style.getAnchorIndex()) {
      case ANCHOR_POSITION_UPPER_LEFT_CORNER:
        this.style.setAnchorIndex(ANCHOR_POSITION_LEFT_MIDDLE);
        break;
      case ANCHOR_POSITION_UPPER_MIDDLE:
        this.style.setAnchorIndex(ANCHOR_POSITION_LOWER_MIDDLE);
        break;
      case ANCHOR_POSITION_UPPER_RIGHT_CORNER:
        this.style.setAnchorIndex(ANCHOR_POSITION_RIGHT_MIDDLE);
        break;
      case ANCHOR_POSITION_RIGHT_MIDDLE:
        this.style.setAnchorIndex(ANCHOR_POSITION_LOWER_RIGHT_CORNER);
        break;
      case ANCHOR_POSITION_LEFT_MIDDLE:
        this.style.setAnchorIndex(ANCHOR_POSITION_LOWER_LEFT_CORNER);
        break;
      default:
        changed = false;
        break;
      }
      break;
    case 1:
      switch (this.style.getAnchorIndex()) {
      case ANCHOR_POSITION_RIGHT_MIDDLE:
        this.style.setAnchorIndex(ANCHOR_POSITION_UPPER_RIGHT_CORNER);
        break;
      case ANCHOR_POSITION_LOWER_RIGHT_CORNER:
        this.style.setAnchorIndex(ANCHOR_POSITION_RIGHT_MIDDLE);
        break;
      case ANCHOR_POSITION_LOWER_MIDDLE:
        this.style.setAnchorIndex(ANCHOR_POSITION_UPPER_MIDDLE);
        break;
      case ANCHOR_POSITION_LOWER_LEFT_CORNER:
        this.style.setAnchorIndex(ANCHOR_POSITION_LEFT_MIDDLE);
        break;
      case ANCHOR_POSITION_LEFT_MIDDLE:
        this.style.setAnchorIndex(ANCHOR_POSITION_UPPER_LEFT_CORNER);
        break;
      default:
        changed = false;
        break;
      }
      break;
    case 2:
      switch (this.style.getAnchorIndex()) {
      case ANCHOR_POSITION_UPPER_MIDDLE:
        this.style.setAnchorIndex(ANCHOR_POSITION_UPPER_LEFT_CORNER);
        break;
      case ANCHOR_POSITION_UPPER_RIGHT_CORNER:
        this.style.setAnchorIndex(ANCHOR_POSITION_UPPER_MIDDLE);
        break;
      case ANCHOR_POSITION_RIGHT_MIDDLE:
        this.style.setAnchorIndex(ANCHOR_POSITION_LEFT_MIDDLE);
        break;
      case ANCHOR_POSITION_LOWER_RIGHT_CORNER:
        this.style.setAnchorIndex(ANCHOR_POSITION_LOWER_MIDDLE);
        break;
      case ANCHOR_POSITION_LOWER_MIDDLE:
        this.style.setAnchorIndex(ANCHOR_POSITION_LOWER_LEFT_CORNER);
        break;
      default:
        changed = false;
        break;
      }
      break;
    case 3:
      switch (this.style.getAnchorIndex()) {
      case ANCHOR_POSITION_UPPER_LEFT_CORNER:
        this.style.setAnchorIndex(ANCHOR_POSITION_UPPER_MIDDLE);
        break;
      case ANCHOR_POSITION_UPPER_MIDDLE:
        this.style.setAnchorIndex(ANCHOR_POSITION_UPPER_RIGHT_CORNER);
        break;
      case ANCHOR_POSITION_LOWER_MIDDLE:
        this.style.setAnchorIndex(ANCHOR_POSITION_LOWER_RIGHT_CORNER);
        break;
      case ANCHOR_POSITION_LOWER_LEFT_CORNER:
        this.style.setAnchorIndex(ANCHOR_POSITION_LOWER_MIDDLE);
        break;
      case ANCHOR_POSITION_LEFT_MIDDLE:
        this.style.setAnchorIndex(ANCHOR_POSITION_RIGHT_MIDDLE);
        break;
      default:
        changed = false;
        break;
      }
      break;
    default:
      break;
    }

    return changed;
  }

  public Point getCoordinates() {
    // coordinates starts null, so calling this before any position is set throws
    // NullPointerException.
    return (Point)this.coordinates.copy();
  }

  public int[] getOffset() {
    // The offset is built from ints, so these casts return the values exactly.
    return new int[] { (int)this.offset.getX(), (int)this.offset.getY() };
  }

  public void setOffset(int x, int y) {
    this.offset = new Point(x, y);
  }

  public void show() {
    // Reuses the stored position; while it is null, show(Point) does nothing.
    show(this.coordinates);
  }

  public void show(Point point) {
    if (point != null) {
      // The position is set before keepInScreen so that its overflow tests use the new screen
      // point.
      setCoordinates(point);
      setVisibility(VISIBLE);
      if (!keepInScreen())
        refresh();
    }
  }

  public void show(Point point, View view) {
    show(point, view, null);
  }

  /**
   * Unlike show(Point), this posts no refresh itself; setContent posts the content message
   * instead. A null title clears any previous one, which is what show(Point, View) passes.
   */
  public void show(Point point, View view, String title) { if (point != null) {
      this.title = title;
      setVisibility(VISIBLE);
      setCoordinates(point);
      setContent(view);
      keepInScreen();
    }
  }

  public void animatedShow(Point point, View view) {
    if (this.mapView.isLoaded()) {
      // If the map is not loaded or the point has no screen position, nothing is shown, not even
      // without animation.
      Point screenPosition = this.mapView.toScreenPoint(point);
      if ((screenPosition != null) && (!screenPosition.isEmpty())) {
        // The scale pivots on the anchor's screen position, so the callout grows out of its tail
        // over 80 ms.
        ScaleAnimation animation = new ScaleAnimation(0.0F, 1.0F, 0.0F, 1.0F, (float)screenPosition.getX(), (float)screenPosition.getY());
        animation.setDuration(80L);

        startAnimation(animation);
        show(point, view);
      }
    }
  }

  public void hide() {
    // isShown also requires every ancestor to be visible, so a callout in a hidden map is left
    // alone.
    if (isShown()) {
      setVisibility(GONE);
      refresh();
    }
  }

  public void animatedHide() {
    if ((this.mapView.isLoaded()) && (isShown()))
    {
      // Shrinks toward the current screen point. Visibility is not changed here; the attached
      // listener is the only other step.
      ScaleAnimation animation = new ScaleAnimation(1.0F, 0.0F, 1.0F, 0.0F, (float)this.screenPoint.getX(), (float)this.screenPoint.getY());
      animation.setDuration(80L);

      startAnimation(animation);
      animation.setAnimationListener(new CalloutHideAnimationListener(this));
    }
  }

  /**
   * Unlike show, this neither changes visibility nor runs keepInScreen.
   */
  final void moveTo(Point point) {
    setCoordinates(point);
    refresh();
  }

  public CalloutStyle getStyle() {
    return this.style;
  }

  public void setStyle(int resourceId) {
    // -1 selects the default style without reading any resource.
    if (resourceId != -1) {
      XmlResourceParser parser = getContext().getResources().getXml(resourceId);
      // Skips ahead to the first calloutViewStyle start tag; the attributes at that
      // position become the style. At the end of the document none are found: the defaults.
      boolean found = false;
      try { while (parser.getEventType() != XmlPullParser.END_DOCUMENT) { if ((parser.getEventType() == XmlPullParser.START_TAG) && (parser.getName().equals("calloutViewStyle"))) {
            found = true;
            break;
          }
          parser.next();
      }}
      catch (XmlPullParserException e) {
        // A parse error leaves found false, so the defaults are used.
        e.printStackTrace();
      } catch (IOException e) {
        e.printStackTrace();
      }
      if (!found) {
        parser.close();
        setStyle(new CalloutStyle());
        return;
      }
      // The attribute set reads the parser's current tag, so the style must be built before the
      // parser is closed.
      AttributeSet attributeSet = Xml.asAttributeSet(parser);
      setStyle(new CalloutStyle(getContext(), attributeSet));
      parser.close();
    } else {
      setStyle(new CalloutStyle());
    }
  }

  public void setStyle(AttributeSet attributeSet) {
    setStyle(new CalloutStyle(getContext(), attributeSet));
  }

  public void setStyle(CalloutStyle calloutStyle) {
    // A null style keeps the current one but still refreshes. The given object is kept as is, so
    // later changes to it show up on this callout.
    if (calloutStyle != null) {
      this.style = calloutStyle;
    }
    refresh();
  }

  public void setCoordinates(Point point) {
    this.coordinates = ((Point)point.copy());
    // The screen point reflects the map's current extent; pan recomputes it after the map moves. A
    // null point throws on copy().
    this.screenPoint = this.mapView.toScreenPoint(point);
  }

  public void setContent(View view) {
    // The field is set at once so buildFrame measures the new view. The view itself reaches the
    // handler as message 0 through its message queue.
    this.content = view;
    Message message = this.contentHandler.obtainMessage(0);
    message.obj = view;
    message.sendToTarget();
  }

  public final void setContentView(View view) {
    if (view != null) {
      // Only one content view is kept; the old one is removed first.
      this.container.contentFrame.removeAllViews();
      // WRAP_CONTENT, so the content measures to its own size and buildFrame caps it. A null
      // view keeps the previous content but still relayouts.
      this.container.contentFrame.addView(view, new FrameLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
    }
    refreshLayout();
  }

  public void setTitle(String title) {
    this.title = title;
    if (isShowing())
      refresh();
  }

  public void pan() {
    // Only recomputed when a screen point already exists; requestLayout then moves the view in
    // onLayout.
    if ((this.mapView.isLoaded()) && (this.screenPoint != null)) {
      this.screenPoint = this.mapView.toScreenPoint(this.coordinates);
    }
    requestLayout();
  }

  public boolean isShowing() {
    return isShown();
  }

  public void refresh() {
    // Each call posts a separate message 1; repeated calls are not merged here.
    this.refreshHandler.sendEmptyMessage(1);
  }

  public final void refreshLayout() {
    this.mapView.requestLayout();
    this.mapView.invalidate();
    requestLayout();
    // The dirty rectangle is the frame bounds in this view's coordinates, which covers the outline
    // and its stroke.
    invalidate((int)this.frameBounds.left, (int)this.frameBounds.top, (int)this.frameBounds.right, (int)this.frameBounds.bottom);
  }

  @Override
  protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
    // Coordinates set before the map loaded have no screen point yet; they are converted here on
    // the first layout that follows.
    if ((this.screenPoint == null) && (this.coordinates != null) && (this.mapView.isLoaded())) {
      setCoordinates(this.coordinates);
    }
    if (this.screenPoint == null) {
      super.onLayout(changed, left, top, right, bottom);
    } else {
      // The tail tip is made to land on the anchor. With screenPoint (400,300), a 210 x 160
      // lower-middle frame and border 1, tailPoint is (106, 182), so the view's origin goes to
      // (294, 118).
      int x = (int)(this.screenPoint.getX() - this.tailPoint.x - this.offset.getX());
      int y = (int)(this.screenPoint.getY() - this.tailPoint.y - this.offset.getY());

      offsetLeftAndRight(x);
      offsetTopAndBottom(y);
      super.onLayout(true, x, y, right + x, bottom + y);
    }
  }

  @Override
  public void draw(Canvas canvas)
  {
    // Same late conversion as onLayout, since a draw can come before the next layout.
    if ((this.screenPoint == null) && (this.coordinates != null) && (this.mapView.isLoaded())) {
      setCoordinates(this.coordinates);
    }
    // Draws only when visible, placed and over a loaded map; bringToFront keeps it above the map's
    // other children on every frame.
    if ((isShown()) && (this.screenPoint != null) && (this.mapView.isLoaded())) {
      bringToFront();
      super.draw(canvas);
    }
  }
}

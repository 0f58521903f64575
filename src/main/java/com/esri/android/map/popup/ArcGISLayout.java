package com.esri.android.map.popup;

import android.content.Context;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

/**
 * Vertical popup layout with one FrameLayout per section. Containers are added in the order title,
 * attributes, media, attachments, which fixes the on-screen order whatever order the views are set
 * in.
 */
public class ArcGISLayout extends LinearLayout implements PopupLayout {
  private ArcGISTitleView titleView;
  private ArcGISMediaView mediaView;
  private ArcGISAttachmentsView attachmentsView;
  private ArcGISAttributeView attributesView;
  private FrameLayout titleContainer;
  private FrameLayout mediaContainer;
  private FrameLayout attachmentsContainer;
  private FrameLayout attributesContainer;
  /**
   * Each layout owns its style; editors and drawables read it through getLayout().getStyle().
   */
  private ArcGISPopupStyle style = new ArcGISPopupStyle();
  
  public ArcGISLayout(Context context) {
    super(context);
    
    // lay out the views vertically
    this.setOrientation(VERTICAL);
    
    // add some padding between the layout and the containing view
    this.setPadding(10,10,10,10);
    
    // container for the title view
    titleContainer = new FrameLayout(context);
    this.addView(titleContainer);

    // container for the attributes view
    attributesContainer = new FrameLayout(context);
    this.addView(attributesContainer);
    
    // container for the media view
    mediaContainer = new FrameLayout(context);
    this.addView(mediaContainer);
    
    // container for the attachments view
    attachmentsContainer =new FrameLayout(context);
    this.addView(attachmentsContainer);
  }
  
  /**
   * Setters add to their container without removing earlier children. Calling this twice, or a
   * setter afterwards, stacks views in one container while the getter returns only the last.
   */
  final void setupViews(Popup popup) {
    // set the title view with the default behavior
    this.setTitleView(new ArcGISTitleView(getContext(), popup, null));
    
    // set the default attribute view
    this.setAttributesView(new ArcGISAttributeView(getContext(), popup));

    // set the default media view
    this.setMediaView(new ArcGISMediaView(getContext(), popup));

    // set the default attachment view
    this.setAttachmentsView(new ArcGISAttachmentsView(getContext(), popup));

  }

  @Override
  public ArcGISTitleView getTitleView() {
    return titleView;
  }
  
  @Override
  public ArcGISAttributeView getAttributesView() {
    return attributesView;
  }
  
  @Override
  public ArcGISMediaView getMediaView() {
    return mediaView;
  }
  
  @Override
  public ArcGISAttachmentsView getAttachmentsView() {
    return attachmentsView;
  }
  
  /**
   * The cast means only an ArcGISTitleView is accepted; any other View throws ClassCastException.
   * The other setters work the same way.
   */
  @Override
  public void setTitleView(View titleView) {
    // keep the title view and add it to its container
    this.titleView = (ArcGISTitleView)titleView;
    titleContainer.addView(this.titleView);
  }
  
  @Override
  public void setAttributesView(View attributesView) {
    // keep the attributes view and add it to its container
    this.attributesView = (ArcGISAttributeView)attributesView;
    attributesContainer.addView(this.attributesView);
  }

  @Override
  public void setMediaView(View mediaView) {
    // keep the media view and add it to its container
    this.mediaView = (ArcGISMediaView)mediaView;
    mediaContainer.addView(this.mediaView);
  }

  @Override
  public void setAttachmentsView(View attachmentsView) {
    // keep the attachments view and add it to its container
    this.attachmentsView = (ArcGISAttachmentsView)attachmentsView;
    attachmentsContainer.addView(this.attachmentsView);
  }
  
  @Override
  public ArcGISPopupStyle getStyle() {
    return style;
  }
} // end ArcGISLayout

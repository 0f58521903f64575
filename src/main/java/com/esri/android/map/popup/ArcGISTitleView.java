/*
 * Builds a popup header row with a 48dp symbol image on the left and, to its right, a title, an
 * edit-info line and a geometry-info line stacked in that order. The constructor creates and
 * positions the child views, registers with the popup layout's style so applyStyle can later
 * restyle the title and background, and then calls refresh. refresh expands the title template
 * through ArcGISValueFormat and builds a localized "created/edited … ago" line from the graphic's
 * edit-tracking attributes. It then draws the symbol with MapView.createSymbolImage onto a sample
 * geometry sized to the image. The setSymbol overloads put an image in directly and set the
 * symbolOverridden flag, which refresh checks before drawing.
 */
package com.esri.android.map.popup;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.text.SpannableString;
import android.text.style.StyleSpan;
import android.util.Log;
import android.util.TypedValue;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.esri.android.map.MapView;
import com.esri.android.map.ags.ArcGISPopupInfo;
import com.esri.core.geometry.Geometry;
import com.esri.core.geometry.Point;
import com.esri.core.geometry.Polygon;
import com.esri.core.geometry.Polyline;
import com.esri.core.internal.util.DateUtils;
import com.esri.core.map.EditFieldsInfo;
import com.esri.core.map.EditInfo;
import com.esri.core.symbol.MarkerSymbol;
import com.esri.core.symbol.Symbol;
import com.esri.core.symbol.TextSymbol;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.EnumSet;
import java.util.Locale;
import java.util.Set;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import unnamed.PopupStylable;

public class ArcGISTitleView extends RelativeLayout implements PopupRefreshable,PopupStylable{
  MapView mapView;
  ArcGISValueFormat valueFormat;
  Popup popup;
  /**
   * Starts as the graphic's symbol at construction, and refresh uses this field rather than
   * reading the graphic again. When it is null, refresh may fill it with a symbol built from the
   * popup info. When it is a TextSymbol, refresh overwrites its text with sample text.
   */
  public Symbol symbol;
  /**
   * Set by every setSymbol overload. When symbol is null, this flag makes refresh return before
   * drawing, so the supplied image stays. A non-null symbol is still redrawn over it.
   */
  private boolean symbolOverridden;
  private TextView titleView;
  private TextView geometryInfoView;
  private TextView editInfoView;
  private ImageView symbolView;
  /**
   * Padding in pixels around the image inside the fixed 48dp symbol box.
   */
  private int paddingLeft = 1;
  private int paddingTop = 1;
  private int paddingRight = 2;
  private int paddingBottom = 2;

  /**
   * 
   * Construct a view having symbol of the popup graphic (if any) and title.
   * 
   * @param context The context from which is constructed.
   * @param popup The popup whose graphic and popup info are shown.
   * @param mapView The map view used to draw the symbol image.
   * 
   */
  public ArcGISTitleView(Context context,Popup popup,MapView mapView) {
    super(context);
    this.popup = popup;
    this.mapView = mapView;
    // Only this one read of the graphic's symbol is made, so a symbol set on the graphic
    // afterwards is not picked up by refresh.
    this.symbol = this.popup.graphic.getSymbol();
    this.valueFormat = new ArcGISValueFormat(this.popup);
    // The cast requires the popup's layout to be an ArcGISLayout; any other layout throws
    // ClassCastException here.
    ArcGISPopupStyle style = ((ArcGISLayout) this.popup.getLayout()).getStyle();

    //registering the view as supporting re-styling operations
    style.registerStylable(this);

    this.titleView = new TextView(this.getContext());
    // The ids 1 to 4 are what the RelativeLayout RIGHT_OF and BELOW rules below refer to, so each
    // must stay distinct within this layout.
    this.titleView.setId(1);
    this.titleView.setPadding(10, 0, 0, 0);
    this.titleView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, style.getPopupTitleFontSize());
    
    this.titleView.setTypeface(style.getPopupTitleFontType(),style.getPopupTitleFontStyle());
    this.titleView.setTextColor(style.getPopupTitleColor());
    //geometry info
    geometryInfoView = new TextView(this.getContext());
    geometryInfoView.setId(2);
    geometryInfoView.setPadding(10,0,0,0);
    //editInfoView
    editInfoView = new TextView(this.getContext());
    editInfoView.setId(3);
    editInfoView.setPadding(10,0,0,0);

    this.symbolView = new ImageView(this.getContext());
    this.symbolView.setPadding(paddingLeft, paddingTop, paddingRight, paddingBottom);
    this.symbolView.setId(4);
    this.symbolView.setFocusable(true);
    this.symbolView.setFocusableInTouchMode(true);
    this.symbolView.setScaleType(ImageView.ScaleType.CENTER);
    
    // The same 48dp size is converted again in refresh for the bitmap, so the drawn image fills
    // this box unless a marker symbol supplies its own size.
    int sizepx = PopupUtil.convertDpInPixels(this.getContext(), 48);
    LayoutParams paramsSymbolImage = new RelativeLayout.LayoutParams(sizepx,sizepx);
    
    paramsSymbolImage.addRule(RelativeLayout.ALIGN_PARENT_LEFT,RelativeLayout.TRUE);
    this.addView(symbolView,paramsSymbolImage);
    
    LayoutParams paramsTitle = new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT,LayoutParams.WRAP_CONTENT);
    // Each text line sits right of the symbol. Edit info is BELOW the title, and geometry info is
    // BELOW edit info, so changing an id breaks the chain.
    paramsTitle.addRule(RelativeLayout.RIGHT_OF,this.symbolView.getId());
    this.addView(this.titleView,paramsTitle);
    
    LayoutParams paramsEditInfo = new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT,LayoutParams.WRAP_CONTENT);
    paramsEditInfo.addRule(RelativeLayout.RIGHT_OF,this.symbolView.getId());
    paramsEditInfo.addRule(RelativeLayout.BELOW,this.titleView.getId());
    this.addView(this.editInfoView,paramsEditInfo);
    
    LayoutParams paramsGeoInfo = new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT,LayoutParams.WRAP_CONTENT);
    paramsGeoInfo.addRule(RelativeLayout.RIGHT_OF,this.symbolView.getId());
    paramsGeoInfo.addRule(RelativeLayout.BELOW,this.editInfoView.getId());
    this.addView(this.geometryInfoView,paramsGeoInfo);
    
    // Called last because it writes into all the child views created above.
    this.refresh();
  }

  /* (non-Javadoc)
   * @see com.esri.android.map.popup.PopupRefreshable#refresh()
   */
  @Override
  public void refresh() {
    //title
    if (this.popup.popupInfo != null) {
      // Passing null field info sends the title template down the {field} token replacement path.
      // A result that is null, or the literal text "null" in any case, is shown as an empty title.
      String textValue = this.valueFormat.formatValue(this.popup.mFeatureType, this.popup.popupInfo.getTitle(), null);
      if (textValue == null || "null".equalsIgnoreCase(textValue))
        textValue = "";
      this.titleView.setText(textValue);
    }

    //formatting edit info
    ArcGISPopupInfo popupInfo  = (this.popup.popupInfo instanceof ArcGISPopupInfo)?
        (ArcGISPopupInfo) this.popup.popupInfo: null;
    // The end value decides what shows. It stays null, which hides the line, when there is no
    // EditFieldsInfo or no date and no user. Popup info that is not an ArcGISPopupInfo gives "",
    // which shows an empty line.
    String editInfo = null;
    
    if (popupInfo==null) editInfo = "";
    else{
      EditFieldsInfo editFieldsInfo = popupInfo.getEditFieldsInfo();
      if (editFieldsInfo != null) {
        // look for edit field info for current feature
        String editorValue = null;
        Object editDateValue = null;
        if (editFieldsInfo.getEditorField() != null) {
          editorValue = (String) this.popup.graphic.getAttributeValue(editFieldsInfo.getEditorField());
        }
        if (editFieldsInfo.getEditDateField() != null) {
          editDateValue = this.popup.graphic.getAttributeValue(editFieldsInfo.getEditDateField());
        }

        // CREATION is chosen only when both the editor and edit-date attributes are null. An
        // empty-string editor still counts as EDIT.
        EditInfo.ACTION_TYPE actionType = (editorValue == null) && (editDateValue == null) ?
            EditInfo.ACTION_TYPE.CREATION : EditInfo.ACTION_TYPE.EDIT;

        //get localized string and replace tokens
        String resourceKey;
        String defaultValue;
        // The order matters: index 0 is replaced by the user name, and indices 1 to 5 are passed
        // as keyIndex to formatTimeField.
        String[] keysList = {
            "userId", "minutes", "hours", "weekday",
            "formattedDate", "formattedTime"
        };

        switch (actionType) {
          case EDIT:
            //editor info
            editorValue = (String) this.popup.graphic.getAttributeValue(editFieldsInfo.getEditorField());
            // A non-empty editor name picks the "_user" variant, whose template holds ${userId}.
            // Without one, the plain "Edited" key is used.
            if (editorValue != null && editorValue.length() != 0) {
              resourceKey = "ags_edit_user";
              defaultValue = "Edited by ${userId}";
            } else {
              resourceKey = "ags_edit";
              defaultValue = "Edited";
            }
            //edit date
            editDateValue = this.popup.graphic.getAttributeValue(editFieldsInfo.getEditDateField());
            break;
          default:
            //creation mode
            editorValue = (String) this.popup.graphic.getAttributeValue(editFieldsInfo.getCreatorField());
            // Creation mode reads the creator and creation-date fields instead of the editor and
            // edit-date ones, with the same "_user" choice.
            if (editorValue != null && editorValue.length() != 0) {
              resourceKey = "ags_creation_user";
              defaultValue = "Created by ${userId}";
            } else {
              resourceKey = "ags_creation";
              defaultValue = "Created";
            }
            editDateValue = this.popup.graphic.getAttributeValue(editFieldsInfo.getCreationDateField());
            break;
        }

        Calendar editedDate = null;
        boolean hasEditInfo = true;
        if (editDateValue != null && String.valueOf(editDateValue).length() != 0) {
          long editedDateInMillis = DateUtils.toMillis(editDateValue);
          // The age is measured against the device clock once here. formatTimeField reads the
          // clock again when it fills ${minutes} or ${hours}.
          long now = System.currentTimeMillis();
          editedDate = Calendar.getInstance();
          editedDate.setTimeInMillis(editedDateInMillis);

          // A suffix is added to both the resource key and the default text according to the age.
          // For example, 90,000 ms fails the first test and meets 60,000 ≤ 90,000 < 120,000, which
          // gives "ags_edit_user_a_minute_ago" and "Edited by ${userId} a minute ago". A future
          // date gives a negative age and lands in "_seconds_ago".
          if ((now - editedDateInMillis) < 60000) {
            resourceKey += "_seconds_ago";
            defaultValue += " seconds ago";
          } else if (60000 <= (now - editedDateInMillis) && (now - editedDateInMillis) < 120000) {
            resourceKey += "_a_minute_ago";
            defaultValue += " a minute ago";
          } else if ((now - editedDateInMillis) < 3600000) {
            resourceKey+="_minutes_ago";
            defaultValue += " ${minutes} minutes ago";
          } else if (3600000 <= (now - editedDateInMillis) && (now - editedDateInMillis) < 7200000) {
            resourceKey += "_an_hour_ago";
            defaultValue += " an hour ago";
          } else if ((now - editedDateInMillis) < 3600000 * 24) {
            resourceKey += "_hours_ago";
            defaultValue += " ${hours} hours ago";
          } else if ((3600000 * 24) <= (now - editedDateInMillis) && (now - editedDateInMillis) < (3600000 * 24 * 7)) {
            resourceKey += "_weekday";
            defaultValue += " on ${weekday} at ${formattedTime}";
          } else {
            resourceKey += "_full";
            defaultValue += " on ${formattedDate} at ${formattedTime}";
          }
        } else if (editorValue == null || editorValue.length() == 0) {
          // without a time and a user there is no edit info to show
          hasEditInfo = false;
        }

        // With a user but no date, the message has no time suffix, for example "Created by
        // ${userId}", and only the user token is filled.
        if (hasEditInfo) {
          //get edit information
          editInfo = getResourceString(resourceKey, defaultValue);
          //replacing token in the message
          for (int i = 0; i < keysList.length; i++) {
            // This builds a regex for each key, such as \$\{minutes\}, and only keys present in
            // the message are replaced. A null value, such as a time field when no date exists,
            // becomes "". quoteReplacement keeps a '$' or '\' in a user name from being read as a
            // group reference.
            String patternString = String.format("\\$\\{%1$s\\}", keysList[i]);
            Pattern pattern = Pattern.compile(patternString);
            Matcher matcher = pattern.matcher(editInfo);
            if (matcher.find()) {
              // Index 0 gives the editor or creator name. Indices 1 to 5 give time parts formatted
              // from the edit date.
              String value = (i == 0) ? editorValue : formatTimeField(i, editedDate);
              editInfo = matcher.replaceAll(value == null ? "" : Matcher.quoteReplacement(value));
            }
          }
        }
      }
    }
    // A null value hides the edit-info view. Any string, even an empty one, makes it visible.
    this.setEditInfo(editInfo);
    
    //symbol
    if ((this.mapView) == null || !((this.symbol == null && !symbolOverridden) || (this.symbol instanceof Symbol)))
      return;
    //geometry type
    Geometry.Type geometryType = this.popup.graphic.getGeometry() == null ?
        Geometry.Type.POINT : this.popup.graphic.getGeometry().getType();
    
    // The sample geometry is given in image pixel coordinates, so it is drawn inside the bitmap
    // rather than at its map location.
    Geometry normalizedGeometry = null;
    int symbolWidth = 48;
    int symbolHeight = 48;
    //image size normalization
    symbolWidth = PopupUtil.convertDpInPixels(this.getContext(), symbolWidth);
    symbolHeight = PopupUtil.convertDpInPixels(this.getContext(), symbolHeight);
    
    // The sample shape comes from the geometry type. Polygon, multipoint and envelope get a
    // rectangle covering the whole image, and lines get a diagonal. Everything else, including a
    // graphic with no geometry, gets a point.
    switch (geometryType) {
      case POLYGON:
      case MULTIPOINT:
      case ENVELOPE: {
        Polygon polygon = new Polygon();
        normalizedGeometry = polygon;

        polygon.startPath(0, 0);
        polygon.lineTo(0, symbolHeight);
        polygon.lineTo(symbolWidth, symbolHeight);
        polygon.lineTo(symbolWidth, 0);
        polygon.lineTo(0,0);
        break;        
      }
      case LINE:
      case POLYLINE:
        Polyline polyline = new Polyline();
        normalizedGeometry = polyline;

        polyline.startPath(0, 0);
        // Both coordinates use symbolHeight. Width and height are both 48dp at this point, so this
        // draws the image diagonal.
        polyline.lineTo(symbolHeight, symbolHeight);
        break;
      default:
        //marker symbol dimension should override normalization of the geometry
        if (this.symbol != null && this.symbol instanceof MarkerSymbol) {
          // The marker's dp size is truncated to int and converted to pixels, and a size of 0 or
          // less falls back to 48dp. For example, a 20 by 0 marker gives a 20dp by 48dp image.
          symbolHeight = PopupUtil.convertDpInPixels(this.getContext(), (int) ((MarkerSymbol) this.symbol).getHeight());
          symbolHeight = (symbolHeight <= 0) ? PopupUtil.convertDpInPixels(this.getContext(), 48) : symbolHeight;
          symbolWidth = PopupUtil.convertDpInPixels(this.getContext(), (int) ((MarkerSymbol) this.symbol).getWidth());
          symbolWidth = (symbolWidth <= 0) ? PopupUtil.convertDpInPixels(this.getContext(), 48) : symbolWidth;
        }

        // This overwrites the TextSymbol's own text with "abc" so there is sample text to draw,
        // anchored at the origin.
        if (this.symbol != null && this.symbol instanceof TextSymbol) {
          ((TextSymbol) this.symbol).setText("abc");
          normalizedGeometry = new Point(0, 0);
        } else {
          normalizedGeometry = new Point(symbolWidth / 2, symbolHeight / 2);
        }
        break;
    }

    // This runs after the size was chosen above. A marker symbol built here therefore only sizes
    // the image on a later refresh call, when this.symbol is already set.
    if (this.symbol == null && this.popup.popupInfo != null && this.popup.graphic != null) {
      if (this.popup.popupInfo instanceof ArcGISPopupInfo)
        this.symbol = ((ArcGISPopupInfo) this.popup.popupInfo).createSymbolFromGraphic(this.popup.graphic);
    }

    // The popup style's background colour is passed along with the sample geometry and the pixel
    // size. The image is regenerated on every refresh that reaches this point.
    Bitmap symbolImage = this.mapView.createSymbolImage(this.symbol, normalizedGeometry,
        symbolWidth, symbolHeight, this.popup.getLayout().getStyle().getPopupBackgroundColor());
    if (this.symbolView != null) {
      this.symbolView.setImageBitmap(symbolImage);
    }
  }
  
  //edit info resources
  private String getResourceString(String rkey, String defaultValue) {
    String value = defaultValue;

    Resources res = this.getContext().getResources();
    String packName = this.getContext().getPackageName();
    // getIdentifier returns 0 when the app has no string resource with this name, and then the
    // default text is kept.
    int idx  = res.getIdentifier(rkey, "string", packName );
    if(idx!=0)
      value = res.getString(idx);
    return value;
  }
  
  //milliseconds elapsed since the given date
  private static long millisSince(Calendar editDate) {
    // Negative when the date lies in the future.
    return System.currentTimeMillis() - editDate.getTimeInMillis();
  }
  
  /**
   * keyIndex matches the keysList index: 1 gives whole minutes, 2 whole hours, 3 the weekday name,
   * 4 a short date, 5 a short time. Any other keyIndex, or a null date, gives null.
   */
  private static String formatTimeField(int keyIndex, Calendar editDate) {
    String value = null;
    if (editDate == null)
      return value;

    if (keyIndex == 1) {
      try {
        // Integer division truncates, so 150,000 ms gives "2" minutes and 7,100,000 ms gives "1"
        // hour.
        value = Long.toString(millisSince(editDate) / (1000 * 60));
      } catch (Exception ex) {
        // The error is logged and value stays null, and the caller then replaces the token with
        // "".
        Log.e("PopupView", "Date = " + editDate.getTime().toLocaleString(), ex);
      }
    } else if (keyIndex == 2) {
      try {
        value = Long.toString(millisSince(editDate) / (1000 * 60 * 60));
      } catch (Exception ex) {
        Log.e("PopupView", "Date = " + editDate.getTime().toLocaleString(), ex);
      }
    } else if (keyIndex == 3){
      try {
        // "EEEE" gives the full weekday name in the device's default locale.
        SimpleDateFormat sdf = new SimpleDateFormat("EEEE", Locale.getDefault());
        value = sdf.format(editDate.getTime());
      } catch (Exception ex) {
        Log.e("PopupView", "Date = " + editDate.getTime().toLocaleString(), ex);
      }
    } else if (keyIndex == 4){
      try {
        value = DateFormat.getDateInstance(DateFormat.SHORT).format(editDate.getTime());
      } catch (Exception ex) {
        Log.e("PopupView", "Date = " + editDate.getTime().toLocaleString(), ex);
      }
    }else if (keyIndex == 5){
      try {
        value = DateFormat.getTimeInstance(DateFormat.SHORT).format(editDate.getTime());
      } catch (Exception ex) {
        Log.e("PopupView", "Date = " + editDate.getTime().toLocaleString(), ex);
      }
    }
    
    return value;
  }


  /**
   * Set title's label of the feature.
   * 
   * @param title title of the feature.
   */
  public void setTitle(String title) {
    // When popup info exists, the next refresh overwrites this title with the formatted template.
    if (this.titleView!= null) {
      this.titleView.setText(title);
    }
  }
  
  /**
   * Set bitmap to represent feature's symbol.
   * 
   * @param bitmap bitmap to be set as an symbol.
   */
  public void setSymbol(Bitmap bitmap){
    if (this.symbolView!= null) {
      this.symbolView.setImageBitmap(bitmap);
      // This flag matters to refresh only while symbol is null.
      this.symbolOverridden = true;
    }
  }
  
  /**
   * Set drawable to represent feature's symbol.
   * 
   * @param drawable drawable to be set as an symbol.
   */
  public void setSymbol(Drawable drawable){
    if (this.symbolView!= null) {
      this.symbolView.setImageDrawable(drawable);
      this.symbolOverridden = true;
    }
  }
  
  /**
   * Set drawable resource to represent feature's symbol. 
   * 
   * @param drawableResId resource id of the drawable to be set as an symbol.
   */
  public void setSymbol(int drawableResId){
    if (this.symbolView!= null) {
      this.symbolView.setImageResource(drawableResId);
      this.symbolOverridden = true;
    }
  }
  
  /**
   * May be null, or may hold a symbol that refresh built from the popup info.
   */
  public Symbol getSymbol(){
     return this.symbol;
  }
  
  /**
   * The whole text is shown in italics and made visible; null hides the line.
   */
  public void setGeometryInfo(String geoInfo){
     // Nothing in this class calls this method, so the geometry line only changes through callers
     // outside it.
     if(geoInfo!=null){
      SpannableString ss = SpannableString.valueOf(geoInfo);
      ss.setSpan(new StyleSpan(Typeface.ITALIC), 0, ss.length(), 0);
      this.geometryInfoView.setText(ss);
      this.geometryInfoView.setVisibility(View.VISIBLE);
    }
    else
      geometryInfoView.setVisibility(View.GONE);
       
  }
  
  /**
   * Refresh calls this method, so a value set from outside is replaced by the next refresh.
   */
  public void setEditInfo(String info){
    if (this.editInfoView != null) {
      if (info == null) {
        this.editInfoView.setVisibility(View.GONE);
      } else {
        SpannableString ss = SpannableString.valueOf(info);
        ss.setSpan(new StyleSpan(Typeface.ITALIC), 0, ss.length(), 0);
        this.editInfoView.setText(ss);
        this.editInfoView.setVisibility(View.VISIBLE);
      }
    }
  }
  
  public MapView getMapView(){
    return this.mapView;
  }
  
  /**
   * A null map view makes refresh return before drawing the symbol.
   */
  public void setMapView(MapView mapView){
    this.mapView = mapView;
  }
  
  /* (non-Javadoc)
   * @see unnamed.PopupStylable#applyStyle(ArcGISPopupStyle, ArcGISPopupStyle.STYLE_ELEMENT)
   */
  @Override
  public void applyStyle(ArcGISPopupStyle style,
      ArcGISPopupStyle.STYLE_ELEMENT elementName) {
    // Only the two elements returned by getRegisteredStyle are handled, and others are ignored.
    switch (elementName) {
      case POPUP_TITLE:
        this.titleView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, style.getPopupTitleFontSize());
        this.titleView.setTypeface(style.getPopupTitleFontType(),style.getPopupTitleFontStyle());
        this.titleView.setTextColor(style.getPopupTitleColor());
        break;
      case POPUP_BACKGROUND:
        this.setBackgroundColor(style.getPopupBackgroundColor());
        break;
    }
    
  }

  /* (non-Javadoc)
   * @see unnamed.PopupStylable#getRegisteredStyle()
   */
  @Override
  public Set<ArcGISPopupStyle.STYLE_ELEMENT> getRegisteredStyle() {
    // Lists exactly the elements applyStyle handles, for the style to match against when it
    // dispatches changes.
    return EnumSet.of(ArcGISPopupStyle.STYLE_ELEMENT.POPUP_BACKGROUND,ArcGISPopupStyle.STYLE_ELEMENT.POPUP_TITLE);
  }
  
}

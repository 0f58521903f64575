package com.esri.core.map.popup;

import com.esri.core.internal.util.JsonSupport;
import com.esri.core.io.EsriServiceException;
import com.esri.core.map.AttachmentInfo;
import com.esri.core.map.Graphic;

import java.io.IOException;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.codehaus.jackson.JsonParser;
import org.codehaus.jackson.JsonToken;

/**
 * Popup definition: title, description, field settings keyed by field name, attachments flag,
 * scale range and media.
 */
public class PopupInfo {

  protected String title;
  protected String description;
  /**
   * Insertion order is kept. Putting an existing name again replaces the entry but keeps its
   * position.
   */
  protected LinkedHashMap<String, PopupFieldInfo> fieldInfos = new LinkedHashMap<String, PopupFieldInfo>();
  boolean showAttachments;
  protected double minScale;
  double maxScale;
  private PopupMediaInfo[] mediaInfos;
  AttachmentInfo[] attachmentInfos;

  public PopupInfo() {
  }
  
  /**
   * Builds one field per attribute, labelled with its own name and using the PopupFieldInfo
   * defaults. A null graphic gives a popup with no fields.
   */
  public PopupInfo(Graphic graphic) {
    if (graphic != null) {
      LinkedHashMap<String, PopupFieldInfo> fieldInfos = new LinkedHashMap<String, PopupFieldInfo>();
      for (String attributeName : graphic.getAttributeNames()) {
        PopupFieldInfo field = new PopupFieldInfo();
        field.setFieldName(attributeName);
        field.setLabel(attributeName);
        fieldInfos.put(attributeName, field);
      }
      setFieldInfos(fieldInfos);
    }
  }
  
  /**
   * Only the map is new. The PopupFieldInfo objects and the media and attachment arrays are shared
   * with info.
   */
  public PopupInfo(PopupInfo info) {
    this.title = info.title;
    this.description = info.description;
    this.fieldInfos.putAll(info.getFieldInfos());
    this.minScale = info.minScale;
    this.maxScale = info.maxScale;
    this.showAttachments = info.showAttachments;
    this.mediaInfos = info.mediaInfos;
    this.attachmentInfos = info.attachmentInfos;
  }

  /**
   * Returns <code>true</code> to display attachments in the popup.
   * 
   * @return <code>true</code> to display attachments in the popup.
   */
  public boolean isShowAttachments() {
    return showAttachments;
  }
  
  /**
   * Assigns <code>true</code> or <code>false</code> to indicate if attachments
   * should be displayed in the popup.
   * 
   * @param showAttachments
   *          the Boolean that indicates if attachments should be displayed in
   *          the popup.
   */
  public void setShowAttachments(boolean showAttachments) {
    this.showAttachments = showAttachments;
  }

  /**
   * Returns the smallest mapscale at which this popup should be used.
   * 
   * @return the smallest mapscale at which this popup should be used.
   */
  public double getMinScale() {
    return minScale;
  }

  /**
   * Assigns the minimum mapscale to apply to this popup.
   * 
   * @param minScale
   *          the lowest mapscale to test for this Popup to work.
   */
  public void setMinScale(double minScale) {
    this.minScale = minScale;
  }

  /**
   * Returns the largest mapscale at which this popup should be used.
   * 
   * @return the largest mapscale at which this popup should be used.
   */
  public double getMaxScale() {
    return maxScale;
  }

  /**
   * Assigns the maximum mapscale to apply to this popup.
   * 
   * @param maxScale
   *          the maximum mapscale to test for this Popup to work.
   */
  public void setMaxScale(double maxScale) {
    this.maxScale = maxScale;
  }

  /**
   * Indicates this pop-ups' text header title.
   * 
   * @return the pop-ups title string.
   */
  public String getTitle() {
    return title;
  }

  /**
   * Assigns this pop-up title string.
   * 
   * @param title
   *          the pop-ups title.
   */
  public void setTitle(String title) {
    this.title = title;
  }

  /**
   * Returns the description of this pop-up.
   * 
   * @return the content of this pop-up.
   */
  public String getDescription() {
    return description;
  }

  /**
   * Assigns content for this pop-up.
   * 
   * @param description
   *          the text or html that is assigned to this pop-up.
   */
  public void setDescription(String description) {
    this.description = description;
  }
  
  /**
   * Returns a copy of the field metadata for this pop-up. {@link PopupFieldInfo}
   * describes how each attribute should be displayed.
   * 
   * @return the current collection of field information.
   */
  public Map<String, PopupFieldInfo> getFieldInfos() {
    // Returns a copy of the map, so changes to it leave this popup alone; the PopupFieldInfo
    // values are still shared.
    return new LinkedHashMap<String, PopupFieldInfo>(this.fieldInfos);
  }

  public PopupFieldInfo getFieldInfo(String field) {
    // Null when no field has that name.
    return this.fieldInfos.get(field);
  }
  
  /**
   * Adds field formatting information for displaying attributes.
   * 
   * @param fieldInfos
   *          the collection of field format and field value metadata used for
   *          displaying attributes in this popup.
   */
  public void setFieldInfos(Map<String, PopupFieldInfo> fieldInfos) {
    // Merges into the existing entries rather than replacing them, so names absent from the
    // argument stay.
    this.fieldInfos.putAll(fieldInfos);
  }

  public PopupMediaInfo[] getMediaInfos() {
    return mediaInfos;
  }

  public void setMediaInfos(PopupMediaInfo[] mediaInfos) {
    this.mediaInfos = mediaInfos;
  }

  public static PopupInfo fromJson(JsonParser jsonParser)
      throws IOException {

    if (!JsonSupport.isObjectStart(jsonParser)) {
      throw new EsriServiceException(
          "This response cannot be parsed.");
    }

    PopupInfo p = new PopupInfo();

    // Keys other than the five handled here are skipped, so the scale values keep their defaults.
    while (jsonParser.nextToken() != JsonToken.END_OBJECT) {
      String name = jsonParser.getCurrentName();
      JsonToken t = jsonParser.nextToken();
      if ("title".equals(name)) {
        p.setTitle(jsonParser.getText());
      } else if ("description".equals(name)) {
        p.setDescription(jsonParser.getText());
      } else if ("fieldInfos".equals(name) && !t.equals(JsonToken.VALUE_NULL)) {
        while (jsonParser.nextToken() != JsonToken.END_ARRAY) {
          PopupFieldInfo field = PopupFieldInfo.fromJson(jsonParser);
          // Keyed by fieldName. A later entry with the same name replaces the earlier one in its
          // first position.
          p.fieldInfos.put(field.getFieldName(), field);
        }
      } else if ("showAttachments".equals(name)) {
        p.showAttachments = jsonParser.getBooleanValue();
      } else if ("mediaInfos".equals(name)) {
        List<PopupMediaInfo> infos = new ArrayList<PopupMediaInfo>();
        while (jsonParser.nextToken() != JsonToken.END_ARRAY) {
          PopupMediaInfo info = PopupMediaInfo.fromJson(jsonParser);
          infos.add(info);
        }
        // An empty array gives a zero-length array. mediaInfos stays null only when the key is
        // absent.
        p.setMediaInfos(infos.toArray(new PopupMediaInfo[0]));
      } else {
        jsonParser.skipChildren();
      }
    }
    return p;
  }
}

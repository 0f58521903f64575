package com.esri.core.map.popup;

import com.esri.core.internal.util.JsonSupport;
import com.esri.core.io.EsriServiceException;

import java.io.IOException;

import org.codehaus.jackson.JsonParser;
import org.codehaus.jackson.JsonToken;

/**
 * Display and edit settings for one attribute field in a popup. Fields are visible and not
 * editable unless told otherwise.
 */
public class PopupFieldInfo {

  String fieldName;
  String label;
  PopupFormatValue format;
  boolean visible = true;
  boolean editable = false;
  String tooltip;
  String stringFieldOption;

  /**
   * Returns the field name.
   * 
   * @return the field name.
   */
  public String getFieldName() {
    return fieldName;
  }

  /**
   * Assigns field name
   * 
   * @param fieldName
   *          the field name to assign to this {@link PopupFieldInfo} instance.
   */
  public void setFieldName(String fieldName) {
    this.fieldName = fieldName;
  }

  /**
   * Returns the text label used for the display of this field value in a Popup
   * window.
   * 
   * @return the label used to display the field value.
   */
  public String getLabel() {
    return label;
  }

  /**
   * Assigns a string to use as a label to identify a field's value in a popup
   * window.
   * 
   * @param label
   *          the label used to identify the field value.
   */
  public void setLabel(String label) {
    this.label = label;
  }

  public PopupFormatValue getFormat() {
    return format;
  }

  public void setFormat(PopupFormatValue format) {
    this.format = format;
  }

  /**
   * Returns <code>true</code> if this field is displayed in the popup, else
   * <code>false</code>.
   * 
   * @return <code>true</code> if this field is displayed in the popup.
   */
  public boolean isVisible() {
    return visible;
  }

  /**
   * Assigns <code>true</code> to display the field in the popup, else
   * <code>false</code>.
   * 
   * @param visible
   *          the visibility of this field in the popup.
   */
  public void setVisible(boolean visible) {
    this.visible = visible;
  }

  public boolean isEditable() {
    return editable;
  }

  public void setEditable(boolean editable) {
    this.editable = editable;
  }

  public String getTooltip() {
    return tooltip;
  }

  public void setTooltip(String tooltip) {
    this.tooltip = tooltip;
  }

  /**
   * Reads one fieldInfo object, with the parser at its start. Unlisted keys are skipped, and
   * missing keys keep the defaults.
   */
  public static PopupFieldInfo fromJson(JsonParser jsonParser)
      throws IOException {

    if (!JsonSupport.isObjectStart(jsonParser)) {
      throw new EsriServiceException("This response cannot be parsed.");
    }

    PopupFieldInfo fieldInfo = new PopupFieldInfo();

    while (jsonParser.nextToken() != JsonToken.END_OBJECT) {
      String name = jsonParser.getCurrentName();
      // The value token is kept so a JSON null format can be recognised.
      JsonToken t = jsonParser.nextToken();
      if ("fieldName".equals(name)) {
        fieldInfo.fieldName = jsonParser.getText();
      } else if ("label".equals(name)) {
        fieldInfo.label = jsonParser.getText();
      } else if ("format".equals(name) && !t.equals(JsonToken.VALUE_NULL)) {
        fieldInfo.format = PopupFormatValue.fromJson(jsonParser);
      } else if ("visible".equals(name)) {
        fieldInfo.visible = jsonParser.getBooleanValue();
      } else if ("isEditable".equals(name)) {
        fieldInfo.editable = jsonParser.getBooleanValue();
      } else if ("tooltip".equals(name)) {
        fieldInfo.tooltip = jsonParser.getText();
      }else if("stringFieldOption".equals(name)){
        fieldInfo.stringFieldOption = jsonParser.getText();
      }else {
        jsonParser.skipChildren();
      }
    }
    return fieldInfo;
  }
}

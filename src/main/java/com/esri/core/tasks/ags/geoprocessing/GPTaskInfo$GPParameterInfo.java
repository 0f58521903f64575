/*
 * Describes one parameter of a geoprocessing task as listed in the task's JSON. It holds the
 * names, category, the Java parameter class for the data type, direction,
 * required/optional/derived kind, allowed choices and an optional default value. fromJson fills a
 * new instance through the protected setters, mapping the service's type text to a class and its
 * enum texts through fromValue. Once the whole object is read, the parsed default receives this
 * parameter's name, so it can be used directly as a parameter of that name. Fields absent from the
 * JSON stay null.
 */
package com.esri.core.tasks.ags.geoprocessing;

import com.esri.core.internal.util.JsonSupport;
import com.esri.core.io.EsriServiceException;

import java.io.IOException;
import java.util.ArrayList;

import org.codehaus.jackson.JsonParser;
import org.codehaus.jackson.JsonToken;

public class GPTaskInfo$GPParameterInfo {
  private String name;

  private String displayName;

  private String category;

  /**
   * null when the type text names none of the known parameter classes.
   */
  private Class<?> dataType;

  private GPTaskInfo$ParamDirection direction;

  private GPTaskInfo$ParamType parameterType;

  private String[] choiceList;

  private GPParameter defaultValue;

  public static GPTaskInfo$GPParameterInfo fromJson(JsonParser jp) throws IOException {
    if (!JsonSupport.isObjectStart(jp)) {
      throw new EsriServiceException(
          "Unable to parse the Response for this GPParameterInfo.");
    }

    GPTaskInfo$GPParameterInfo info = new GPTaskInfo$GPParameterInfo();
    // Kept outside info so its name can be set after the whole object has been read.
    GPParameter defaultValue = null;
    while (jp.nextToken() != JsonToken.END_OBJECT) {
      String fieldName = jp.getCurrentName();
      // Advances to the value token for the branches below.
      jp.nextToken();
      if ("name".equals(fieldName)) {
        // Names and display names are trimmed, so " Input " becomes "Input"; dataType and category
        // are kept as given.
        info.setName(jp.getText().trim());
      } else if ("dataType".equals(fieldName)) {
        info.setDataType(jp.getText());
      } else if ("displayName".equals(fieldName)) {
        info.setDisplayName(jp.getText().trim());
      } else if ("direction".equals(fieldName)) {
        info.setDirection(GPTaskInfo$ParamDirection.fromValue(jp.getText()));
      } else if ("defaultValue".equals(fieldName)) {
        if (jp.getCurrentToken() == JsonToken.START_OBJECT) {
          // Only an object default is parsed; a scalar or null default is skipped and leaves
          // defaultValue null.
          defaultValue = GPParameter.createFromJson(jp);
          info.setDefaultValue(defaultValue);
        } else {
          jp.skipChildren();
        }
      } else if ("parameterType".equals(fieldName)) {
        info.setParameterType(GPTaskInfo$ParamType.fromValue(jp.getText()));
      } else if ("category".equals(fieldName)) {
        info.setCategory(jp.getText());
      } else if ("choiceList".equals(fieldName)) {
        if (jp.getCurrentToken() == JsonToken.START_ARRAY) {
          ArrayList<String> choices = new ArrayList<String>();
          while (jp.nextToken() != JsonToken.END_ARRAY) {
            // Non-string entries are skipped, so ["a", 1, "b"] yields {"a", "b"}.
            if (jp.getCurrentToken() == JsonToken.VALUE_STRING) {
              choices.add(jp.getText());
            } else {
              jp.skipChildren();
            }
          }
          info.setChoiceList(choices.toArray(new String[0]));
        }
      } else {
        jp.skipChildren();
      }
    }

    // Done after the loop because "name" may come after "defaultValue" in the JSON; if no name
    // arrived, the default gets a null name.
    if (defaultValue != null) {
      defaultValue.setParamName(info.getName());
    }

    return info;
  }

  protected void setName(String name) {
    this.name = name;
  }

  public String getName() {
    return this.name;
  }

  protected void setDisplayName(String displayName) {
    this.displayName = displayName;
  }

  public String getDisplayName() {
    return this.displayName;
  }

  protected void setCategory(String category) {
    this.category = category;
  }

  public String getCategory() {
    return this.category;
  }

  protected void setDataType(String dataType) {
    // Matches by substring in this order and keeps the first hit, so "GPMultiValue:GPString" maps
    // to GPString; text that matches none leaves dataType unchanged.
    if (dataType.contains(GPBoolean.class.getSimpleName())) {
      this.dataType = GPBoolean.class;
    } else if (dataType.contains(GPDataFile.class.getSimpleName())) {
      this.dataType = GPDataFile.class;
    } else if (dataType.contains(GPDate.class.getSimpleName())) {
      this.dataType = GPDate.class;
    } else if (dataType.contains(GPDouble.class.getSimpleName())) {
      this.dataType = GPDouble.class;
    } else if (dataType.contains(GPFeatureRecordSetLayer.class
        .getSimpleName())) {
      this.dataType = GPFeatureRecordSetLayer.class;
    } else if (dataType.contains(GPLinearUnit.class.getSimpleName())) {
      this.dataType = GPLinearUnit.class;
    } else if (dataType.contains(GPLong.class.getSimpleName())) {
      this.dataType = GPLong.class;
    } else if (dataType.contains(GPMapImage.class.getSimpleName())) {
      this.dataType = GPMapImage.class;
    } else if (dataType
        .contains(GPRasterDataLayer.class.getSimpleName())) {
      // checked before GPRasterData, whose name is a prefix of this one
      this.dataType = GPRasterDataLayer.class;
    } else if (dataType.contains(GPRasterData.class.getSimpleName())) {
      this.dataType = GPRasterData.class;
    } else if (dataType.contains(GPRecordSet.class.getSimpleName())) {
      this.dataType = GPRecordSet.class;
    } else if (dataType.contains(GPString.class.getSimpleName())) {
      this.dataType = GPString.class;
    }
  }

  public Class<?> getDataType() {
    return this.dataType;
  }

  protected void setDirection(GPTaskInfo$ParamDirection direction) {
    this.direction = direction;
  }

  public GPTaskInfo$ParamDirection getDirection() {
    return this.direction;
  }

  protected void setParameterType(GPTaskInfo$ParamType type) {
    this.parameterType = type;
  }

  public GPTaskInfo$ParamType getParameterType() {
    return this.parameterType;
  }

  protected void setChoiceList(String[] choiceList) {
    this.choiceList = choiceList;
  }

  public String[] getChoiceList() {
    return this.choiceList;
  }

  protected void setDefaultValue(GPParameter defaultValue) {
    this.defaultValue = defaultValue;
  }

  public GPParameter getDefaultValue() {
    return this.defaultValue;
  }

}

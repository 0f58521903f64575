/*
 * Describes a single geoprocessing task: its names, category, help link, execution type and
 * parameter descriptions. The fromUrl overloads fetch the task's JSON, with or without credentials
 * built for that URL, and pass the parser to fromJson. fromJson reads the top-level fields through
 * the protected setters. It delegates each parameter object to GPTaskInfo$GPParameterInfo.fromJson
 * and keeps the results in response order. Fields absent from the response stay null.
 */
package com.esri.core.tasks.ags.geoprocessing;

import com.esri.core.internal.io.handler.JsonHandler;
import com.esri.core.internal.io.handler.Credentials;
import com.esri.core.internal.util.JsonSupport;
import com.esri.core.io.EsriServiceException;
import com.esri.core.io.UserCredentials;

import java.io.IOException;
import java.util.ArrayList;

import org.codehaus.jackson.JsonParser;
import org.codehaus.jackson.JsonToken;

public class GPTaskInfo {
  private String name;

  private String displayName;

  private String category;

  private String helpUrl;

  /**
   * null when absent, or when the text is not a known execution type.
   */
  private GPTaskInfo$ExecutionType executionType;

  private GPTaskInfo$GPParameterInfo[] parameters;

  public static GPTaskInfo fromUrl(String url) throws IOException {
    // Uses the request overload that takes no credentials argument.
    JsonParser parser = JsonHandler.requestJson(url, null);
    return fromJson(parser);
  }

  public static GPTaskInfo fromUrl(String url, UserCredentials creds) throws IOException {
    JsonParser parser = JsonHandler.requestJson(url, null,
      Credentials.create(url, creds));
    return fromJson(parser);
  }

  public static GPTaskInfo fromJson(JsonParser jp) throws IOException {
    if (!JsonSupport.isObjectStart(jp)) {
      throw new EsriServiceException(
          "Unable to parse the Response for this GPTaskInfo.");
    }

    GPTaskInfo info = new GPTaskInfo();
    while (jp.nextToken() != JsonToken.END_OBJECT) {
      String fieldName = jp.getCurrentName();
      // Moves to the value, so the branches below read it directly.
      jp.nextToken();
      if ("name".equals(fieldName)) {
        info.setName(jp.getText());
      } else if ("displayName".equals(fieldName)) {
        info.setDisplayName(jp.getText());
      } else if ("category".equals(fieldName)) {
        info.setCategory(jp.getText());
      } else if ("helpUrl".equals(fieldName)) {
        info.setHelpUrl(jp.getText());
      } else if ("executionType".equals(fieldName)) {
        info.setExecutionType(GPTaskInfo$ExecutionType.fromValue(jp.getText()));
      } else if ("parameters".equals(fieldName)) {
        // A non-array value leaves parameters null, while an empty array gives a zero-length
        // array.
        if (jp.getCurrentToken() == JsonToken.START_ARRAY) {
          ArrayList<GPTaskInfo$GPParameterInfo> gpInfos = new ArrayList<GPTaskInfo$GPParameterInfo>();
          while (jp.nextToken() != JsonToken.END_ARRAY) {
            // Non-object elements are skipped whole, so [{...}, "x", {...}] yields two parameter
            // infos in their original order.
            if (jp.getCurrentToken() == JsonToken.START_OBJECT) {
              GPTaskInfo$GPParameterInfo paramInfo = GPTaskInfo$GPParameterInfo.fromJson(jp);
              gpInfos.add(paramInfo);
            } else {
              jp.skipChildren();
            }
          }
          info.setParameters(gpInfos.toArray(new GPTaskInfo$GPParameterInfo[0]));
        }
      } else {
        // Unknown fields are skipped with their nested content, so the loop stays on field names.
        jp.skipChildren();
      }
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

  protected void setHelpUrl(String helpUrl) {
    this.helpUrl = helpUrl;
  }

  public String getHelpUrl() {
    return this.helpUrl;
  }

  protected void setExecutionType(GPTaskInfo$ExecutionType executionType) {
    this.executionType = executionType;
  }

  public GPTaskInfo$ExecutionType getExecutionType() {
    return this.executionType;
  }

  protected void setParameters(GPTaskInfo$GPParameterInfo[] parameters) {
    this.parameters = parameters;
  }

  public GPTaskInfo$GPParameterInfo[] getParameters() {
    return this.parameters;
  }

}

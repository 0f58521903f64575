/*
 * Describes a geoprocessing service: its version, description, record limit, result map server
 * name, execution type and task names. Both fromUrl overloads fetch JSON from the URL and hand the
 * parser to fromJson. One sends no credentials; the other wraps the given credentials for that
 * URL. fromJson fills a new instance field by field, and any field absent from the response keeps
 * its default: null, or 0 for maximumRecords.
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

public class GPServiceInfo {
  private String currentVersion;

  private String serviceDescription;

  /**
   * 0 when the response gives no value.
   */
  private int maximumRecords;

  private String resultMapServerName;

  /**
   * null when absent, or when the text matches neither execution type.
   */
  private GPTaskInfo$ExecutionType executionType;

  private String[] tasks;

  public static GPServiceInfo fromUrl(String url) throws IOException {
    JsonParser parser = JsonHandler.requestJson(url, null, null);
    return fromJson(parser);
  }

  public static GPServiceInfo fromUrl(String url, UserCredentials creds) throws IOException {
    JsonParser parser = JsonHandler.requestJson(url, null,
      Credentials.create(url, creds));
    return fromJson(parser);
  }

  public static GPServiceInfo fromJson(JsonParser jp) throws IOException {
    GPServiceInfo info = new GPServiceInfo();
    if (!JsonSupport.isObjectStart(jp)) {
      throw new EsriServiceException(
          "Unable to parse the Response for this GPTaskInfo.");
    }

    while (jp.nextToken() != JsonToken.END_OBJECT) {
      String fieldName = jp.getCurrentName();
      // Advances to the value, so each branch reads the value token directly.
      jp.nextToken();
      if ("currentVersion".equals(fieldName)) {
        info.currentVersion = jp.getText();
      } else if ("serviceDescription".equals(fieldName)) {
        info.serviceDescription = jp.getText();
      } else if ("maximumRecords".equals(fieldName)) {
        info.maximumRecords = jp.getIntValue();
      } else if ("resultMapServerName".equals(fieldName)) {
        info.resultMapServerName = jp.getText();
      } else if ("executionType".equals(fieldName)) {
        // fromValue ignores case and returns null for text it does not recognize.
        info.executionType = GPTaskInfo$ExecutionType.fromValue(jp.getText());
      } else if ("tasks".equals(fieldName)) {
        // Only an array value fills tasks, one name per element; for example, ["Buffer","Clip"]
        // gives a two-element array in that order.
        if (jp.getCurrentToken() == JsonToken.START_ARRAY) {
          ArrayList<String> taskNames = new ArrayList<String>();
          while (jp.nextToken() != JsonToken.END_ARRAY) {
            taskNames.add(jp.getText());
          }
          info.tasks = taskNames.toArray(new String[0]);
        }
      } else {
        // Skipping unknown values whole keeps the loop positioned on field names.
        jp.skipChildren();
      }
    }
    return info;
  }

  public String[] getTasks() {
    return tasks;
  }

  public GPTaskInfo$ExecutionType getExecutionType() {
    return executionType;
  }

  public String getResultMapServerName() {
    return resultMapServerName;
  }

  public int getMaximumRecords() {
    return maximumRecords;
  }

  public String getServiceDescription() {
    return serviceDescription;
  }

  public String getCurrentVersion() {
    return currentVersion;
  }

}

/*
 * Parses a job's JSON object into its id, status and messages, reading members by name and
 * skipping the rest. Each message is handed to GPMessage.fromJson. That method reads one object
 * and leaves the parser on its end, so this loop can continue with the next element.
 */
package com.esri.core.tasks.ags.geoprocessing;

import com.esri.core.internal.util.JsonSupport;
import com.esri.core.io.EsriServiceException;

import java.io.IOException;
import java.util.ArrayList;

import org.codehaus.jackson.JsonParser;
import org.codehaus.jackson.JsonToken;

/**
 * A submitted geoprocessing job as the service reports it: its id, status and messages.
 */
public class GPJobResource {
  private String jobID;

  private GPJobResource$JobStatus jobStatus;

  private GPMessage[] messages;

  public String getJobID() {
    return this.jobID;
  }

  public GPJobResource$JobStatus getJobStatus() {
    return this.jobStatus;
  }

  public GPMessage[] getMessages() {
    return this.messages;
  }

  public static GPJobResource fromJson(JsonParser jp) throws IOException {
    if (!JsonSupport.isObjectStart(jp)) {
      throw new EsriServiceException(
          "Unable to parse the Response for this GPJobResource.");
    }
    GPJobResource job = new GPJobResource();
    // Each pass moves onto a field name and then onto its value.
    while (jp.nextToken() != JsonToken.END_OBJECT) {
      String fieldName = jp.getCurrentName();
      jp.nextToken();
      if ("jobId".equals(fieldName)) {
        job.jobID = jp.getText();
      } else if ("jobStatus".equals(fieldName)) {
        // A status text not in the enum leaves jobStatus null.
        job.jobStatus = GPJobResource$JobStatus.fromValue(jp.getText());
      } else if ("messages".equals(fieldName)
          && jp.getCurrentToken() == JsonToken.START_ARRAY) {
        ArrayList<GPMessage> messages = new ArrayList<GPMessage>();
        // Each step lands on the start of the next message object, and the loop stops at the
        // array's end.
        while (jp.nextToken() != JsonToken.END_ARRAY) {
          messages.add(GPMessage.fromJson(jp));
        }
        job.messages = messages.toArray(new GPMessage[0]);
      } else {
        // Also reached when messages is not an array, which leaves messages null.
        jp.skipChildren();
      }
    }
    return job;
  }
}

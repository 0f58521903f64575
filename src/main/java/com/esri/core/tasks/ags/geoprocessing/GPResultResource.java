/*
 * Parses a geoprocessing result response into output parameters and messages. fromJson walks the
 * top-level object and hands each "results" element to GPParameter.createFromJson and each
 * "messages" element to GPMessage.fromJson, collecting both into arrays. A field that is absent or
 * is not an array leaves its array null, so callers must check for null as well as for empty.
 */
package com.esri.core.tasks.ags.geoprocessing;

import com.esri.core.internal.util.JsonSupport;
import com.esri.core.io.EsriServiceException;

import java.io.IOException;
import java.util.ArrayList;

import org.codehaus.jackson.JsonParser;
import org.codehaus.jackson.JsonToken;

public class GPResultResource {
  
    // Result
    private GPParameter[] outputParameters;

    // Message
    private GPMessage[] messages;

    public GPParameter[] getOutputParameters() {
      return this.outputParameters;
    }

    public GPMessage[] getMessages() {
      return this.messages;
    }
    
    public static GPResultResource fromJson(JsonParser jp) throws IOException {
      if (!JsonSupport.isObjectStart(jp)) {
          throw new EsriServiceException(
              "Unable to parse the Response for this GPJobResource.");
        }

        GPResultResource resultResource = new GPResultResource();
        while (jp.nextToken() != JsonToken.END_OBJECT) {
          String fieldName = jp.getCurrentName();
          // Moves to the value, so the branches below test the value's token.
          jp.nextToken();
          if ("results".equals(fieldName)) {
            // A non-array value is skipped instead of raising an error, which leaves
            // outputParameters null.
            if (jp.getCurrentToken() != JsonToken.START_ARRAY) {
              jp.skipChildren();
              continue;
            }

            ArrayList<GPParameter> parameters = new ArrayList<GPParameter>();

            // Each element parser must consume its whole element, or this loop would misread the
            // next token.
            while (jp.nextToken() != JsonToken.END_ARRAY) {
              GPParameter parameter = GPParameter.createFromJson(jp);
              parameters.add(parameter);
            }
            resultResource.outputParameters = parameters
                .toArray(new GPParameter[0]);
          } else if ("messages".equals(fieldName)) {
            if (jp.getCurrentToken() != JsonToken.START_ARRAY) {
              jp.skipChildren();
              continue;
            }
            ArrayList<GPMessage> messages = new ArrayList<GPMessage>();
            while (jp.nextToken() != JsonToken.END_ARRAY) {
              GPMessage message = GPMessage.fromJson(jp);
              messages.add(message);
            }

            resultResource.messages = messages.toArray(new GPMessage[0]);
          } else {
            jp.skipChildren();
          }
        }
        // Fields never seen in the response stay null.
        return resultResource;
    }
  
}

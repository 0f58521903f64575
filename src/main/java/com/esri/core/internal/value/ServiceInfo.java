package com.esri.core.internal.value;

import java.io.IOException;

import org.codehaus.jackson.JsonParser;
import org.codehaus.jackson.JsonToken;

/**
 * A server's description. So far it holds the owning system URL read from the server's info
 * resource; the map-service members come with the map-service layers.
 */
public class ServiceInfo {

  String owningSystemUrl;

  public String getOwningSystemUrl() {
    return owningSystemUrl;
  }

  /** Reads the object the parser is on; returns null when it is not on an object start. */
  public static ServiceInfo fromJson(final JsonParser jp) throws IOException {
    if (jp.getCurrentToken() != JsonToken.START_OBJECT) {
      return null;
    }
    final ServiceInfo info = new ServiceInfo();
    while (jp.nextToken() != JsonToken.END_OBJECT) {
      final String name = jp.getCurrentName();
      jp.nextToken();
      if ("owningSystemUrl".equals(name)) {
        info.owningSystemUrl = jp.getText();
      } else {
        jp.skipChildren();
      }
    }
    return info;
  }
}

/*
 * Requests the JSON at the given URL and returns the text of its top-level currentVersion member.
 * The constructor keeps only the URL and credentials, and no callback is passed to ServiceTask.
 */
package com.esri.core.internal.tasks.portal;

import com.esri.core.internal.io.handler.Credentials;
import com.esri.core.internal.io.handler.JsonHandler;
import com.esri.core.internal.tasks.ServiceTask;
import com.esri.core.io.UserCredentials;

import java.io.IOException;

import org.codehaus.jackson.JsonParser;
import org.codehaus.jackson.JsonToken;

/**
 * Reads currentVersion from a sharing URL. Any failure (HTTP error, a body that is not JSON, an
 * error body) is thrown, which tells the portal that the URL is not its sharing URL. The search
 * request is taken for the form shared by the portal tasks.
 */
public class VersionTask extends ServiceTask<String> {

  private final String url;
  private final UserCredentials credentials;

  public VersionTask(final PortalSearchRequest request, final String url, final UserCredentials credentials) {
    this.url = url;
    this.credentials = credentials;
  }

  @Override
  public String execute() throws IOException {
    final JsonParser jp = JsonHandler.requestJson(url, null, Credentials.create(url, credentials));
    // A reply that is not a JSON object, such as an array, is thrown as an IOException naming the
    // URL.
    if (jp.getCurrentToken() != JsonToken.START_OBJECT) {
      throw new IOException("No portal version at " + url);
    }
    String version = null;
    while (jp.nextToken() != JsonToken.END_OBJECT) {
      final String name = jp.getCurrentName();
      jp.nextToken();
      if ("currentVersion".equals(name)) {
        // getText() gives the token's text, so a number such as 10.3 is returned as "10.3"; a
        // repeated member replaces the earlier value.
        version = jp.getText();
      } else {
        jp.skipChildren();
      }
    }
    // Null when the object has no currentVersion member.
    return version;
  }
}

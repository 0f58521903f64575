/*
 * Fetches a GetMap image as bytes and tells an image from an XML error reply by its first
 * non-blank character. The base URL and the merged query come from GetCapabilitiesTask, so
 * parameters already in the service URL are kept unless GetMap sets the same name.
 */
package com.esri.core.internal.tasks.wms;

import com.esri.core.internal.io.handler.Credentials;
import com.esri.core.internal.io.handler.RetryingRequestExecutor;
import com.esri.core.io.UserCredentials;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Fetches a map image from a WMS service: GET {url}?SERVICE=WMS&REQUEST=GetMap&... A service
 * exception (an XML reply in place of the image) is thrown as an IOException with its text.
 */
public class GetMapTask {

  /**
   * Captures the text of a ServiceException element, with or without a namespace prefix or
   * attributes, up to the next tag.
   */
  private static final Pattern EXCEPTION = Pattern.compile("<(?:\\w+:)?ServiceException(?:\\s[^>]*)?>([^<]*)<");

  private final GetMapParameters parameters;
  private final String url;
  private final UserCredentials credentials;

  public GetMapTask(GetMapParameters parameters, String url, UserCredentials credentials) {
    this.parameters = parameters;
    this.url = url;
    this.credentials = credentials;
  }

  public byte[] execute() throws IOException {
    byte[] image = RetryingRequestExecutor.fetchBytesWithCredentials(GetCapabilitiesTask.base(url),
        GetCapabilitiesTask.query(url, parameters.toParams()), Credentials.create(url, credentials));
    // Only the first 512 bytes are decoded for this test, which covers leading whitespace before
    // an XML reply; an empty reply is returned as an empty array.
    String start = new String(image, 0, Math.min(image.length, 512), StandardCharsets.UTF_8).trim();
    if (start.startsWith("<")) {
      Matcher m = EXCEPTION.matcher(new String(image, StandardCharsets.UTF_8));
      // When no ServiceException is found, the caller still gets an error rather than the XML
      // bytes.
      throw new IOException(m.find() ? m.group(1).trim() : "The WMS service sent no image");
    }
    return image;
  }
}

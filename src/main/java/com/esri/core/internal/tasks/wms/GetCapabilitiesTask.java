/*
 * Fetches a WMS capabilities document and parses it into a WMSServiceInfo. execute() splits the
 * service URL into its base and its existing query, merges that query with the request's own
 * parameters, fetches the bytes through RetryingRequestExecutor with credentials made for the full
 * URL, and parses them. GetMapTask also calls base() and query(), so both requests treat query
 * parameters already in the service URL alike.
 */
package com.esri.core.internal.tasks.wms;

import com.esri.core.internal.io.handler.Credentials;
import com.esri.core.internal.io.handler.RetryingRequestExecutor;
import com.esri.core.io.UserCredentials;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.util.LinkedHashMap;
import java.util.Map;

import javax.xml.parsers.ParserConfigurationException;

import org.xml.sax.SAXException;

/**
 * Reads the capabilities of a WMS service: GET {url}?SERVICE=WMS&REQUEST=GetCapabilities.
 */
public class GetCapabilitiesTask {

  private final GetCapabilitiesParameters parameters;
  private final String url;
  private final UserCredentials credentials;

  public GetCapabilitiesTask(GetCapabilitiesParameters parameters, String url, UserCredentials credentials) {
    this.parameters = parameters;
    this.url = url;
    this.credentials = credentials;
  }

  public WMSServiceInfo execute() throws IOException, ParserConfigurationException, SAXException {
    // The whole reply is read into memory before it is parsed.
    byte[] xml = RetryingRequestExecutor.fetchBytesWithCredentials(base(url), query(url, parameters.toParams()),
        Credentials.create(url, credentials));
    return WMSServiceInfo.parse(new ByteArrayInputStream(xml));
  }

  /** The URL without its query. */
  static String base(String url) {
    int question = url.indexOf('?');
    return question < 0 ? url : url.substring(0, question);
  }

  /**
   * The parameters the URL's query already holds, then the request's own ones, which replace those
   * of the same name in any case (WMS names are not case-sensitive).
   */
  static Map<String, String> query(String url, Map<String, String> own) throws UnsupportedEncodingException {
    Map<String, String> all = new LinkedHashMap<String, String>();
    int question = url.indexOf('?');
    if (question >= 0) {
      // Each pair is split at its first =, and both sides are decoded as UTF-8; a pair without =
      // keeps its name with an empty value.
      for (String pair : url.substring(question + 1).split("&")) {
        int eq = pair.indexOf('=');
        String name = URLDecoder.decode(eq < 0 ? pair : pair.substring(0, eq), "UTF-8");
        boolean replaced = false;
        // Compared without case, so service=wms in the URL is dropped when the request sets
        // SERVICE.
        for (String ownName : own.keySet()) {
          replaced |= ownName.equalsIgnoreCase(name);
        }
        // Empty names, as from a doubled &, are skipped; a name repeated in the URL keeps its
        // first place but its last value.
        if (name.length() > 0 && !replaced) {
          all.put(name, eq < 0 ? "" : URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
        }
      }
    }
    // The request's parameters go last, so "wms?map=a&service=wms" gives map=a, SERVICE=WMS,
    // REQUEST=GetCapabilities.
    all.putAll(own);
    return all;
  }
}

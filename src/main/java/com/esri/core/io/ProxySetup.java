package com.esri.core.io;

import com.esri.core.internal.io.handler.TokenHttpHandler;

/**
 * ProxySetup Provide static methods to configure HTTP Proxy to be used by the library.
 *
 */
public class ProxySetup {
  /**
   * Set the proxy parameters so that any requests that need to pass through the proxy
   * will be redirected appropriately.
   * @param host - The host name of the proxy.
   * @param port - The port the proxy is listening on.
   */
  public static void setupProxy(String host, int port) {
    // Without an explicit scheme, the proxy is set up with "http".
    TokenHttpHandler.setProxyWithScheme(host, port, "http");
  }
  
  /**
   * Set the proxy parameters so that any requests that need to pass through the proxy
   * will be redirected appropriately.
   * @param host - The host name of the proxy.
   * @param port - The port the proxy is listening on.
   * @param scheme - The scheme to use.
   */
  public static void setupProxy(String host, int port, String scheme) {
    TokenHttpHandler.setProxyWithScheme(host, port, scheme);
  }

  /**
   * Set the proxy parameters so that any requests that need to pass through the proxy
   * will be redirected appropriately.
   * @param host - The host name of the proxy.
   * @param port - The port the proxy is listening on.
   * @param credentials - The credentials for the proxy authentication.
   */
  public static void setupProxy(String host, int port, UserCredentials credentials) throws EsriSecurityException {
    setupProxy(host, port, "http", credentials);
  }
  
  /**
   * Set the proxy parameters so that any requests that need to pass through the proxy
   * will be redirected appropriately.
   * @param host - The host name of the proxy.
   * @param port - The port the proxy is listening on.
   * @param scheme - The scheme to use.
   * @param credentials - The credentials for the proxy authentication.
   */
  public static void setupProxy(String host, int port, String scheme, UserCredentials credentials) throws EsriSecurityException {
    TokenHttpHandler.setProxyWithScheme(host, port, scheme);
    TokenHttpHandler.setHttpCredentials(scheme + "://" + host + ":" + port, credentials);
  }

  /**
   * Set the proxy parameters so that any requests that need to pass through the proxy
   * will be redirected appropriately.
   * @param proxyUrl - the proxy URL.
   * @param credentials - The credentials for the proxy authentication.
   */
  public static void setupProxyAuthentication(String proxyUrl, UserCredentials credentials) {
    // Delegates unchanged to setupProxy(proxyUrl, credentials).
    setupProxy(proxyUrl, credentials);
  }

  /**
   * Set the proxy parameters so that any requests that need to pass through the proxy
   * will be redirected appropriately.
   * @param proxyUrl - the proxy URL in the form of scheme://host:port
   * @param credentials - The credentials for the proxy authentication.
   */
  public static void setupProxy(String proxyUrl, UserCredentials credentials) {
    try {
      int schemeEnd = proxyUrl.indexOf("://");
      String proxyScheme = proxyUrl.substring(0, schemeEnd);
      int portColon = proxyUrl.indexOf(':', schemeEnd + 3);
      String proxyHost = proxyUrl.substring(schemeEnd + 3, portColon);
      int proxyPort = Integer.parseInt(proxyUrl.substring(portColon + 1));

      TokenHttpHandler.setProxyWithScheme(proxyHost, proxyPort, proxyScheme);
      // The whole URL string as passed in, not the parsed parts, is the key for the credentials.
      TokenHttpHandler.setHttpCredentials(proxyUrl, credentials);
    } catch (Exception ex) {
      throw new RuntimeException("Please verify the format of the proxy URL. " + ex.getLocalizedMessage());
    }
  }
}

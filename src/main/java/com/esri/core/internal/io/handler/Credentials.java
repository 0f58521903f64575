/*
 * Pairs the user's credentials with the URL they apply to. The setters write through to the
 * wrapped UserCredentials, so a token service URL or SSL flag found during one request is kept for
 * later requests. forUrl limits credentials to their token service's site, and resolveUrl moves
 * the URL to https when SSL is required.
 */
package com.esri.core.internal.io.handler;

import com.esri.core.io.EsriSecurityException;
import com.esri.core.io.UserCredentials;

/**
 * The token context of one request: the user's credentials (the same object, so a generated token
 * stays with them) and the URL of the secured service.
 */
public class Credentials {

  final UserCredentials credentials;
  final String serviceUrl;

  private Credentials(final String serviceUrl, final UserCredentials credentials) {
    this.serviceUrl = serviceUrl;
    this.credentials = credentials;
  }

  /**
   * Returns null for null credentials. User name and password without a token service are sent as
   * HTTP basic credentials to the service's host.
   */
  public static Credentials create(final String serviceUrl, final UserCredentials c) {
    if (c == null) {
      return null;
    }
    // For HTTP-type credentials, create registers them with TokenHttpHandler as a side effect; a
    // null service URL skips this step.
    if (serviceUrl != null && c.verifyAuthenticationType() == UserCredentials.AuthenticationType.HTTP) {
      try {
        TokenHttpHandler.setHttpCredentials(serviceUrl, c);
      } catch (final EsriSecurityException e) {
        // a malformed URL fails again when the request is sent
      }
    }
    return new Credentials(serviceUrl, c);
  }

  /**
   * The credentials to send to the URL: c when the URL is on the same site as c's token service,
   * otherwise null, so that they do not go to other hosts.
   */
  public static UserCredentials forUrl(final String url, final UserCredentials c) {
    return c != null && CredentialStore.isSameSite(url, c.getTokenServiceUrl()) ? c : null;
  }

  public String getTokenServiceUrl() {
    return credentials.getTokenServiceUrl();
  }

  public void setTokenServiceUrl(final String tokenServiceUrl) {
    credentials.setTokenServiceUrl(tokenServiceUrl);
  }

  public void setSsl(final boolean ssl) {
    credentials.setSSLRequired(ssl);
  }

  /** The URL to send: switched to https when the token service asks for SSL. */
  public String resolveUrl(final String url) {
    return credentials.isSSLRequired() && url.startsWith("http://") ? "https://" + url.substring(7) : url;
  }
}

/*
 * Fetches one portal user's JSON profile and builds a PortalUser bound to the search request's
 * portal. The two shorter constructors pass no callback, and the first also passes no user name,
 * so execute() then takes the name from the credentials.
 */
package com.esri.core.internal.tasks.portal;

import com.esri.core.internal.io.handler.Credentials;
import com.esri.core.internal.io.handler.JsonHandler;
import com.esri.core.internal.tasks.ServiceTask;
import com.esri.core.io.UserCredentials;
import com.esri.core.map.CallbackListener;
import com.esri.core.portal.PortalUser;

import java.io.IOException;

/**
 * Reads a user, {sharing}/community/users/{name}: the named user, or the signed-in user when no
 * name is given.
 */
public class UserTask extends ServiceTask<PortalUser> {

  private final PortalSearchRequest request;
  private final String sharingUrl;
  private final String username;
  private final UserCredentials credentials;

  public UserTask(final PortalSearchRequest request, final String sharingUrl, final UserCredentials credentials) {
    this(request, sharingUrl, null, credentials, null);
  }

  public UserTask(final PortalSearchRequest request, final String sharingUrl, final String username,
      final UserCredentials credentials) {
    this(request, sharingUrl, username, credentials, null);
  }

  public UserTask(final PortalSearchRequest request, final String sharingUrl, final String username,
      final UserCredentials credentials, final CallbackListener<PortalUser> callback) {
    super(callback);
    this.request = request;
    this.sharingUrl = sharingUrl;
    this.username = username;
    this.credentials = credentials;
  }

  @Override
  public PortalUser execute() throws IOException {
    // An explicit username wins; otherwise the credentials' user name is used, so no username with
    // credentials for "u1" gives {sharing}/community/users/u1.
    final String name = username != null ? username : credentials == null ? null : credentials.getUserName();
    final String url = sharingUrl + "/community/users/" + name;
    // The parser returned by requestJson is handed straight to PortalUser.fromJson, together with
    // the portal from the request.
    return PortalUser.fromJson(JsonHandler.requestJson(url, null, Credentials.create(url, credentials)),
        request.getPortal());
  }
}

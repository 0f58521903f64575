/*
 * Chooses the self resource path from the portal's version and adds a culture parameter when a
 * default culture is set. The response is parsed into a PortalInfo tied to the portal; only the
 * request's portal is used, never its query.
 */
package com.esri.core.internal.tasks.portal;

import com.esri.core.internal.io.handler.Credentials;
import com.esri.core.internal.io.handler.JsonHandler;
import com.esri.core.internal.tasks.ServiceTask;
import com.esri.core.io.UserCredentials;
import com.esri.core.portal.Portal;
import com.esri.core.portal.PortalException;
import com.esri.core.portal.PortalInfo;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

/**
 * Reads the portal's self description: {sharing}/portals/self, or /accounts/self on portals older
 * than 1.6.2, in the default culture.
 */
public class PortalInfoTask extends ServiceTask<PortalInfo> {

  private final PortalSearchRequest request;
  private final String sharingUrl;
  private final UserCredentials credentials;

  public PortalInfoTask(final PortalSearchRequest request, final String sharingUrl, final UserCredentials credentials) {
    this.request = request;
    this.sharingUrl = sharingUrl;
    this.credentials = credentials;
  }

  @Override
  public PortalInfo execute() throws PortalException, IOException {
    final Portal portal = request.getPortal();
    // Portals before 1.6.2 get /accounts/self; later ones get /portals/self.
    final String url = sharingUrl + (portal.isPreVersion162() ? "/accounts/self" : "/portals/self");
    final Map<String, String> params = new HashMap<String, String>();
    // With a null default culture, the parameter map stays empty.
    if (Portal.DEFAULT_CULTURE != null) {
      params.put("culture", Portal.DEFAULT_CULTURE);
    }
    return PortalInfo.fromJson(JsonHandler.requestJson(url, params, Credentials.create(url, credentials)), portal);
  }
}

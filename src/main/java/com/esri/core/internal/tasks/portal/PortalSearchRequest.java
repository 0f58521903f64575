/*
 * Pairs a portal with optional query parameters and turns them into request parameters. The search
 * tasks read the portal and query through the getters, so the query must be set before a search
 * for generateRequestParams to produce it.
 */
package com.esri.core.internal.tasks.portal;

import com.esri.core.portal.Portal;
import com.esri.core.portal.PortalException;
import com.esri.core.portal.PortalQueryParams;

import java.io.IOException;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * The portal a task asks and, for searches, the query. A search that may not reach public content
 * is limited to the portal's organization.
 */
public class PortalSearchRequest {

  private final Portal portal;
  private PortalQueryParams queryParams;

  public PortalSearchRequest(final Portal portal) {
    this.portal = portal;
  }

  public Portal getPortal() {
    return portal;
  }

  public PortalQueryParams getQueryParams() {
    return queryParams;
  }

  public void setQueryParams(final PortalQueryParams queryParams) {
    this.queryParams = queryParams;
  }

  public Map<String, String> generateRequestParams() throws IOException {
    final Map<String, String> params = new LinkedHashMap<String, String>();
    if (queryParams != null) {
      String organization = null;
      // A search that cannot reach public content needs the organization id, which costs a portal
      // info request; a PortalException from it is wrapped in an IOException.
      if (!queryParams.isCanSearchPublic()) {
        try {
          organization = portal.fetchPortalInfo().getOrganizationId();
        } catch (final PortalException e) {
          throw new IOException(e);
        }
      }
      params.putAll(queryParams.generateRequestParams(organization, portal.isPreVersion162()));
    }
    // f is put last, so it is json even if the query's own params held an f; with no query set, it
    // is the only entry.
    params.put("f", "json");
    return params;
  }
}

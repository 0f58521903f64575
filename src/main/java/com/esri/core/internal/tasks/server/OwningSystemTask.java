/*
 * Requests the JSON at the given info URL, with credentials built for that URL, and parses it into
 * a ServiceInfo. The URL is used exactly as given, and no callback is passed to ServiceTask.
 */
package com.esri.core.internal.tasks.server;

import com.esri.core.internal.io.handler.Credentials;
import com.esri.core.internal.io.handler.JsonHandler;
import com.esri.core.internal.tasks.ServiceTask;
import com.esri.core.internal.value.ServiceInfo;
import com.esri.core.io.UserCredentials;

import java.io.IOException;

/**
 * Reads a server's {rest}/info, whose owningSystemUrl names the portal the server is federated
 * with.
 */
public class OwningSystemTask extends ServiceTask<ServiceInfo> {

  private final String infoUrl;
  private final UserCredentials credentials;

  public OwningSystemTask(final String infoUrl, final UserCredentials credentials) {
    this.infoUrl = infoUrl;
    this.credentials = credentials;
  }

  @Override
  public ServiceInfo execute() throws IOException {
    return ServiceInfo.fromJson(JsonHandler.requestJson(infoUrl, null, Credentials.create(infoUrl, credentials)));
  }
}

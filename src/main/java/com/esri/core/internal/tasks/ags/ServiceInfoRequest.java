/*
 * Makes the same request as MapServiceInfoTask for callers that need a ServiceInfo; execute casts
 * the inherited result to that type.
 */
package com.esri.core.internal.tasks.ags;

import com.esri.core.internal.value.ServiceInfo;
import com.esri.core.io.UserCredentials;

import java.io.IOException;

/**
 * Fetches the description of a cached map service, with its tiling scheme.
 */
public class ServiceInfoRequest extends MapServiceInfoTask {

	public ServiceInfoRequest(String url, UserCredentials credentials) {
		super(url, credentials);
	}

	@Override
	public ServiceInfo execute() throws IOException {
		return (ServiceInfo) super.execute();
	}
}

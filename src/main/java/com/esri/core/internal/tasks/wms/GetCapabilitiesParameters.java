/*
 * Builds the fixed query parameters of a WMS GetCapabilities request in an insertion-ordered map,
 * so the query is sent with SERVICE before REQUEST.
 */
package com.esri.core.internal.tasks.wms;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * The parameters of a WMS GetCapabilities request. No version is asked for, so the service
 * answers with its highest one (or the one the service URL already names).
 */
public class GetCapabilitiesParameters {

  public GetCapabilitiesParameters() {
  }

  Map<String, String> toParams() {
    Map<String, String> params = new LinkedHashMap<String, String>();
    params.put("SERVICE", "WMS");
    params.put("REQUEST", "GetCapabilities");
    return params;
  }
}

package com.esri.core.internal.io.handler;

import org.apache.http.HttpResponse;

/**
 * Lets a caller inspect or take over a response before its body is read.
 */
public interface ResponseListener {
		  /**
		   * This method will get the HTTP response and can 
		   * modify that response in any way the caller wishes (ie: consume entity).
		   * @param response the HTTP response which is next to be processed
		   * @return true if the response was handled and no further processing should happen
		   */
		  boolean onResponseInterception(HttpResponse response);
		}

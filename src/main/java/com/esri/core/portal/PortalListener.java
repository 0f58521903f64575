/*
 * Same shape as CallbackListener, but for portal requests.
 */
package com.esri.core.portal;

/**
 * Receives the result of an asynchronous portal request, or its failure.
 */
public interface PortalListener<T> {

	void onCallback(T result);

	void onError(Throwable e);
}

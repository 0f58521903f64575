/*
 * WebMap.newInstance calls one of the two from a background thread.
 */
package com.esri.core.map;

/**
 * Receives the result of an asynchronous operation, or the error that ended it.
 */
public interface CallbackListener<T> {

  void onCallback(T result);

  void onError(Throwable e);
}

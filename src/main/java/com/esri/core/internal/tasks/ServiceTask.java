/*
 * Runs one service request either on the calling thread, through execute, or as a Callable on an
 * executor. When it runs as a Callable, the optional callback also hears of the result or the
 * failure. Subclasses supply only execute.
 */
package com.esri.core.internal.tasks;

import com.esri.core.map.CallbackListener;
import com.esri.core.portal.PortalException;

import java.io.IOException;
import java.lang.reflect.InvocationTargetException;
import java.util.concurrent.Callable;

import javax.xml.parsers.ParserConfigurationException;

import org.xml.sax.SAXException;

/**
 * A request to a service that can run on the calling thread ({@link #execute}) or on an executor
 * ({@link #call}), in which case the result or the failure also goes to the callback, if any.
 */
public abstract class ServiceTask<T> implements Callable<T> {

  private final CallbackListener<T> callback;

  protected ServiceTask() {
    this(null);
  }

  protected ServiceTask(final CallbackListener<T> callback) {
    this.callback = callback;
  }

  public abstract T execute() throws PortalException, IOException, ClassNotFoundException, IllegalAccessException,
      InstantiationException, NoSuchMethodException, InvocationTargetException, ParserConfigurationException,
      SAXException;

  @Override
  public T call() throws Exception {
    // execute is called inside the try alone. If onCallback throws, that exception escapes call
    // and onError is not invoked.
    final T result;
    try {
      result = execute();
    } catch (final Throwable t) {
      if (callback != null) {
        callback.onError(t);
      }
      // onError has already seen the failure. Errors and other non-Exception throwables are
      // wrapped so that call can declare Exception only.
      throw t instanceof Exception ? (Exception) t : new Exception(t);
    }
    if (callback != null) {
      callback.onCallback(result);
    }
    return result;
  }
}

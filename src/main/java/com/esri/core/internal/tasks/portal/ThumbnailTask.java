/*
 * Fetches the bytes at the given URL through RetryingRequestExecutor, with credentials made for
 * that URL and no extra parameters. The callback constructor lets ServiceTask report the result;
 * the shorter one passes null.
 */
package com.esri.core.internal.tasks.portal;

import com.esri.core.internal.io.handler.Credentials;
import com.esri.core.internal.io.handler.RetryingRequestExecutor;
import com.esri.core.internal.tasks.ServiceTask;
import com.esri.core.io.UserCredentials;
import com.esri.core.map.CallbackListener;

/**
 * Downloads a thumbnail's bytes, with the token when the credentials hold one.
 */
public class ThumbnailTask extends ServiceTask<byte[]> {

  private final String url;
  private final UserCredentials credentials;

  public ThumbnailTask(final String url, final UserCredentials credentials) {
    this(url, credentials, null);
  }

  public ThumbnailTask(final String url, final UserCredentials credentials, final CallbackListener<byte[]> callback) {
    super(callback);
    this.url = url;
    this.credentials = credentials;
  }

  @Override
  public byte[] execute() {
    return RetryingRequestExecutor.fetchBytesWithCredentials(url, null, Credentials.create(url, credentials));
  }
}

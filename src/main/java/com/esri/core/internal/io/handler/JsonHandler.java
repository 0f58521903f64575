/*
 * Sends requests through RetryingRequestExecutor, or directly through TokenHttpHandler when a POST
 * is forced, and turns each response into a parser. parse reads the whole body into memory so it
 * can scan it once for an error and then parse it again from the start. request wraps checked
 * exceptions, while requestJson lets IOException through.
 */
package com.esri.core.internal.io.handler;

import com.esri.core.internal.util.JsonSupport;
import com.esri.core.io.EsriServiceException;
import com.esri.core.io.UserCredentials;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.client.methods.HttpPost;
import org.codehaus.jackson.JsonParser;
import org.codehaus.jackson.JsonToken;

/**
 * Fetches JSON resources through {@link RetryingRequestExecutor} (token and one retry) and returns
 * a parser placed on the first token. A copy of the parameters is sent, with f=json added when
 * absent, and an {"error":{...}} body is thrown as {@link EsriServiceException}.
 */
public final class JsonHandler {

  private JsonHandler() {
  }

  public static JsonParser request(final String url, final Map<String, String> params, final UserCredentials c) {
    return request(url, params, false, c);
  }

  /** With post set the request is always a POST form, however short. */
  public static JsonParser request(final String url, final Map<String, String> params, final boolean post,
      final UserCredentials c) {
    try {
      // Credentials.create runs before either branch, so HTTP credentials are registered for both
      // the GET and the POST path.
      final Credentials auth = Credentials.create(url, c);
      if (!post) {
        return requestJson(url, params, auth);
      }
      // withFormat copies the caller's map, so the token added next never appears in it.
      final Map<String, String> all = withFormat(params);
      final String token = TokenHttpHandler.getToken(auth);
      if (token != null) {
        all.put("token", token);
      }
      final List<NameValuePair> form = new ArrayList<NameValuePair>();
      TokenHttpHandler.canUseGet(url, all, form);
      final HttpPost req = TokenHttpHandler.buildPost(TokenHttpHandler.appendToken(url, auth), form,
          TokenHttpHandler.getReferer(auth));
      final HttpResponse res = TokenHttpHandler.httpClient.execute(req);
      TokenHttpHandler.checkResponse(res);
      return parse(res.getEntity().getContent());
    } catch (final RuntimeException e) {
      throw e;
    } catch (final Exception e) {
      throw new RuntimeException(e);
    }
  }

  public static JsonParser requestJson(final String url, final Map<String, String> params) throws IOException {
    return requestJson(url, params, null);
  }

  public static JsonParser requestJson(final String url, final Map<String, String> params, final Credentials c)
      throws IOException {
    return parse(RetryingRequestExecutor.fetchStreamRetry(url, withFormat(params), c));
  }

  /** Used for the later pages of a search, which carry no credentials. */
  public static JsonParser fetchParser(final String url, final Map<String, String> params) throws IOException {
    return requestJson(url, params, null);
  }

  private static Map<String, String> withFormat(final Map<String, String> params) {
    // A null map gives just {f=json}, and an f the caller already set is kept.
    final Map<String, String> all = params == null ? new HashMap<String, String>() : new HashMap<String, String>(params);
    if (!all.containsKey("f")) {
      all.put("f", "json");
    }
    return all;
  }

  private static JsonParser parse(final InputStream in) throws IOException {
    final ByteArrayOutputStream buffer = new ByteArrayOutputStream();
    try {
      final byte[] chunk = new byte[8192];
      for (int n; (n = in.read(chunk)) != -1;) {
        buffer.write(chunk, 0, n);
      }
    } finally {
      // The stream is closed even when a read fails.
      in.close();
    }
    final byte[] body = buffer.toByteArray();
    final JsonParser probe = JsonSupport.jsonFactory.createJsonParser(body);
    // The body counts as an error only when it is an object whose first field is named error; an
    // error field later in the object, or a top-level array, returns normally.
    if (probe.nextToken() == JsonToken.START_OBJECT && probe.nextToken() == JsonToken.FIELD_NAME
        && "error".equals(probe.getCurrentName())) {
      // A fresh parser is needed because the probe has already moved past the object start.
      final JsonParser error = JsonSupport.jsonFactory.createJsonParser(body);
      error.nextToken();
      throw EsriServiceException.fromJson(error);
    }
    final JsonParser jp = JsonSupport.jsonFactory.createJsonParser(body);
    // The returned parser already sits on its first token, so callers inspect the current token
    // instead of calling nextToken first.
    jp.nextToken();
    return jp;
  }
}

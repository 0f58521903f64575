/*
 * Adds an Accept-Encoding of gzip to each outgoing request unless that header is already set, in
 * which case the existing value is left as it is.
 */
package unnamed;

import org.apache.http.HttpRequest;
import org.apache.http.HttpRequestInterceptor;
import org.apache.http.protocol.HttpContext;

/**
 * Asks servers for gzip-compressed answers, which {@link ResponseHeaderInterceptor} unpacks.
 */
public class RequestHeaderInterceptor implements HttpRequestInterceptor {

	@Override
	public void process(HttpRequest request, HttpContext context) {
		if (!request.containsHeader("Accept-Encoding")) {
			request.addHeader("Accept-Encoding", "gzip");
		}
	}
}

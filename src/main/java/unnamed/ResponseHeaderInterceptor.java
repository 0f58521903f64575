/*
 * Wraps the response entity in a GzipDecompressingEntity when its Content-Encoding lists gzip, so
 * reading the body inflates it as it goes.
 */
package unnamed;

import org.apache.http.Header;
import org.apache.http.HeaderElement;
import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.HttpResponseInterceptor;
import org.apache.http.client.entity.GzipDecompressingEntity;
import org.apache.http.protocol.HttpContext;

/**
 * Unpacks answers sent with Content-Encoding gzip, so callers read the plain body.
 */
public class ResponseHeaderInterceptor implements HttpResponseInterceptor {

	@Override
	public void process(HttpResponse response, HttpContext context) {
		HttpEntity entity = response.getEntity();
		Header encoding = entity == null ? null : entity.getContentEncoding();
		// Responses with no entity or no Content-Encoding pass through untouched.
		if (encoding == null) {
			return;
		}
		for (HeaderElement element : encoding.getElements()) {
			// The match ignores case, so "GZIP" also triggers unpacking, and the first match ends
			// the loop.
			if (element.getName().equalsIgnoreCase("gzip")) {
				response.setEntity(new GzipDecompressingEntity(entity));
				return;
			}
		}
	}
}

/*
 * Redirects only on 301, 302, 303 and 307 answers that carry a Location header, whatever the
 * request method, and escapes spaces in the Location before the default handler parses it.
 */
package unnamed;

import java.net.URI;

import org.apache.http.Header;
import org.apache.http.HttpResponse;
import org.apache.http.ProtocolException;
import org.apache.http.impl.client.DefaultRedirectHandler;
import org.apache.http.protocol.HttpContext;

/**
 * Follows 301, 302, 303 and 307 answers to GET and POST requests alike, and takes a Location with
 * spaces by escaping them; relative locations are resolved by the default handler.
 */
@SuppressWarnings("deprecation")
public class LenientRedirectHandler extends DefaultRedirectHandler {

	@Override
	public boolean isRedirectRequested(HttpResponse response, HttpContext context) {
		switch (response.getStatusLine().getStatusCode()) {
		case 301:
		case 302:
		case 303:
		case 307:
			// Without a Location header the response is kept as it is instead of reaching
			// getLocationURI.
			return response.getFirstHeader("Location") != null;
		default:
			return false;
		}
	}

	@Override
	public URI getLocationURI(HttpResponse response, HttpContext context) throws ProtocolException {
		Header location = response.getFirstHeader("Location");
		if (location != null) {
			// The header is rewritten on the response itself and trimmed first, so blanks at
			// either end are not encoded; e.g. "a b.png" becomes "a%20b.png".
			response.setHeader("Location", location.getValue().trim().replace(" ", "%20"));
		}
		return super.getLocationURI(response, context);
	}
}

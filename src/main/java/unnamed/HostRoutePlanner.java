/*
 * Builds every route as a single hop through the stored proxy. It fills in a missing target port,
 * and the route counts as secure exactly when the scheme is https, in any letter case.
 */
package unnamed;

import org.apache.http.HttpException;
import org.apache.http.HttpHost;
import org.apache.http.HttpRequest;
import org.apache.http.conn.routing.HttpRoute;
import org.apache.http.conn.routing.HttpRoutePlanner;
import org.apache.http.protocol.HttpContext;

/**
 * Routes every request through one proxy host; a target without a port gets its scheme's
 * default port.
 */
public class HostRoutePlanner implements HttpRoutePlanner {

	public final HttpHost proxy;

	public HostRoutePlanner(HttpHost proxy) {
		this.proxy = proxy;
	}

	@Override
	public HttpRoute determineRoute(HttpHost target, HttpRequest request, HttpContext context) throws HttpException {
		boolean secure = "https".equalsIgnoreCase(target.getSchemeName());
		HttpHost host = target.getPort() >= 0 ? target
				: new HttpHost(target.getHostName(), secure ? 443 : 80, target.getSchemeName());
		// The null local address leaves the choice of local interface to the connection.
		return new HttpRoute(host, null, proxy, secure);
	}
}

/*
 * Creates browser-compatible cookie specs whose validate does nothing, so cookies are kept
 * whatever their domain or path against the origin.
 */
package unnamed;

import org.apache.http.cookie.Cookie;
import org.apache.http.cookie.CookieOrigin;
import org.apache.http.cookie.CookieSpec;
import org.apache.http.cookie.CookieSpecFactory;
import org.apache.http.impl.cookie.BrowserCompatSpec;
import org.apache.http.params.HttpParams;

/**
 * The "lenient" cookie policy: browser-compatible cookies, each accepted whatever its domain or
 * path.
 */
@SuppressWarnings("deprecation")
public class LenientCookieSpecFactory implements CookieSpecFactory {

	@Override
	public CookieSpec newInstance(HttpParams params) {
		// A new anonymous spec is made for each call; parsing and matching stay
		// BrowserCompatSpec's, and only validation is overridden.
		return new BrowserCompatSpec() {
			@Override
			public void validate(Cookie cookie, CookieOrigin origin) {
				// every cookie is accepted
			}
		};
	}
}

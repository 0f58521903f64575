/*
 * A UserCredentials for a server behind a portal. It copies the portal's token service URL, or
 * derives one from the sharing URL, along with the user name and password and, if asked, the
 * current token, and keeps the portal's credentials so their live token and expiry stay readable.
 */
package unnamed;

import com.esri.core.io.UserCredentials;
import com.esri.core.portal.Portal;

/**
 * Credentials for a server federated with a portal: tokens for the server (its rest root) come
 * from the portal's token service, asked with the portal's own token (or, for arcgis.com, with
 * the portal user's name and password).
 */
public class PortalCredentials extends UserCredentials {

	private static final long serialVersionUID = 1L;

	public final transient Portal portal;
	private final String serverUrl;
	private final UserCredentials rootCredentials;

	public PortalCredentials(String layerUrl, Portal portal, String restRoot) {
		this(layerUrl, portal, restRoot, true);
	}

	/**
	 * @param useRootToken true to start out with the portal's current token, which the server may
	 *            accept until a token of its own is generated; false to generate one on first use.
	 */
	public PortalCredentials(String layerUrl, Portal portal, String restRoot, boolean useRootToken) {
		this.portal = portal;
		this.serverUrl = restRoot;
		// finding the sharing URL gives the portal's credentials their token service
		String sharingUrl = portal.findSharingUrl();
		this.rootCredentials = portal.getCredentials();
		String tokenServiceUrl = rootCredentials != null ? rootCredentials.getTokenServiceUrl() : null;
		setTokenServiceUrl(tokenServiceUrl != null ? tokenServiceUrl
				: sharingUrl.replace("http://", "https://") + "/generateToken");
		// The account is copied only when both the name and the password are present.
		if (rootCredentials != null && rootCredentials.getUserName() != null && rootCredentials.getPassword() != null) {
			setUserAccount(rootCredentials.getUserName(), rootCredentials.getPassword());
		}
		if (useRootToken && getRootToken() != null) {
			// rootCredentials is non-null here because getRootToken returned a token.
			setUserToken(getRootToken(), rootCredentials.getTokenExpiry(), rootCredentials.getReferer());
		}
	}

	public UserCredentials getRootCredentials() {
		return rootCredentials;
	}

	/** The server root sent to the token service as serverUrl. */
	public String getServerUrl() {
		return serverUrl;
	}

	public String getRootToken() {
		return rootCredentials == null ? null : rootCredentials.getToken();
	}

	/** The root token's expiry while this holds no token of its own, or holds the root token. */
	@Override
	public long getTokenExpiry() {
		String token = getToken();
		// While this holds no token or holds the root token, the expiry is read live from the root
		// credentials, so a renewed portal token shows here; once a server token is set, the
		// stored expiry is used.
		return rootCredentials != null && (token == null || token.equals(getRootToken()))
				? rootCredentials.getTokenExpiry() : super.getTokenExpiry();
	}
}

/*
 * Builds PortalCredentials for one web map layer without starting from the portal's token. A
 * portal signed in by user name only gets its own token first, then a server token is generated,
 * and the credentials are stored under the layer URL and returned.
 */
package unnamed;

import java.util.concurrent.Callable;

import com.esri.core.internal.io.handler.CredentialStore;
import com.esri.core.internal.io.handler.Credentials;
import com.esri.core.internal.io.handler.TokenHttpHandler;
import com.esri.core.io.UserCredentials;
import com.esri.core.portal.Portal;
import com.esri.core.portal.WebMapLayer;

/**
 * Makes the credentials of a layer's server federated with the portal: signs in to the portal
 * when its credentials hold no token yet, asks the portal's token service for a token of the
 * server, and stores the result in the credential store.
 */
public class PortalCredentialTask implements Callable<UserCredentials> {

	private final CredentialStore store;
	private final Portal portal;
	private final WebMapLayer layer;

	public PortalCredentialTask(CredentialStore store, Portal portal, WebMapLayer layer) {
		this.store = store;
		this.portal = portal;
		this.layer = layer;
	}

	@Override
	public UserCredentials call() throws Exception {
		String layerUrl = layer.getUrl();
		// Passing false keeps the portal's token out, so the server token comes from the
		// generateToken call below.
		PortalCredentials credentials = new PortalCredentials(layerUrl, portal, CredentialStore.getRestRoot(layerUrl), false);
		UserCredentials root = credentials.getRootCredentials();
		// The portal must hold a token of its own before its token service can be asked for the
		// server's.
		if (root != null && root.getToken() == null && root.getUserName() != null) {
			TokenHttpHandler.generateToken(Credentials.create(portal.findSharingUrl(), root));
		}
		TokenHttpHandler.generateToken(Credentials.create(layerUrl, credentials));
		store.storeCredentials(layerUrl, credentials);
		return credentials;
	}
}

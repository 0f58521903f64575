/*
 * Part of the stand-in for the servers (see StandInServer): the token-based security of a server's
 * secured folder, /maps/rest/services/Secured/. A request without a token is refused with 499, an
 * unknown or expired token with 498, and a token of a user not listed in data/maps/secured-users.json
 * with 403 (the services' {"error":{...}} shape); the portal's tokens, including those it issues
 * for this server, are the valid ones. Accepted requests go on to the services route.
 */
package server;

import java.io.File;
import java.io.IOException;

import org.codehaus.jackson.JsonNode;

final class SecuredServices implements StandInServer.Route {

	static final String PREFIX = "/maps/rest/services/Secured/";

	private final StandInServer server;
	private final File users;
	private final StandInServer.Route services;

	SecuredServices(StandInServer server, File users, StandInServer.Route services) {
		this.server = server;
		this.users = users;
		this.services = services;
	}

	@Override
	public void answer(Request request) throws IOException {
		String token = request.param("token");
		String user = server.portal.userOfToken(token);
		if (token == null) {
			request.error(499, "Token Required");
		} else if (user == null) {
			request.error(498, "Invalid token.");
		} else if (!allowed(user)) {
			request.error(403, "You do not have permissions to access this resource or perform this operation.");
		} else {
			services.answer(request);
		}
	}

	private boolean allowed(String user) throws IOException {
		for (JsonNode name : Request.MAPPER.readTree(server.read(users))) {
			if (name.asText().equals(user)) {
				return true;
			}
		}
		return false;
	}
}

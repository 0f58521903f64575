/*
 * Part of the stand-in for the servers (see StandInServer): answers a server's REST resources from
 * JSON files named by their path (e.g. /maps/rest/info -> data/maps/rest/info.json), with
 * {http} and {https} replaced by the server's own base URLs; a resource without a file gets the
 * services' "not found" error.
 */
package server;

import java.io.File;
import java.io.IOException;

final class JsonFiles implements StandInServer.Route {

	private final StandInServer server;
	private final File root;

	JsonFiles(StandInServer server, File root) {
		this.server = server;
		this.root = root;
	}

	@Override
	public void answer(Request request) throws IOException {
		String rest = request.path.substring(request.path.indexOf("/rest/") + 6);
		File file = new File(root, rest + ".json");
		if (!file.isFile()) {
			request.error(404, "Requested resource not found", rest);
			return;
		}
		request.json(Request.MAPPER.readTree(server.read(file)));
	}
}

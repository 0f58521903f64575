/*
 * Part of the stand-in for the servers (see StandInServer): serves the text files under a data folder
 * by their path (a portal's arcgismobile.txt), with {http} and {https} replaced by the server's own
 * base URLs.
 */
package server;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;

final class StaticFiles implements StandInServer.Route {

	private final File root;

	StaticFiles(File root) {
		this.root = root;
	}

	@Override
	public void answer(Request request) throws IOException {
		File file = new File(root, request.path);
		if (!file.isFile() || !file.getCanonicalPath().startsWith(root.getCanonicalPath())) {
			request.status(404);
			return;
		}
		request.bytes("text/plain", request.server.read(file).getBytes(StandardCharsets.UTF_8));
	}
}

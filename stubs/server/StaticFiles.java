/*
 * Part of the stand-in for the servers (see StandInServer): serves the files under a data folder
 * by their path (text files such as arcgismobile.txt, and the KML and CSV files of later routes),
 * with {http} and {https} in text replaced by the server's own base URLs.
 */
package server;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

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
		String name = file.getName().toLowerCase();
		String type = name.endsWith(".png") ? "image/png" : name.endsWith(".kml") ? "application/vnd.google-earth.kml+xml"
				: name.endsWith(".csv") ? "text/csv" : name.endsWith(".json") ? "text/plain;charset=utf-8" : "text/plain";
		byte[] body = type.startsWith("image") ? Files.readAllBytes(file.toPath())
				: request.server.read(file).getBytes(StandardCharsets.UTF_8);
		request.bytes(type, body);
	}
}
